/*
 * Callback for an audio index screen: receives an AudioIndex and two GetPointResult deliveries,
 * one for deduction and one plain, plus ToastView's methods.
 */
package com.veldavio.chain.module.study.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.study.model.entity.AudioIndex;

public interface AudioIndexView extends ToastView {
    void showAudioIndex(AudioIndex audioIndex);

    void showPointDeducted(GetPointResult result);

    void showPointResult(GetPointResult data);
}
