/*
 * Single callback receiving a GetPointResult for the user's points; ToastView methods are
 * inherited.
 */
package com.veldavio.chain.module.me.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.GetPointResult;

// 用户积分
public interface PointView extends ToastView {

    void showPointResult(GetPointResult point);

}
