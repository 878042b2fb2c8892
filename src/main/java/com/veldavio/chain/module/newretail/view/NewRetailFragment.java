/*
 * Hosts the retail home page in a web view loaded from the shop server, with a search button and a
 * cart button that carries a count badge in the header. A CartCountPresenter, created through
 * createPresenter, fetches the cart count on every resume for a logged-in user and calls back
 * showCartCount, which shows, hides and pads the badge. Links opened from the page, and the cart
 * button, go to NewRetailDetailActivity with the target address and title; the cart requires
 * login, but search does not.
 */
package com.veldavio.chain.module.newretail.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.module.me.view.LoginActivity;
import com.veldavio.chain.module.newretail.presenter.CartCountPresenter;
import com.veldavio.chain.module.newretail.view.ui.RetailView;
import com.veldavio.chain.module.study.view.SearchDetailActivity;
import com.veldavio.chain.util.UserSession;
import com.veldavio.chain.widget.CommonX5WebView;
import com.veldavio.common.util.DensityUtil;

/**
 * 零售首页
 */

public class NewRetailFragment extends BaseFragment implements RetailView {

    private static final String TAG = NewRetailFragment.class.getSimpleName();

    private ImageView messageIcon;
    private ImageView searchIcon;

    private RelativeLayout searchLayout;
    private RelativeLayout messageLayout;

    private TextView unreadMsgView;

    private CommonX5WebView webView;

    @Override
    protected BasePresenter createPresenter() {
        // The presenter is created as a CartCountPresenter so that onResume can cast it back; any
        // override of createCartPresenter must still return one.
        return createCartPresenter();
    }

    protected CartCountPresenter createCartPresenter() {
        return new CartCountPresenter(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setForceReload(true);
        View view = inflater.inflate(R.layout.fragment_newretail, null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume updates the badge after returning from a detail page; a
        // logged-out user keeps whatever badge was last shown.
        if (UserSession.getInstance().isLoggedIn()) {
            ((CartCountPresenter) presenter).loadCartCount(UserSession.getInstance().getUserId());
        }

    }

    @Override
    public void loadData() {
    }

    private void initViews(View view) {
        TextView title = view.findViewById(R.id.tvTitle);
        title.setText(getString(R.string.newretail));
        title.setTextColor(getResources().getColor(R.color.black2));
        searchIcon = view.findViewById(R.id.iv_search);
        searchLayout = view.findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
        messageIcon = view.findViewById(R.id.iv_message);
        messageIcon.setImageResource(R.drawable.nav_icon_shopcar);
        messageLayout = view.findViewById(R.id.rl_message);
        messageLayout.setOnClickListener(this);
        unreadMsgView = view.findViewById(R.id.tvUnreadMsg);
        // WRAP_CONTENT lets the badge widen for multi-digit counts, and the padding set in
        // showCartCount keeps it compact.
        unreadMsgView.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
        unreadMsgView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
        messageIcon.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
        webView = (CommonX5WebView) view.findViewById(R.id.llViewContent);
        webView.getSettings().setJavaScriptEnabled(true);// 支持js
        // DOM storage lets the shop pages keep data in localStorage between loads.
        webView.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setOnProgressListener(new CommonX5WebView.ProgressListener() {
            @Override
            public void onProgressStart() {

            }

            @Override
            public void onProgressFinish() {

            }


        });
        webView.setOnOperateListener(new CommonX5WebView.OperateListener() {
            // Every link the page opens goes to a new NewRetailDetailActivity with the page's url
            // and title, and no login check is made here, unlike for the cart button.
            @Override
            public void onOpenUrl(String url, String title) {
                Log.e(TAG, "url" + url + "---title:" + title);
                Intent i = new Intent(getActivity(), NewRetailDetailActivity.class);
                i.putExtra("title", title);
                i.putExtra("adH5", url);
                startActivity(i);
            }

            // Opens LoginActivity directly rather than going through UserSession.openLogin as the
            // cart button does.
            @Override
            public void onLogin() {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void onShare(String shareUrl, String title, String shareContent) {
                Log.e(TAG, "shareUrl" + shareUrl + "--title:" + title + "--content:" + shareContent);
            }

            @Override
            public void onRegisterNavBtn(String typeNo) {

            }

            @Override
            public void onSetCache() {

            }

            @Override
            public void onGetCache() {

            }

            @Override
            public void onClose() {

            }
        });
        // Unlike the cart address, this one carries no token query parameter.
        webView.loadUrl("http://192.168.2.26:8080/WebApi/H5Shop/pages/index/index.html");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search://搜索
                // Search opens SearchDetailActivity through the host activity, with no login
                // check.
                Intent intent = new Intent(getActivity(), SearchDetailActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_message:
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(getActivity());
                } else {
                    Intent i = new Intent(getActivity(), NewRetailDetailActivity.class);
                    i.putExtra("title", "购物车");
                    // The cart page gets the user id as its token; its address contains no
                    // productDetails.html, so NewRetailDetailActivity keeps its header with the
                    // title set here.
                    i.putExtra("adH5", String.format("http://192.168.2.26:8080/WebApi/H5Shop/pages/shoppingCart/shoppingCart.html?token=%s", UserSession.getInstance().getUserId()));
                    startActivity(i);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showCartCount(int count) {
        // A count of 0, which CartCountService also returns for any non-200 reply, hides the
        // badge, and negative counts are hidden too.
        if (count <= 0) {
            unreadMsgView.setVisibility(View.GONE);
        } else {
            unreadMsgView.setVisibility(View.VISIBLE);
            unreadMsgView.setText(String.valueOf(count));
            // Single-digit counts such as 5 get 4dp of side padding, while counts of 10 and up get
            // 2dp so the wider text stays compact; top and bottom padding stay at 1dp either way.
            if (count <= 9) {
                unreadMsgView.setPadding(DensityUtil.dpToPx(getActivity(), 4.0F), DensityUtil.dpToPx(getActivity(), 1.0F), DensityUtil.dpToPx(getActivity(), 4.0F), DensityUtil.dpToPx(getActivity(), 1.0F));
            } else {
                unreadMsgView.setPadding(DensityUtil.dpToPx(getActivity(), 2.0F), DensityUtil.dpToPx(getActivity(), 1.0F), DensityUtil.dpToPx(getActivity(), 2.0F), DensityUtil.dpToPx(getActivity(), 1.0F));
            }
        }
    }
}
