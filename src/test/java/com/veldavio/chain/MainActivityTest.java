package com.veldavio.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.veldavio.chain.util.TipsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    private MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void afterRegisteringTheRewardDialogShowsThePoints() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("showRegisterDialog", true).putExtra("getPoint", 2500000);
        open(intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TipsDialog);
        assertTrue(dialog.isShowing());
        assertEquals("注册成功", ((TextView) dialog.findViewById(R.id.tvText)).getText().toString());
        assertEquals("2.5", ((TextView) dialog.findViewById(R.id.tvCoin)).getText().toString());
    }
}
