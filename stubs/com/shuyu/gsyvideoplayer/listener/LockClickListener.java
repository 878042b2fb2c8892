/*
 * Receives lock button taps.
 */
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

/**
 * Stand-in for GSYVideoPlayer's (2.x) LockClickListener: told when the screen lock button is tapped.
 */
public interface LockClickListener {

    void onClick(View view, boolean lock);
}
