/*
 * Drives the account screens end to end under Robolectric: each test opens an activity, types into
 * its fields, clicks, then checks a toast, waits for the activity to finish, or reads the backend
 * record back through the support class. State carries across steps in the UserSession singleton,
 * so a test clears it before opening a second log-in screen that must start as a guest. Most tests
 * first cause a client check or a server error, then retry on the same activity, which also shows
 * that the error left the screen usable. An SMS code is read with lastCode only after its send was
 * confirmed, so that order must hold.
 */
package com.veldavio.chain.module.me.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.veldavio.chain.MainActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.model.entity.LoginData;
import com.veldavio.chain.module.me.presenter.ChangePasswordPresenter;
import com.veldavio.chain.module.me.view.callback.ResultView;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.exception.ErrorCodeException;

import cn.jpush.android.api.JPushInterface;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Log in, social log-in, bind a phone, register, forgot and change the password, log out (J35-J41). */
public class AccountTest extends AccountTestSupport {

    /**
     * Builds a WeChat-type LoginData with one id in both thirdUserId and openId, so
     * BindPhoneNumberActivity can be opened directly in J37 without going through the social
     * sign-in.
     */
    private static LoginData weixin(String openId) {
        LoginData data = new LoginData();
        data.setType("weixin");
        data.setThirdUserId(openId);
        data.setOpenId(openId);
        data.setNickName("wxfriend");
        return data;
    }

    /** J35: a guest's Me tab asks for the log-in: checks, a wrong password, then the log-in, the push-token report and the Me tab. */
    @Test
    public void j35_loginWithPhoneAndPassword() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        tab(home, R.string.tab_me).performClick();
        assertEquals(MainActivity.TAB_INDEX, ((ViewPager) home.findViewById(R.id.vpMain)).getCurrentItem());
        LoginActivity login = openNext(home, LoginActivity.class);
        // Ten digits fail the client check before any request is made, so toast() can be read at
        // once instead of waiting with waitToast.
        type(login, R.id.etPhoneNumber, "1380000000");
        click(login, R.id.tvLogin);
        assertEquals("请输入正确的手机号", toast());

        type(login, R.id.etPhoneNumber, "13800000001");
        type(login, R.id.etPassword, "654321");
        // This wrong password does reach the server, so the test waits for the toast, and the
        // session must still be a guest afterwards.
        click(login, R.id.tvLogin);
        waitToast("用户名或密码错误");
        assertFalse(UserSession.getInstance().isLoggedIn());

        type(login, R.id.etPassword, "123456");
        click(login, R.id.tvLogin);
        waitFor(login::isFinishing);
        // The shadow keeps the started intent instead of launching it, so the MainActivity target
        // and its showTabIndex extra are checked on the intent itself.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra("showTabIndex", -1));
        assertEquals("10001", UserSession.getInstance().getUserId());
        // The device-token report happens after the log-in has finished, so the backend is polled
        // until it holds this registration id; the poll's supplier cannot throw checked
        // exceptions, so the backend read is wrapped in a RuntimeException.
        final String token = JPushInterface.getRegistrationID(login);
        waitFor(() -> {
            try {
                return token.equals(backendUser("10001").path("deviceToken").asText());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * J36: the sign-in stand-in hands out no profile, so the button ends in LoginCallback.onError; for a
     * profile the test calls what the callback's onSuccess calls. A bound id logs in, an unbound one
     * (200012) goes to BindPhoneNumberActivity with its loginData.
     */
    @Test
    public void j36_socialLogin() {
        // No WeChat profile is set yet, so this click ends in an error toast that appears at once.
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.weixinLoginButton);
        assertEquals("授权错误", toast());

        try {
            // setProfile decides the openid the next click delivers, and the finally resets it to
            // null so later tests get the error path again.
            UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, Collections.singletonMap("openid", "wx-openid-10002"));
            click(login, R.id.weixinLoginButton);
            waitFor(login::isFinishing);
            assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            assertEquals("10002", UserSession.getInstance().getUserId());

            // The session is cleared first so the second log-in screen starts as a guest; the
            // unbound id then ends at BindPhoneNumberActivity rather than MainActivity.
            UserSession.getInstance().clearUser();
            LoginActivity second = open(LoginActivity.class);
            UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, Collections.singletonMap("openid", "wx-new-36"));
            click(second, R.id.weixinLoginButton);
            waitFor(second::isFinishing);
            Intent bind = shadowOf(second).getNextStartedActivity();
            assertEquals(BindPhoneNumberActivity.class.getName(), bind.getComponent().getClassName());
            assertEquals("wx-new-36", ((LoginData) bind.getSerializableExtra("loginData")).getThirdUserId());
        } finally {
            UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, null);
        }
        // The unbound path never logs in, so once the bound user has been cleared the session
        // stays a guest.
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    /** J37: a new social account binds a phone with the SMS code (a wrong one first) and is logged in. */
    @Test
    public void j37_bindPhoneToNewSocialAccount() throws Exception {
        BindPhoneNumberActivity bind = open(BindPhoneNumberActivity.class, new Intent().putExtra("loginData", weixin("wx-new-37")));
        // With an empty phone field the code request is refused on the client with no wait.
        click(bind, R.id.tvGetValidateCode);
        assertEquals("请输入手机号", toast());

        String phone = "13900000037";
        type(bind, R.id.etPhoneNumber, phone);
        click(bind, R.id.tvGetValidateCode);
        waitToast("验证码已发送");
        // Once the code has been sent, the button stays disabled, so a second request cannot be
        // made at once.
        assertFalse(bind.findViewById(R.id.tvGetValidateCode).isEnabled());

        type(bind, R.id.etValidateCode, "000000");
        click(bind, R.id.tvConfirm);
        waitToast("验证码错误");

        type(bind, R.id.etValidateCode, lastCode(phone, "BIND_PHONE"));
        click(bind, R.id.tvConfirm);
        waitFor(bind::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertEquals(phone, UserSession.getInstance().getUser().getDetail().getPhone());
        assertTrue(UserSession.getInstance().isWxBound());
        // The backend record of the new session user must carry the openid given in loginData as
        // its wxId.
        assertEquals("wx-new-37", backendUser(UserSession.getInstance().getUserId()).path("detail").path("wxId").asText());
    }

    /** J38: from the log-in screen to register; mismatched passwords, then the code the replacement sent. */
    @Test
    public void j38_register() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tvOperator);
        // tvOperator starts RegisterActivity for a result with request code 666; the test opens it
        // itself from that recorded intent, because started activities are not launched.
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(666, forResult.requestCode);
        RegisterActivity register = open(RegisterActivity.class, forResult.intent);

