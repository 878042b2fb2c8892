/*
 * Callback for the home screen: receives the SystemTime, AlertsResultData and a GetPointResult, in
 * addition to whatever ToastView declares.
 */
package com.veldavio.chain.module.study.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.SystemTime;
import com.veldavio.chain.module.study.model.entity.AlertsResultData;

public interface HomeView extends ToastView {
    void showSystemTime(SystemTime systemTime);

    void showAlerts(AlertsResultData alertsResultData);

    void showPointResult(GetPointResult data);
}
