/*
 * Shows a tip with a message, a coin figure and a money figure, and closes either on a tap on the
 * root layout or about two seconds after show. The constructor inflates the layout and binds the
 * three text views, so the setters work before or after show. The timed close goes through a
 * main-looper handler whose queued messages are dropped once the window detaches.
 */
package com.veldavio.chain.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.veldavio.chain.R;

/**
 * 提示对话框，显示后延时自动关闭。
 */
public class TipsDialog extends Dialog {
    private static final int DISMISS_DELAY_MS = 2000;

    private TextView messageView;
    private TextView coinView;
    private TextView moneyView;

    private String message;
    private int coins;
    private float amount;

    /**
     * The message content is ignored; the isShowing check keeps a dialog already closed by a tap
     * from being dismissed again.
     */
    private Handler dismissHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (TipsDialog.this.isShowing()) {
                TipsDialog.this.dismiss();
            }
        }
    };

    public TipsDialog(Context context) {
        super(context, R.style.customDialog);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_tips);

        findViewById(R.id.llParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        messageView = findViewById(R.id.tvText);
        coinView = findViewById(R.id.tvCoin);
        moneyView = findViewById(R.id.tvMoney);
    }

    public void setMessage(String message) {
        this.message = message;
        messageView.setText(message);
    }

    public void setCoins(int coins) {
        this.coins = coins;
        // The field keeps the raw count while the view shows it through
        // DecimalUtil.formatSixDecimals.
        coinView.setText(DecimalUtil.formatSixDecimals(coins));
    }

    /**
     * Unlike the other setters, nothing is stored; only the formatted product is displayed.
     */
    public void setMoney(int multiplier, int number) {
        moneyView.setText(DecimalUtil.formatProduct(multiplier, number));
    }

    @Override
    public void show() {
        super.show();
        // Queues the close 2000 ms ahead; calling show again while that message is pending does
        // not cancel it.
        dismissHandler.sendEmptyMessageDelayed(0, DISMISS_DELAY_MS);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears any pending close so it cannot act on a dialog whose window is gone.
        dismissHandler.removeCallbacksAndMessages(null);
    }
}
