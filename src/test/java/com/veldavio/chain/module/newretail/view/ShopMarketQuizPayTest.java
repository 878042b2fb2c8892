/*
 * Drives the shop, coin market, quiz and membership-payment screens through Robolectric and checks
 * them from the outside: the next Intent started, the last URL loaded into the system WebView
 * behind each CommonX5WebView, the latest toast and whether screens are finishing. Page links are
 * passed to the page's WebViewClient by send, the same path a followed link takes, so the app's
 * URL routing is what gets tested. Fragments are looked up by type after the main looper has run.
 * A payment outcome is checked both in UserSession's member level and in the level the backend
 * reports over HttpClient.
 */
package com.veldavio.chain.module.newretail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.AppTestBase;
import com.veldavio.chain.MainActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.answer.view.AnswerFragment;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.view.LoginActivity;
import com.veldavio.chain.module.pay.view.PayActivity;
import com.veldavio.chain.util.UserSession;
import com.veldavio.chain.widget.CommonX5WebView;
import com.veldavio.chain.wxapi.WXEntryActivity;
import com.veldavio.chain.wxapi.WXPayEntryActivity;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop tab (J31), the coin market (J33), the quiz tab (J34), buying membership
 * (J20) and the WeChat callbacks (J8), against the backend replacement.
 */
public class ShopMarketQuizPayTest extends AppTestBase {

    /**
     * Prefix that every expected shop URL is built on; the index, product and cart page paths are
     * appended to it.
     */
    private static final String SHOP = "http://192.168.2.26:8080/WebApi/H5Shop/pages/";

