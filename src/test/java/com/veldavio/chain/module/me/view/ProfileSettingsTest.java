/*
 * Tests profile editing, identity verification and the settings pages end to end. Each test makes
 * or logs in a user through the shared support, drives the screens by id, and checks both the UI
 * and the backend record read back through detail or backendUser. Screens opened for a result are
 * chained by hand: each intent for a result is taken from the shadow and opened, and the result
 * codes are fed back in reverse order. Photo picks, code-box typing and waits that tolerate
 * exceptions are handled by private helpers, which the tests call in the order a user would act.
 */
package com.veldavio.chain.module.me.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.module.me.model.entity.Certification;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.util.AesCrypto;
import com.veldavio.chain.util.TipsDialog;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.util.Md5Util;
import com.veldavio.common.widget.InputCodeLayout;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Profile (J43-J46), identity verification (J47) and the settings pages (J50-J54). */
public class ProfileSettingsTest extends AccountTestSupport {

    /** Waits until the call answers true; failures of the call count as not yet. */
    private static void waitUntil(final Callable<Boolean> condition) {
        // A thrown exception is treated as false, so a backend read that fails while data is still
        // missing just means keep waiting.
        waitFor(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static JsonNode detail(String userId) throws Exception {
        // backendUser answers null for an unknown id, so this assumes the user exists.
        return backendUser(userId).path("detail");
    }

    /** Answers the gallery intent the screen's ImagePicker started with a small PNG. */
    private static void pickPhoto(Activity a, int rowId) throws Exception {
        click(a, rowId);
        // The screen's picker must have started an ACTION_PICK for a result, which is answered
        // below.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // nanoTime keeps each file name distinct, so several picks in one test never overwrite one
        // another.
        File png = new File(a.getCacheDir(), "photo" + System.nanoTime() + ".png");
        // A blank 40 by 30 RGB image is enough for the upload path.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the keys into whichever code box has the focus, as the keyboard does; '\b' deletes. */
    private static void enterCode(Activity a, String keys) {
        InputCodeLayout layout = a.findViewById(R.id.icl_passwrod);
        // Focus can be absent on a freshly opened screen, so the first box is focused before any
        // key is sent.
        if (layout.findFocus() == null) {
            layout.getChildAt(0).requestFocus(); // a tap on the first box
        }
        for (char key : keys.toCharArray()) {
            // Digit key codes are consecutive, so '7' gives KEYCODE_0 + 7, which is KEYCODE_7; any
            // other character would give a wrong code.
            int code = key == '\b' ? KeyEvent.KEYCODE_DEL : KeyEvent.KEYCODE_0 + key - '0';
            // Focus is read again for each key because entering a digit moves it to the next box.
            View box = layout.findFocus();
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    /** J43: the profile page; avatar picked and uploaded, sex and birthday; complete info earns the reward. */
    @Test
    public void j43_userInfoAvatarSexBirthdayAndReward() throws Exception {
        // A new user starts with nickname "user" plus its id, which the next assertion expects.
        final String uid = newUser("13900000043").getDetail().getUserId();
        final UserInfoActivity info = open(UserInfoActivity.class);
        assertEquals("user" + uid, text(info, R.id.tvNickname));
        // The masked phone keeps the first three and last four digits.
        assertEquals("139****0043", text(info, R.id.tvPhone));
        assertEquals("未绑定", text(info, R.id.tvWeixin));

        pickPhoto(info, R.id.llAvatar);
        waitUntil(() -> detail(uid).path("avatar").asText().startsWith("https://uploads.example/"));
        // After the avatar alone, no reward dialog shows, since the profile is not yet complete.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TipsDialog);

        click(info, R.id.llSex);
        ListView sexes = alert().getListView();
        // Item 1 in the sex list is the one the screen maps to FEMALE in the backend.
        sexes.performItemClick(sexes.getAdapter().getView(1, null, sexes), 1, 1);
        waitFor(() -> "女".equals(text(info, R.id.tvSex)));
        assertEquals("FEMALE", detail(uid).path("sex").asText());

        click(info, R.id.llBirthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 with day 6 gives 1995-05-06 on screen.
        date.updateDate(1995, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Setting the birthday completes the profile, so the reward dialog appears with 1 coin.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
        assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCoin)).getText().toString());
        waitFor(() -> "1995-05-06".equals(text(info, R.id.tvBirthday)));
        // The dialog showed 1 while the stored asset grows by 1000000 over 10000000, so one shown
        // coin counts as 1000000 in the stored long.
        assertEquals(10000000 + 1000000, detail(uid).path("asset").asLong());
    }

    /** J44: nickname from the profile page; filtered input, too short and too long (CJK counts 2), then saved. */
    @Test
    public void j44_modifyNickname() throws Exception {
        String uid = newUser("13900000044").getDetail().getUserId();
        UserInfoActivity info = open(UserInfoActivity.class);
        click(info, R.id.llNickname);
        ModifyNicknameActivity nickname = openNext(info, ModifyNicknameActivity.class);
        assertEquals("user" + uid, text(nickname, R.id.etNickname));

        type(nickname, R.id.etNickname, "ab!c");
        // The filter drops "!" as it is typed, leaving three characters, which is under the
        // minimum of 4.
        assertEquals("abc", text(nickname, R.id.etNickname));
        click(nickname, R.id.tvOperator);
        assertEquals("昵称不能少于4个字符", toast());
        // Nine CJK characters count 2 each, 18 in all, which is over the limit of 16.
        type(nickname, R.id.etNickname, "学习者学习者学习者");
        click(nickname, R.id.tvOperator);
        assertEquals("昵称不能多于16个字符", toast());

        // Three CJK characters count 6, so they pass the minimum of 4 even though there are only
        // three of them.
        type(nickname, R.id.etNickname, "学习者");
        click(nickname, R.id.tvOperator);
        waitFor(nickname::isFinishing);
        assertEquals("昵称修改成功", toast());
        assertEquals("学习者", UserSession.getInstance().getUser().getDetail().getNickname());
        assertEquals("学习者", detail(uid).path("nickname").asText());
    }

    /** J45: rebind the phone from the profile page; empty phone, then the new phone's code. */
    @Test
    public void j45_rebindPhone() throws Exception {
        String uid = newUser("13900000045").getDetail().getUserId();
        UserInfoActivity info = open(UserInfoActivity.class);
        click(info, R.id.llPhone);
        RebindPhoneNumberTips tips = openNext(info, RebindPhoneNumberTips.class);
        assertEquals("139****0045", text(tips, R.id.tvPhone));
        click(tips, R.id.tvChange);
        // The tips screen finishes itself when it hands over to the rebind screen.
        assertTrue(tips.isFinishing());
        RebindPhoneNumberActivity rebind = openNext(tips, RebindPhoneNumberActivity.class);

        click(rebind, R.id.tvGetValidateCode);
        assertEquals("请输入手机号", toast());

        String phone = "13900001045";
        type(rebind, R.id.etPhoneNumber, phone);
        click(rebind, R.id.tvGetValidateCode);
        waitToast("验证码已发送");
        // The code is read from the log for the new phone, under purpose REBIND_PHONE.
        type(rebind, R.id.etValidateCode, lastCode(phone, "REBIND_PHONE"));
        click(rebind, R.id.tvConfirm);
        waitFor(rebind::isFinishing);
        assertEquals("手机号绑定成功", toast());
        assertEquals(phone, UserSession.getInstance().getUser().getDetail().getPhone());
        assertEquals(phone, detail(uid).path("phone").asText());
    }

    /**
     * J46: WeChat bound, QQ not. The sign-in stand-in gives no profile (onError) until the test hands
     * one to QQ, which then binds. Unbinding WeChat goes through the confirm dialog.
     */
    @Test
    public void j46_bindAndUnbindSocialAccounts() throws Exception {
        login("13800000002", "123456");
        final UserInfoActivity info = open(UserInfoActivity.class);
        assertEquals("已绑定", text(info, R.id.tvWeixin));
        assertEquals("未绑定", text(info, R.id.tvQq));

        click(info, R.id.llQq);
        // With no profile set, the sign-in gives onError and the screen shows its
        // authorisation-error toast.
        assertEquals("授权错误", toast());
        try {
            UMShareAPI.setProfile(SHARE_MEDIA.QQ, Collections.singletonMap("uid", "qq-uid-46"));
            click(info, R.id.llQq);
        } finally {
            // The profile is cleared in finally so later tests again get onError.
            UMShareAPI.setProfile(SHARE_MEDIA.QQ, null);
        }
        waitFor(() -> "已绑定".equals(text(info, R.id.tvQq)));
        // User 13800000002 is id 10002 in the backend data, and the QQ uid must be stored there.
        assertEquals("qq-uid-46", detail("10002").path("qqId").asText());

        click(info, R.id.llWeixin);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "未绑定".equals(text(info, R.id.tvWeixin)));
        assertEquals("解绑成功", toast());
        // Unbinding removes the wxId field entirely instead of blanking it.
        assertFalse(detail("10002").has("wxId"));
    }

    /** J47: a short ID number, the three photos uploaded, the confirm dialog, then WAIT_CHECK. */
    @Test
    public void j47_identityVerification() throws Exception {
        final String uid = newUser("13900000047").getDetail().getUserId();
        final IdentityVerifyActivity verify = open(IdentityVerifyActivity.class);
        type(verify, R.id.etName, "张三");
        // Seventeen digits are rejected; the 18-digit number below passes this check.
        type(verify, R.id.etIDCard, "11010119900101123");
        click(verify, R.id.tvConfirm);
        assertEquals("请输入正确的18位身份证号码", toast());

        type(verify, R.id.etIDCard, "110101199001011234");
        click(verify, R.id.tvConfirm);
        assertEquals("请上传身份证正面照片", toast());
        pickPhoto(verify, R.id.flFront);
        // Confirm is clicked repeatedly until the upload has finished and the toast asks for the
        // next photo.
        waitFor(() -> {
            click(verify, R.id.tvConfirm);
            return "请上传身份证反面照片".equals(toast());
        });
        pickPhoto(verify, R.id.flBack);
        waitFor(() -> {
            click(verify, R.id.tvConfirm);
            return "请上传手持身份证照片".equals(toast());
        });
        pickPhoto(verify, R.id.flHold);
        waitFor(() -> {
            verify.findViewById(R.id.tvConfirm).performClick();
            // A dialog with tvCancel is the confirm step reached once all three photos are in.
            return ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel) != null;
        });
        // Offline the submission fails with a notice and the screen stays; online it goes through.
        ConnectivityManager cm = (ConnectivityManager) verify.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored after the offline attempt.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        waitToast("网络请求失败, 请稍后重试");
        assertFalse(verify.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(online);
        verify.findViewById(R.id.tvConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        waitFor(verify::isFinishing);
        assertEquals("提交成功，请等待审核", toast());
        assertEquals("WAIT_CHECK", UserSession.getInstance().getUser().getCertification().getCheckStatus());
        JsonNode cert = backendUser(uid).path("certification");
        assertEquals("WAIT_CHECK", cert.path("checkStatus").asText());
        assertEquals("张三", cert.path("realname").asText());
        // The backend must hold the AesCrypto encryption of the number, never the number itself.
        assertEquals(AesCrypto.encryptString("110101199001011234"), cert.path("idcardNo").asText());
        assertNotEquals("110101199001011234", cert.path("idcardNo").asText());
        assertTrue(cert.path("holdPicture").asText().startsWith("https://uploads.example/"));
    }

    /** J47: the screen as the certification says: REJECT shows the reason, PASS shows masked data read-only. */
    @Test
    public void j47_rejectedAndPassedCertification() throws Exception {
        User user = newUser("13900000048");
        Certification cert = new Certification();
        cert.setCheckStatus("REJECT");
        cert.setRejectReason("照片模糊");
        user.setCertification(cert);
        // The certification is saved into the session before the screen opens, because the screen
        // reads it at creation.
        UserSession.getInstance().saveUser(user);
        IdentityVerifyActivity rejected = open(IdentityVerifyActivity.class);
        assertEquals("审核未通过：照片模糊", text(rejected, R.id.tvVerifyTips));
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.tvConfirm).getVisibility());

        cert.setCheckStatus("PASS");
        cert.setRealname("张三丰");
        cert.setIdcardNo(AesCrypto.encryptString("110101199001011234"));
        UserSession.getInstance().saveUser(user);
        IdentityVerifyActivity passed = open(IdentityVerifyActivity.class);
        assertEquals("已通过实名认证", text(passed, R.id.tvVerifyTips));
        assertEquals("张**", text(passed, R.id.etName));
        // An 18-digit number is masked to its first and last digits with 16 stars between.
        assertEquals("1****************4", text(passed, R.id.etIDCard));
        assertFalse(passed.findViewById(R.id.etIDCard).isEnabled());
        assertEquals(View.GONE, passed.findViewById(R.id.tvConfirm).getVisibility());
    }

    /** J50: the cache size, cleared on a worker thread, the dialog for 2 s. */
    @Test
    public void j50_clearCache() throws Exception {
        File cached = new File(ChainApplication.getInstance().getCacheDir(), "cached.bin");
        // 4096 bytes in the cache make the screen report a size in KB.
        java.nio.file.Files.write(cached.toPath(), new byte[4096]);
        final SettingsActivity settings = open(SettingsActivity.class);
        waitFor(() -> text(settings, R.id.tvCacheSize).endsWith("KB"));

        click(settings, R.id.llClearCache);
        waitFor(() -> "0K".equals(text(settings, R.id.tvCacheSize)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(cached.exists());
        // The clearing dialog stays for 2 seconds, so it is gone only after 2000 ms of idling.
        idleFor(2000);
        assertFalse(dialog.isShowing());

        // Left before the clearing is done: no dialog on the closed screen.
        cached.getParentFile().mkdirs();
        java.nio.file.Files.write(cached.toPath(), new byte[4096]);
        SettingsActivity left = open(SettingsActivity.class);
        // The thread set taken before the click is handed to joinThreadsSince, so the clearing
        // started by the click can be awaited after finish().
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        left.findViewById(R.id.llClearCache).performClick();
        left.finish();
        joinThreadsSince(before);
        idle();
        assertFalse(cached.exists());
        // Even though the clearing finished, the closed screen must not show its dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * J51: payment password: a wrong SMS code, the right one, six digits twice (a mismatch first), the
     * success page, and its result closing the chain back past Settings. Then InputPasswordActivity's pad.
     */
    @Test
    public void j51_paymentPassword() throws Exception {
        // A guest (Settings reached by swiping to Me): the phone screen closes itself.
        SettingsActivity guest = open(SettingsActivity.class);
        click(guest, R.id.llModifyPayPwd);
        // As a guest, the phone screen finishes itself during setup.
        assertTrue(open(SettingPayPhoneActivity.class, shadowOf(guest).getNextStartedActivityForResult().intent).isFinishing());

        final String phoneNumber = "13900000051";
        String uid = newUser(phoneNumber).getDetail().getUserId();
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.llModifyPayPwd);
        ShadowActivity.IntentForResult toPhone = shadowOf(settings).getNextStartedActivityForResult();
        // Each step is started for a result with its own request code, so the chain can be unwound
        // later.
        assertEquals(SettingsActivity.REQUEST_CODE, toPhone.requestCode);
        final SettingPayPhoneActivity phone = open(SettingPayPhoneActivity.class, toPhone.intent);
        assertEquals("修改密码需要先验证您的手机号139****0051", text(phone, R.id.tvPhone));

        click(phone, R.id.tvGetCode);
        // The code must be in the log before the wrong and right attempts below can be compared.
        waitUntil(() -> lastCode(phoneNumber, "PAYMENT_PASSWORD") != null);
        type(phone, R.id.edPassword, "000000");
        click(phone, R.id.tvNext);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The wrong code 000000 is refused, and the backend message is shown in an alert.
        assertEquals("validate code error", ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
        alert().dismiss();

        type(phone, R.id.edPassword, lastCode(phoneNumber, "PAYMENT_PASSWORD"));
        click(phone, R.id.tvNext);
        waitFor(() -> shadowOf(phone).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toPassword = shadowOf(phone).getNextStartedActivityForResult();
        assertEquals(SettingPayPhoneActivity.REQUEST_CODE, toPassword.requestCode);
        final SettingPasswordActivity password = open(SettingPasswordActivity.class, toPassword.intent);

        enterCode(password, "123456");
        click(password, R.id.tvConfirm);
        // The first six digits move the screen to the confirm step.
        assertEquals("请再次填写以确认", text(password, R.id.tvPrompt));
        enterCode(password, "654321");
        click(password, R.id.tvConfirm);
        assertEquals("两次输入的密码不一致", ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
        // A mismatch resets the prompt to the first entry, so the whole pair must be typed again.
        assertEquals("请输入6位数字支付密码", text(password, R.id.tvPrompt));

        enterCode(password, "123456");
        click(password, R.id.tvConfirm);
        // A wrong last-but-one digit, taken back with delete on the empty last box.
        enterCode(password, "12347\b56");
        click(password, R.id.tvConfirm);
        waitFor(() -> shadowOf(password).peekNextStartedActivityForResult() != null);
        // The backend keeps the MD5 of the password, which must equal the MD5 of 123456.
        assertEquals(Md5Util.md5("123456"), backendUser(uid).path("paymentPasswordMd5").asText());
        ShadowActivity.IntentForResult toSuccess = shadowOf(password).getNextStartedActivityForResult();
        // The password screen stays open until the success page answers.
        assertFalse(password.isFinishing());

        SettingPaySuccessfulActivity success = open(SettingPaySuccessfulActivity.class, toSuccess.intent);
        click(success, R.id.tvBackMy);
        assertEquals(SettingPaySuccessfulActivity.RESULT_CODE, shadowOf(success).getResultCode());
        // Each receiveResult passes the result code set by the screen after it. Each screen must
        // finish on that code, up to and including Settings.
        shadowOf(password).receiveResult(toSuccess.intent, SettingPaySuccessfulActivity.RESULT_CODE, null);
        assertTrue(password.isFinishing());
        shadowOf(phone).receiveResult(toPassword.intent, shadowOf(password).getResultCode(), null);
        assertTrue(phone.isFinishing());
        shadowOf(settings).receiveResult(toPhone.intent, shadowOf(phone).getResultCode(), null);
        assertTrue(settings.isFinishing());

        InputPasswordActivity pad = open(InputPasswordActivity.class);
        enterCode(pad, "246810");
        // getCode returns the six digits in box order.
        assertEquals("246810", ((InputCodeLayout) pad.findViewById(R.id.icl_passwrod)).getCode());
    }

    /** J52-J54: About us, the user agreement and Contact us, opened from Settings. */
    @Test
    public void j52_j54_aboutProtocolAndContactPages() {
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.llAbout);
        AboutUsActivity about = openNext(settings, AboutUsActivity.class);
        assertEquals("关于我们", text(about, R.id.tvHeaderTitle));
        // The About page URL carries the app's version name as versionId.
        assertEquals("https://h5.app.example/#/about?versionId=" + ChainApplication.getInstance().getVersionName(),
                shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());

        click(settings, R.id.llProtocol);
        UserProtocolActivity protocol = openNext(settings, UserProtocolActivity.class);
        assertEquals("用户协议", text(protocol, R.id.tvHeaderTitle));
        assertEquals("https://h5.app.example/#/protocol", shadowOf((WebView) protocol.findViewById(R.id.webView)).getLastLoadedUrl());

        click(settings, R.id.llContactMy);
        ContractUsActivity contact = openNext(settings, ContractUsActivity.class);
        assertEquals("联系我们", text(contact, R.id.tvHeaderTitle));
        assertEquals("https://h5.app.example/#/contact", shadowOf((WebView) contact.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
