package com.veldavio.chain.module.me.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldavio.chain.AppTestBase;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.view.callback.OperationResultView;
import com.veldavio.chain.module.me.view.callback.PointView;
import com.veldavio.chain.module.me.view.callback.UserOperationView;
import com.veldavio.chain.util.UserSession;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * Issue 3: the account rules of the backend replacement, reached through the app's own presenters
 * and UserService. The seed has user 10001, phone 13800000001, password 123456.
 */
public class AccountBackendTest extends AppTestBase {

    /** What the presenters told the view: one entry per call, the method name then its arguments. */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();

    private <V> V view(Class<V> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object[] call = new Object[1 + (args == null ? 0 : args.length)];
            call[0] = method.getName();
            if (args != null) {
                System.arraycopy(args, 0, call, 1, args.length);
            }
            calls.add(call);
            return null;
        }));
    }

    /** Waits for the view's next call of this name and takes it. */
    private Object[] next(String name) {
        Object[][] found = new Object[1][];
        waitFor(() -> {
            for (Object[] call : calls) {
                if (call[0].equals(name)) {
                    calls.remove(call);
                    found[0] = call;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void registerWithTheCodeFromTheLog() throws Exception {
        AccountPresenter presenter = new AccountPresenter(view(UserOperationView.class));
        presenter.verifyCode("13912345678", "REGISTER");
        assertEquals(true, next("onVerifyResult")[1]);
        String code = lastCode("13912345678", "REGISTER");

        String wrongCode = code.equals("000000") ? "999999" : "000000";
        presenter.signUp("13912345678", "secret1", wrongCode, "");
        Object[] refused = next("onUserResult");
        assertEquals(false, refused[1]);
        assertEquals("200002", refused[3]);

        presenter.signUp("13912345678", "secret1", code, "");
        Object[] result = next("onUserResult");
        assertEquals(true, result[1]);
        User user = (User) result[2];
        assertEquals("13912345678", user.getDetail().getPhone());
        assertEquals(user.getPointRule().getRegister(), user.getDetail().getAsset(), 0);
    }

    @Test
    public void loginSavesTheUser() {
        new LoginPresenter(view(OperationResultView.class)).login("13800000001", "123456");
        assertEquals(true, next("onSubmitResult")[1]);
        assertEquals("10001", UserSession.getInstance().getUser().getDetail().getUserId());
    }

    @Test
    public void signInOnceADay() throws Exception {
        PointPresenter presenter = new PointPresenter(view(PointView.class));
        presenter.loadPoints("10001");
        GetPointResult first = (GetPointResult) next("showPointResult")[1];
        assertTrue(first.isResultStatus());
        User user = new UserService().getUserInfo("10001");
        assertEquals(first.getResultData().getGetPoint(), user.getPointRule().getSign1());
        assertTrue(user.getDetail().isSignStatus());
        assertEquals(1, user.getDetail().getSignDay());

        presenter.loadPoints("10001");
        GetPointResult second = (GetPointResult) next("showPointResult")[1];
        assertFalse(second.isResultStatus());
        assertEquals("200008", second.getErrorCode());
        assertEquals(user.getDetail().getAsset(), new UserService().getUserInfo("10001").getDetail().getAsset(), 0);
    }

    @Test
    public void wrongPasswordAnswers200001() {
        new LoginPresenter(view(OperationResultView.class)).login("13800000001", "654321");
        Object[] result = next("onSubmitResult");
        assertEquals(false, result[1]);
        assertEquals("200001", result[2]);
    }
}
