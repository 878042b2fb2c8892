/*
 * Builds its six digit boxes in code and links them: each box's TextWatcher moves focus forward
 * once a digit arrives, then rebuilds the whole code with getCode and calls the listener only when
 * the joined code is six characters long. Each box's key listener handles delete in an empty box
 * by clearing the previous box and focusing it, so one press removes the last digit entered.
 * clear() empties every box without firing the listener, because the watcher ignores empty text.
 * The listener is read on every change, so it may be set before or after input starts.
 */
package com.veldavio.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 六位数字密码/验证码输入框：每格一位，输入后焦点移到下一格，删除键在空格上退回上一格；
 * 六格填满时通知OnInputCompleteListener
 */
public class InputCodeLayout extends LinearLayout {

    /**
     * Fixes both the number of boxes and the length the listener waits for.
     */
    private static final int CODE_LENGTH = 6;

    /**
     * Filled in the constructor in left-to-right order; the watchers and key listeners index into
     * it by position.
     */
    private final EditText[] boxes = new EditText[CODE_LENGTH];

    private OnInputCompleteListener onInputCompleteListener;

    public InputCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 4dp converted to pixels; at density 2.0 each box gets 8px on each side, 16px between
        // neighbours.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < CODE_LENGTH; i++) {
            // A final copy of i, so each listener captures its own box's position and not the loop
            // variable.
            final int index = i;
            EditText box = new EditText(context);
            box.setGravity(Gravity.CENTER);
            // Number input with the password variation masks the digits as they are typed.
            box.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // LengthFilter(1) caps each box at one character, so the length of getCode equals the
            // number of filled boxes.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setCursorVisible(false);
            // Width 0 with weight 1 splits the row's width equally among the six boxes.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(margin, 0, margin, 0);
            addView(box, params);
            boxes[i] = box;

            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text comes from a delete or from clear(); returning here keeps focus
                    // in place and never reports a code that got shorter.
                    if (s.length() == 0) {
                        return;
                    }
                    // The last box has no next box, so focus stays there.
                    if (index < CODE_LENGTH - 1) {
                        boxes[index + 1].requestFocus();
                    }
                    String code = getCode();
                    // Checked on the joined code, so the listener fires when the last empty box is
                    // filled, whichever box that is; with boxes 1 to 5 filled and box 0 typed
                    // last, it still fires.
                    if (code.length() == CODE_LENGTH && onInputCompleteListener != null) {
                        onInputCompleteListener.onInputComplete(code);
                    }
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of delete in an empty box other than the first is handled;
                    // in a box holding a digit, delete falls through and the box's own editing
                    // removes the digit.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && boxes[index].length() == 0 && index > 0) {
                        // Clearing the previous box runs its watcher, which returns early on empty
                        // text, so focus has to be moved here explicitly.
                        boxes[index - 1].setText("");
                        boxes[index - 1].requestFocus();
                        // Returning true consumes the key, so the empty box does no delete
                        // handling of its own.
                        return true;
                    }
                    // Every other key, and the key-up of delete, gets the normal handling.
                    return false;
                }
            });
        }
    }

    /**
     * 已输入的数字，按格子顺序拼接(未填满时少于六位)
     */
    public String getCode() {
        StringBuilder code = new StringBuilder();
        for (EditText box : boxes) {
            code.append(box.getText());
        }
        return code.toString();
    }

    /**
     * 清空所有格子，焦点回到第一格
     */
    public void clear() {
        // Each setText("") reaches the watcher's empty-text return, so clearing causes no focus
        // jumps and no listener call; focus is then set once.
        for (int i = CODE_LENGTH - 1; i >= 0; i--) {
            boxes[i].setText("");
        }
        boxes[0].requestFocus();
    }

    /**
     * Passing null turns completion reports off; the watcher checks for null before calling.
     */
    public void setOnInputCompleteListener(OnInputCompleteListener listener) {
        this.onInputCompleteListener = listener;
    }

    public interface OnInputCompleteListener {
        void onInputComplete(String code);
    }
}
