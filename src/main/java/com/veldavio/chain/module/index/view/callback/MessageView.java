/*
 * Callback that hands a list of message notices to a screen, which also gets its toast methods
 * from ToastView.
 */
package com.veldavio.chain.module.index.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.MessageInform;

import java.util.List;

public interface MessageView extends ToastView {
    void showMessages(List<MessageInform> messages);
}