        String phone = "13900000038";
        type(register, R.id.etPhoneNumber, phone);
        click(register, R.id.tvGetValidateCode);
        // This test confirms the send by waiting for the countdown label on the button instead of
        // for the toast.
        waitFor(() -> text(register, R.id.tvGetValidateCode).startsWith("重新获取（59s）"));
        type(register, R.id.etValidateCode, lastCode(phone, "REGISTER"));
        type(register, R.id.etPwd, "abc123");
        // Mismatched passwords fail on the client, so the toast is read at once, even though the
        // SMS code is already valid.
        type(register, R.id.etAffirmPwd, "abc124");
        click(register, R.id.tvLogin);
        assertEquals("两次输入的密码不一致", toast());

        type(register, R.id.etAffirmPwd, "abc123");
        click(register, R.id.tvLogin);
        waitFor(register::isFinishing);
        Intent main = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Besides the MainActivity target, registration passes showRegisterDialog and getPoint,
        // and both extras are asserted.
        assertTrue(main.getBooleanExtra("showRegisterDialog", false));
        assertEquals(10000000, main.getIntExtra("getPoint", 0));
        assertEquals(phone, UserSession.getInstance().getUser().getDetail().getPhone());
    }

    /**
     * J35/J38 from a gated detail (isFromDetail): log-in and registration go back to the caller instead of
     * MainActivity; an unknown invite code is refused first.
     */
    @Test
    public void fromDetailLoginAndRegisterReturnToTheCaller() throws Exception {
        // With isFromDetail set, a successful log-in only finishes the screen and starts no
        // activity, which assertNull proves.
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("isFromDetail", true));
        type(login, R.id.etPhoneNumber, "13800000001");
        type(login, R.id.etPassword, "123456");
        click(login, R.id.tvLogin);
        waitFor(login::isFinishing);
        assertNull(shadowOf(login).getNextStartedActivity());

        UserSession.getInstance().clearUser();
        LoginActivity second = open(LoginActivity.class, new Intent().putExtra("isFromDetail", true));
        click(second, R.id.tvOperator);
        ShadowActivity.IntentForResult forResult = shadowOf(second).getNextStartedActivityForResult();
        RegisterActivity register = open(RegisterActivity.class, forResult.intent);
        String phone = "13900000138";
        type(register, R.id.etPhoneNumber, phone);
        click(register, R.id.tvGetValidateCode);
        waitToast("验证码已发送");
        type(register, R.id.etValidateCode, lastCode(phone, "REGISTER"));
        type(register, R.id.etPwd, "abc123");
        type(register, R.id.etAffirmPwd, "abc123");
        // The invite code is checked by the server after all client checks pass, so the refusal
        // arrives as a toast that has to be awaited.
        type(register, R.id.etInviteCode, "NOSUCH");
        click(register, R.id.tvLogin);
        waitToast("邀请码无效");

        type(register, R.id.etInviteCode, "K7Q2M9");
        click(register, R.id.tvLogin);
        waitFor(register::isFinishing);
        // Drains every intent that registration started and requires that none of them targets
        // MainActivity.
        for (Intent started; (started = shadowOf(register).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Results are not routed back between activities here, so RESULT_OK is delivered to the
        // waiting log-in screen by hand; the log-in screen must then finish as well.
        shadowOf(second).receiveResult(forResult.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(second.isFinishing());
        // The effect of the accepted invite code is checked on the backend record of user 10001,
        // not on the newly registered account.
        assertEquals(25600000 + 5000000, backendUser("10001").path("detail").path("asset").asLong());
    }

    /** J39: forgot password from the log-in screen; a short phone, then a new password by SMS code. */
    @Test
    public void j39_forgotPassword() throws Exception {
        String phone = "13900000039";
        // newUser leaves its account in the session, so the session is cleared to reach the log-in
        // screen as a guest.
        newUser(phone);
        UserSession.getInstance().clearUser();
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tvForgetPwd);
        ForgotPwdActivity forgot = openNext(login, ForgotPwdActivity.class);

        // Three digits fail the client phone check, so no code is sent and the toast is immediate.
        type(forgot, R.id.etPhoneNumber, "139");
        click(forgot, R.id.tvGetValidateCode);
        assertEquals("请输入正确的手机号", toast());

        type(forgot, R.id.etPhoneNumber, phone);
        click(forgot, R.id.tvGetValidateCode);
        waitToast("验证码已发送");
        type(forgot, R.id.etValidateCode, lastCode(phone, "RESET_PWD"));
        type(forgot, R.id.etNewPwd, "new654");
        type(forgot, R.id.etAffirmPwd, "new654");
        click(forgot, R.id.tvConfirm);
        waitFor(forgot::isFinishing);
        // The success toast is read only after the screen has finished, and the login helper then
        // proves the new password works against the backend.
        assertEquals("密码修改成功", toast());
        assertEquals(phone, login(phone, "new654").getDetail().getPhone());
    }

    /** J40: change the password from Settings with the code sent to the session's phone; a wrong code first. */
    @Test
    public void j40_changePasswordBySms() throws Exception {
        String phone = "13900000040";
        newUser(phone);
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.llModifyPwd);
        ModifyPwdActivity modify = openNext(settings, ModifyPwdActivity.class);
        // The tip shows the session user's phone partly masked; ModifyPwdActivity has no phone
        // field, so the code goes to this number.
        assertEquals("验证码将发送至手机139****0040", text(modify, R.id.tvChangeTips));

        click(modify, R.id.tvGetValidateCode);
        waitToast("验证码已发送");
        type(modify, R.id.etNewPwd, "pwd777");
        type(modify, R.id.etAffirmPwd, "pwd777");
        // Passwords match, so only the wrong code can fail this confirmation.
        type(modify, R.id.etValidateCode, "000000");
        click(modify, R.id.tvConfirm);
        waitToast("验证码错误");

        type(modify, R.id.etValidateCode, lastCode(phone, "RESET_PWD"));
        click(modify, R.id.tvConfirm);
        waitFor(modify::isFinishing);
        // The AssertionError is thrown inside the try but is not caught, because the catch takes
        // only ErrorCodeException, so an accepted old password fails the test.
        try {
            login(phone, "123456");
            throw new AssertionError("old password still accepted");
        } catch (ErrorCodeException expected) {
            assertEquals("200001", expected.getErrorCode());
        }
        login(phone, "pwd777");

        // The presenter of a password change changes it the same way.
        new UserService().sendValidateCode(phone, "RESET_PWD");
        // The anonymous callback can only change state it captures through an array: slot 0
        // records that the callback ran, and slot 1 holds its success flag, which is checked after
        // waitFor.
        final boolean[] answer = new boolean[2];
        new ChangePasswordPresenter(new ResultView() {
            public void onActionResult(boolean success, String code, String message) {
                answer[0] = true;
                answer[1] = success;
            }
            public void showToast(String note) { }
            public void showToastLong(String note) { }
            public void hideLoading() { }
        }).changePassword(phone, "pwd888", lastCode(phone, "RESET_PWD"));
        waitFor(() -> answer[0]);
        assertTrue(answer[1]);
        login(phone, "pwd888");
    }

    /** J41: log out from Settings to the home tab. */
    @Test
    public void j41_logout() throws Exception {
        // The login helper puts this user in the session, which Settings needs before the log-out
        // button can do anything.
        login("13800000001", "123456");
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.tvLogout);
        // The log-out finishes Settings and clears the session at once, with no waiting.
        assertTrue(settings.isFinishing());
        assertNull(UserSession.getInstance().getUser());
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("showTabIndex", -1));
        // The stored user is also removed from the CHAIN_USER preferences, not only from the
        // in-memory session.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("CHAIN_USER", 0).contains("USER"));
    }
}
