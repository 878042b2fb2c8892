/*
 * Callback for a user's own comment list: receives MyComments entries and a flag, title and
 * message result.
 */
package com.veldavio.chain.module.study.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.study.model.entity.MyComments;

import java.util.List;

public interface MyCommentsView extends ToastView {
    void showMyComments(List<MyComments> comments);

    void showResult(boolean isPraise, String title, String message);
}
