package com.veldavio.common.util;

import android.widget.Toast;

import com.veldavio.chain.ChainApplication;

/**
 * Short toasts through the application context.
 */
public class ToastUtil {

    public static void showShort(String message) {
        Toast.makeText(ChainApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
