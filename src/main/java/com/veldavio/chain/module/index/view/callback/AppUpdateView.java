package com.veldavio.chain.module.index.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.common.entity.AppVersionInfo;

/**
 * Callback for version checks, the review status and the device token report.
 */
public interface AppUpdateView extends ToastView {
    void showVersionInfo(AppVersionInfo versionInfo);
    void showReviewStatus(String status);
    void showDeviceTokenReported(boolean reported);
}
