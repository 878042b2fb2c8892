/*
 * Callback through which the index screen receives a points result and the index model, with toast
 * methods inherited from ToastView.
 */
package com.veldavio.chain.module.index.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.IndexModel;

public interface IndexPointView extends ToastView {
    void showPoints(GetPointResult getPointResult);
    void showIndex(IndexModel model);
}
