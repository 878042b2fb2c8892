package com.veldavio.chain.module.index.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.common.entity.AppVersionInfo;

/**
 * Callback for version checks, plain messages and toggling a progress indicator.
 */
public interface AppUpdateView extends ToastView {
    void showVersionInfo(AppVersionInfo versionInfo);
    void showMessage(String msg);
    void showProgress(boolean visiable);
}
