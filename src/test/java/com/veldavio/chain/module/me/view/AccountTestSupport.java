/*
 * Helpers shared by the account and settings tests. Activities are built through Robolectric's
 * full setup. Views are driven by id, and toasts are read after idling. Users are created or
 * signed in through the app's own UserService, so UserSession holds them. newUser must request the
 * code before lastCode reads it back. backendUser scans the raw user records in the base class's
 * store.
 */
package com.veldavio.chain.module.me.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.chain.AppTestBase;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.util.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the account and settings tests share: typing, clicking, toasts, users in the backend replacement. */
abstract class AccountTestSupport extends AppTestBase {

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and visible, so the returned activity already has its
        // views laid out.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent());
    }

    /** Opens the activity the given one started last, with the intent it was started with. */
    static <T extends Activity> T openNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so a second call sees the activity started
        // after it.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " started, got " + next);
        }
        return open(type, next);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets work the click posted finish before the test reads views or
        // toasts.
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the toast the last action leads to. */
    static void waitToast(final String expected) {
        // Only the latest toast is compared, and expected must be non-null because equals is
        // called on it.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registers a user through the app's own service (code from the replacement's SMS log) and logs them in. */
    static User newUser(String phone) throws Exception {
        UserService service = new UserService();
        service.sendValidateCode(phone, "REGISTER");
        // Every user made here gets password 123456, which the login below reuses.
        service.register(phone, "123456", lastCode(phone, "REGISTER"), "");
        return login(phone, "123456");
    }

    static User login(String phone, String password) throws Exception {
        new UserService().login(phone, password);
        return UserSession.getInstance().getUser();
    }

    /** The user as the backend replacement keeps it (fields the app never reads back included). */
    static JsonNode backendUser(String userId) throws Exception {
        for (JsonNode user : store().get("users")) {
            // path() never yields null, so records lacking detail or userId are passed over rather
            // than throwing.
            if (user.path("detail").path("userId").asText().equals(userId)) {
                return user;
            }
        }
        return null;
    }
}