    /** J31: the shop page, the cart badge from the backend, a shop link and the cart open in the detail screen. */
    @Test
    public void shopTabShowsTheCartCountAndOpensShopPages() throws Exception {
        // Logging in first means the cart count is requested, and the cart URL carries the token
        // 10001 that the assertions expect for this account.
        login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("showTabIndex", MainActivity.TAB_SHOP)).setup().get();
        View shop = page(main, NewRetailFragment.class).getView();
        // The badge is filled from the backend's answer after the page shows, so the test waits
        // for it to turn visible before reading the count "2".
        waitFor(() -> shop.findViewById(R.id.tvUnreadMsg).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) shop.findViewById(R.id.tvUnreadMsg)).getText().toString());
        CommonX5WebView web = (CommonX5WebView) shop.findViewById(R.id.llViewContent);
        assertEquals(SHOP + "index/index.html", lastUrl(web));

        // The link's URL carries a title parameter after the page's own id. The assertions below
        // show it is split off: ...?id=7&title=商品 becomes adH5 ...?id=7, with 商品 passed as the
        // title extra.
        send(web, "plugin://openWeb?url=" + SHOP + "productDetails/productDetails.html?id=7&title=商品");
        // getNextStartedActivity takes intents off the shadow's queue, so the cart intent read
        // below is the one started after this one.
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(NewRetailDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(SHOP + "productDetails/productDetails.html?id=7", product.getStringExtra("adH5"));
        assertEquals("商品", product.getStringExtra("title"));

        shop.findViewById(R.id.rl_message).performClick();
        Intent cart = shadowOf(main).getNextStartedActivity();
        assertEquals("购物车", cart.getStringExtra("title"));
        assertEquals(SHOP + "shoppingCart/shoppingCart.html?token=10001", cart.getStringExtra("adH5"));

        // Built from the very intent the shop started, so the detail screen is checked on the
        // extras the shop produced: its header is hidden and it loads adH5 unchanged.
        NewRetailDetailActivity detail = Robolectric.buildActivity(NewRetailDetailActivity.class, product).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.lyHeader).getVisibility());
        assertEquals(product.getStringExtra("adH5"), lastUrl((CommonX5WebView) detail.findViewById(R.id.webView)));
    }

    /** J31 logged out: no cart count is asked for, and the cart asks to log in first. */
    @Test
    public void shopCartAsksToLogInWhenLoggedOut() {
        // No login call comes before this, so the shop is expected to behave as for a logged-out
        // user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("showTabIndex", MainActivity.TAB_SHOP)).setup().get();
        View shop = page(main, NewRetailFragment.class).getView();
        // Lets pending work run, so a badge that a count request would show has had the chance to
        // appear before it is checked to stay GONE.
        idle();
        assertEquals(View.GONE, shop.findViewById(R.id.tvUnreadMsg).getVisibility());
        shop.findViewById(R.id.rl_message).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default of false makes the check fail if the extra is missing altogether.
        assertTrue(login.getBooleanExtra("isFromDetail", false));
    }

    /** J33: the local watchlist page, its add link to the coin picker, whose done and close end the picker. */
    @Test
    public void coinMarketOpensThePickerFromItsPage() throws Exception {
        login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("showTabIndex", MainActivity.TAB_MARKET)).setup().get();
        View market = page(main, MarketFragment.class).getView();
        CommonX5WebView web = (CommonX5WebView) market.findViewById(R.id.webView);
        // The market page is a local asset rather than a remote page, and the token is appended as
        // a query parameter.
        assertEquals("file:///android_asset/H5Shop/pages/coinMarket/coinMarket.html?token=10001", lastUrl(web));

        // The add link is read from the asset's own HTML, so the test follows whatever link the
        // page really holds; &amp; is turned back into & because the href sits in HTML attribute
        // text.
        send(web, pageLink("H5Shop/pages/coinMarket/coinMarket.html", "href=\"(plugin://[^\"]+)\"").replace("&amp;", "&"));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(AddMarketActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("添加自选", pick.getStringExtra("title"));
        assertEquals("file:///android_asset/H5Shop/pages/coinSelect/coinSelect.html?token=10001", pick.getStringExtra("adH5"));

        AddMarketActivity picker = Robolectric.buildActivity(AddMarketActivity.class, pick).setup().get();
        CommonX5WebView pickerWeb = (CommonX5WebView) picker.findViewById(R.id.webView);
        assertEquals(pick.getStringExtra("adH5"), lastUrl(pickerWeb));
        // The finish button does not close the picker; it loads javascript:done() into the page,
        // and the picker only ends once the page answers with its close link.
        picker.findViewById(R.id.tvFinish).performClick();
        assertEquals("javascript:done()", lastUrl(pickerWeb));
        assertFalse(picker.isFinishing());
        // In this page the link sits in script as href = '...', so the pattern uses single quotes
        // and no entity needs unescaping.
        send(pickerWeb, pageLink("H5Shop/pages/coinSelect/coinSelect.html", "href = '(plugin://[^']+)'"));
        assertTrue(picker.isFinishing());
    }

    /** J34: the quiz tab is a page of MainActivity and shows its placeholder. */
    @Test
    public void quizTabOpensFromTheTabBar() {
        // Started without a showTabIndex extra, so the quiz tab has to be reached by clicking it.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.llTabs);
        TextView quizTab = null;
        // The quiz tab is matched by its label from R.string.tab_answer rather than by position;
        // if no label matches, quizTab stays null and the click below throws.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            if (main.getString(R.string.tab_answer).equals(tab.getText().toString())) {
                quizTab = tab;
            }
        }
        quizTab.performClick();
        idle();
        assertTrue(quizTab.isSelected());
        Fragment quiz = page(main, AnswerFragment.class);
        // A true user-visible hint shows the pager made this fragment the current page, beyond the
        // tab being selected.
        assertTrue(quiz.getUserVisibleHint());
        assertEquals("答题", ((TextView) ((ViewGroup) quiz.getView()).getChildAt(0)).getText().toString());
    }

    /** J20: the membership page hands on to payment; Alipay creates the order, the stand-in answers unpaid and the member level stays COMMON; paid, it turns VIP. */
    @Test
    public void alipayLeavesTheMemberCommonUntilPaid() throws Exception {
        login("13800000001");
        // Registers an activity for an ACTION_VIEW intent on the alipays scheme, so that intent
        // resolves in the shadow package manager as it would with Alipay installed.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayEntry";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        AdvertisementActivity vip = Robolectric.buildActivity(AdvertisementActivity.class, new Intent()
                .putExtra("title", "成为白金节点").putExtra("adH5", "http://mobile.example/#/vip?userId=10001")).setup().get();
        // toPay is called straight on the object registered as jsInterface, as the page's script
        // would call it through the bridge.
        CommonX5WebView page = (CommonX5WebView) vip.findViewById(R.id.webView);
        ((AdvertisementActivity.PayInterface) shadowOf((android.webkit.WebView) page.getView())
                .getJavascriptInterface("jsInterface")).toPay();
        Intent toPay = shadowOf(vip).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, toPay).setup().get();
        pay.findViewById(R.id.ll_alipay).performClick();
        idle(); // ButterKnife takes the next click once the main looper has run
        pay.findViewById(R.id.tvToPay).performClick();
        // With the PayTask result status at its default the payment comes back unpaid and shows
        // 支付失败; the level then stays COMMON both in the session and on the backend, and the pay
        // screen stays open.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("COMMON", UserSession.getInstance().getUser().getDetail().getMemberLevel());
        assertEquals("COMMON", backendMemberLevel("10001"));
        assertFalse(pay.isFinishing());

        // The assertions show status "9000" yields 支付成功. The finally block restores
        // STATUS_NOT_PAID so later tests still get an unpaid answer, even if the wait fails.
        PayTask.setResultStatus("9000");
        try {
            pay.findViewById(R.id.tvToPay).performClick();
            waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayTask.setResultStatus(PayTask.STATUS_NOT_PAID);
        }
        // After a paid answer the session level is VIP, and both the pay screen and the membership
        // page that opened it are finishing.
        assertEquals("VIP", UserSession.getInstance().getUser().getDetail().getMemberLevel());
        assertTrue(pay.isFinishing());
        assertTrue(vip.isFinishing());
    }

    /** J20: WeChat Pay needs the WeChat app; with it the order goes to the SDK, which pays nothing here. */
    @Test
    public void wechatPayNeedsTheAppAndPaysNothingHere() throws Exception {
        login("13800000001");
        // No payment method is picked, so the pay button takes the WeChat path, and with no WeChat
        // package installed it only shows 请先安装微信.
        PayActivity pay = Robolectric.setupActivity(PayActivity.class);
        pay.findViewById(R.id.tvToPay).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // Installs a package under WeChat's package name, with one signature, through the shadow
        // package manager, so the second click finds WeChat present.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("0badc0de")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // Clears the earlier toast, so the null check below proves the second click showed none.
        ShadowToast.reset();
        idle();
        pay.findViewById(R.id.tvToPay).performClick();
        // Two seconds of looper time let the order request and the hand-off to the SDK run; no
        // toast, an unchanged level and an open screen show no payment result was reported.
        idleFor(2000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("COMMON", UserSession.getInstance().getUser().getDetail().getMemberLevel());
        assertFalse(pay.isFinishing());
    }

    /** J8: WeChat's pay answers: paid makes the member VIP and closes the pay screen; cancelled and failed only say so. */
    @Test
    public void wechatPayAnswers() throws Exception {
        login("13800000001");
        // The plain WeChat entry screen is expected to finish as soon as it is set up.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());

        // Paired arrays: errCode -2 expects 取消支付 and -1 expects 支付失败. Each case uses a fresh entry
        // activity, only created, since onResp is called directly.
        String[] toasts = {"取消支付", "支付失败"};
        int[] codes = {-2, -1};
        for (int i = 0; i < codes.length; i++) {
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
            entry.onResp(payResp(codes[i]));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isFinishing());
            assertEquals("COMMON", UserSession.getInstance().getUser().getDetail().getMemberLevel());
        }

        // A pay screen is opened first so the test can see the success answer close it, along with
        // the entry activity itself.
        PayActivity pay = Robolectric.setupActivity(PayActivity.class);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        entry.onResp(payResp(0));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("VIP", UserSession.getInstance().getUser().getDetail().getMemberLevel());
        assertTrue(pay.isFinishing());
        assertTrue(entry.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static void login(String phone) throws Exception {
        // Logs in through UserService, so the session holds the user whose level UserSession
        // reports later; every test uses the same password.
        new UserService().login(phone, "123456");
    }

    /**
     * Reads resultData.detail.memberLevel from the backend's user answer; a missing key makes
     * JSONObject throw, which fails the test.
     */
    private static String backendMemberLevel(String userId) throws Exception {
        return new JSONObject(HttpClient.get("http://app-server.example/v2/users/" + userId))
                .getJSONObject("resultData").getJSONObject("detail").getString("memberLevel");
    }

    /**
     * Only errCode is set; every other field keeps its default.
     */
    private static PayResp payResp(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    /**
     * Returns the first fragment of the given type held by MainActivity's fragment manager,
     * running the looper first so pending transactions are committed; the cast is backed by the
     * isInstance check, and when none matches the test fails naming the type.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The URL the X5 view last loaded into the system WebView behind it. */
    private static String lastUrl(CommonX5WebView web) {
        // The X5 view's getView gives the system WebView here, whose shadow records the last URL
        // loaded, javascript: URLs included.
        return shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
    }

    /** A link the page follows, handed to the page's WebViewClient as the WebView would. */
    private static void send(CommonX5WebView web, String url) {
        android.webkit.WebView inner = (android.webkit.WebView) web.getView();
        // The method's return value is ignored; its effects are read afterwards from started
        // intents, loaded URLs and finishing state once the looper has run.
        shadowOf(inner).getWebViewClient().shouldOverrideUrlLoading(inner, url);
        idle();
    }

    /** The first match of the pattern's group in one of the app's local pages. */
    private static String pageLink(String asset, String pattern) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            // The \A delimiter matches only at the start of input, so Scanner hands back the whole
            // page as one token.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            Matcher m = Pattern.compile(pattern).matcher(html);
            // Fails here with a clear assertion if the page no longer holds the link, rather than
            // group throwing.
            assertTrue(m.find());
            return m.group(1);
        }
    }
}
