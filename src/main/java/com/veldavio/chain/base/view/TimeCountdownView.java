/*
 * Remaining-time badge. updateCountdown hides the view when the end time has passed or the money
 * check gives zero or less. Otherwise it shows whole days, whole hours, or an hours-and-minutes
 * figure, and under one hour it runs a live CountdownView. showing records the last visibility
 * decision for isShowing.
 */
package com.veldavio.chain.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.veldavio.chain.R;
import com.veldavio.chain.util.DecimalUtil;
import com.veldavio.chain.util.TimeUtils;
import com.veldavio.common.util.DateUtils;

public class TimeCountdownView extends RelativeLayout {

    private CountdownView countdownView;

    private TextView moneyView;

    /**
     * Millisecond unit sizes; millisPerDay is 86,400,000, well inside the int range, and they
     * unbox to long when millis is divided by them.
     */
    Integer millisPerSecond = 1000;
    Integer millisPerMinute = 60 * millisPerSecond;
    Integer millisPerHour = 60 * millisPerMinute;
    Integer millisPerDay = 24 * millisPerHour;

    public TimeCountdownView(Context context) {
        this(context, null, 0);
    }

    public TimeCountdownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeCountdownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a root and then added as this layout's single child.
        View view = inflate(context, R.layout.time_countdown_view, null);
        countdownView = view.findViewById(R.id.cv_clock_view);
        moneyView = view.findViewById(R.id.tv_elec_money);
        addView(view);
    }

    /**
     * 更新倒计时：endTime 已过或金额计算结果不大于 0 时隐藏
     */
    public void updateCountdown(double money, String endTime) {
        // millis comes from TimeUtils, while hours is computed separately by DateUtils from the
        // same end time; both parse with the yyyy-MM-dd HH:mm:ss pattern.
        long millis = TimeUtils.parseTime(endTime, "yyyy-MM-dd HH:mm:ss") - TimeUtils.currentTime();
        float hours = DateUtils.getInstance().hoursUntil(DateUtils.getInstance().parseDate(endTime, "yyyy-MM-dd HH:mm:ss"));
        if (millis <= 0 || DecimalUtil.calculate(money, 1E06, "/") <= 0) {
            setVisibility(GONE);
            showing = false;
        } else {
            setVisibility(VISIBLE);
            showing = true;
            // The int casts truncate: 50.5 hours shows 2 in this branch, and 30.7 hours shows 30
            // in the next.
            if (hours >= 48) {
                moneyView.setText((int) (hours / 24) + "");
                moneyView.setVisibility(VISIBLE);
                countdownView.setVisibility(GONE);
            } else if (hours < 48 && hours >= 24) {
                moneyView.setText((int) hours + "");
                moneyView.setVisibility(VISIBLE);
                countdownView.setVisibility(GONE);
            } else if (hours < 24 && hours >= 1) {
                moneyView.setVisibility(VISIBLE);
                countdownView.setVisibility(GONE);

                // For 1.5 hours, millis of 5,400,000 gives days 0, hoursleft 1 and minutes 30, and
                // the hour and minute values are appended as the text.
                Long days = millis / millisPerDay;
                Long hoursleft = (millis - days * millisPerDay) / millisPerHour;
                Long minutes = (millis - days * millisPerDay - hoursleft * millisPerHour) / millisPerMinute;

                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(hoursleft).append("").append(minutes).append("");

                moneyView.setText(stringBuffer.toString() + "");
            } else if (hours < 1) {
                moneyView.setVisibility(GONE);
                // Under an hour the text is hidden and the CountdownView counts down from millis
                // itself.
                countdownView.start(millis);
                countdownView.customTimeShow(false, false, true, true, false);
                countdownView.setVisibility(VISIBLE);

            }
        }
    }

    /**
     * Starts true, so isShowing reports true before the first updateCountdown call.
     */
    private boolean showing = true;

    public boolean isShowing() {
        return showing;
    }
}
