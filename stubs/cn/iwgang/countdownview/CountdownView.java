/*
 * Counts down from start(millis) and writes the remaining time as text, with stop() and detaching
 * cancelling the timer; unlike the library's CountdownView, which draws its own digits and reads
 * its fields and styling from XML attributes, this class is a TextView and ignores the attributes
 * it is given.
 */
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

/**
 * Small working replacement for iwgang's CountdownView (2.1.x): counts down from start(millis) and shows the
 * remaining time as the fields chosen by customTimeShow (day, hour, minute, second, millisecond) joined by
 * ":"; stops at zero.
 */
public class CountdownView extends TextView {

    private boolean isShowDay = false;
    private boolean isShowHour = true;
    private boolean isShowMinute = true;
    private boolean isShowSecond = true;
    private boolean isShowMillisecond = false;
    private long remainTime;
    private CountDownTimer timer;

    /**
     * The AttributeSet only goes to TextView; the fields shown come from customTimeShow alone, not
     * from XML as in the library.
     */
    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        updateShow(0);
    }

    public void start(long millisecond) {
        stop();
        if (millisecond <= 0) {
            updateShow(0);
            return;
        }
        updateShow(millisecond);
        long interval = isShowMillisecond ? 10 : 1000;
        timer = new CountDownTimer(millisecond, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateShow(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                updateShow(0);
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void customTimeShow(boolean isShowDay, boolean isShowHour, boolean isShowMinute,
                               boolean isShowSecond, boolean isShowMillisecond) {
        this.isShowDay = isShowDay;
        this.isShowHour = isShowHour;
        this.isShowMinute = isShowMinute;
        this.isShowSecond = isShowSecond;
        this.isShowMillisecond = isShowMillisecond;
        updateShow(remainTime);
    }

    public void updateShow(long ms) {
        remainTime = ms;
        long day = ms / (1000 * 60 * 60 * 24);
        long hour = isShowDay ? (ms % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60) : ms / (1000 * 60 * 60);
        long minute = isShowHour ? (ms % (1000 * 60 * 60)) / (1000 * 60) : ms / (1000 * 60);
        long second = isShowMinute ? (ms % (1000 * 60)) / 1000 : ms / 1000;
        long millisecond = ms % 1000;
        StringBuilder text = new StringBuilder();
        if (isShowDay) {
            text.append(day);
        }
        if (isShowHour) {
            append(text, hour, "%02d");
        }
        if (isShowMinute) {
            append(text, minute, "%02d");
        }
        if (isShowSecond) {
            append(text, second, "%02d");
        }
        if (isShowMillisecond) {
            append(text, millisecond / 10, "%02d");
        }
        setText(text.toString());
    }

    private void append(StringBuilder text, long value, String format) {
        if (text.length() > 0) {
            text.append(':');
        }
        text.append(String.format(Locale.US, format, value));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
