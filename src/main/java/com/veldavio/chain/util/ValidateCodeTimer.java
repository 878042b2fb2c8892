/*
 * Runs a once-per-second countdown on a TextView after a verification code is sent, disabling the
 * view and showing the remaining seconds with part of the text in red. start sets the count and
 * posts the first tick. Each tick on the main-thread handler redraws the text, decrements the
 * count and reposts itself until the count reaches zero, when the view's text, colors and enabled
 * state are restored.
 */
package com.veldavio.chain.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.veldavio.chain.R;

/**
 * @function 获取验证码倒计时
 */

public class ValidateCodeTimer {

    private Context context;
    private TextView textView;
    private int remainingSeconds;

    public ValidateCodeTimer(Context context, TextView textView) {
        this.context=context;
        this.textView=textView;
    }


    /**
     * Bound to the main looper so the TextView is only touched on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (remainingSeconds == 0) {
                textView.setEnabled(true);
                textView.setText(R.string.str_get_validate_code);
                textView.setTextColor(context.getResources().getColor(R.color.main_color));
                textView.setBackgroundResource(R.drawable.bg_border_green_14);
            } else {
                String strTime = String.format(context.getString(R.string.str_validate_code_sended), remainingSeconds);
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(strTime);
                // The red span starts at character 5 and is one character shorter when the count
                // has one digit, so a count of 9 ends at 7 and a count of 10 ends at 8.
                int end = remainingSeconds < 10 ? 7 : 8;
                stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 5, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(stringBuilder);
                // The first tick shows 59 again because start displayed it without decrementing.
                // The view is restored about 61 seconds after start.
                remainingSeconds--;
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * 开始计时倒数
     */
    public void start() {
        remainingSeconds=59;
        String strTime = String.format(context.getString(R.string.str_validate_code_sended), remainingSeconds);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(strTime);
        // The fixed end index 8 matches the two-digit starting count of 59.
        stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(stringBuilder);
        handler.sendEmptyMessageDelayed(0, 1000);
        textView.setTextColor(context.getResources().getColor(R.color.color_z2));
        textView.setBackgroundResource(R.drawable.tv_bg_sended_validate_code);
        textView.setEnabled(false);
    }


    /**
     * 取消倒计时
     */
    public void cancel(){
        // Drops any pending tick, which stops the countdown but leaves the view disabled with its
        // last text.
        handler.removeCallbacksAndMessages(null);
    }



}
