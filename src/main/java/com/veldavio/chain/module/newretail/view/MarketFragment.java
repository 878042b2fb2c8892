/*
 * Shows a bundled local coin-market H5 page, passing the user id as its token query parameter,
 * with an add icon in the header. Both the header icon and the page's open-url callback lead to
 * AddMarketActivity with a bundled coin-selection page, but only for a logged-in user; otherwise
 * they open the login flow. The market page is loaded once when the views are built and again on
 * every resume, so its token follows the current session.
 */
package com.veldavio.chain.module.newretail.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.util.UserSession;
import com.veldavio.chain.widget.CommonX5WebView;

/**
 * 币种行情页，加载本地H5页面
 */

public class MarketFragment extends BaseFragment {


    private ImageView searchIcon;
    private RelativeLayout searchLayout;

    private CommonX5WebView webView;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setForceReload(true);
        // Inflated with a null parent, so the root's XML layout parameters are not applied against
        // the container.
        View view = inflater.inflate(R.layout.fragment_market, null);
        initViews(view);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // The null check covers a resume before initViews has run; on the first resume this
            // repeats the load that initViews already started.
            webView.loadUrl(String.format("file:///android_asset/H5Shop/pages/coinMarket/coinMarket.html?token=%s", UserSession.getInstance().getUserId()));
        }

    }
    @Override
    public void loadData() {

    }

    private void initViews(View view) {
        TextView title = view.findViewById(R.id.tvTitle);
        title.setText(getString(R.string.market));
        title.setTextColor(getResources().getColor(R.color.black2));
        searchIcon = view.findViewById(R.id.iv_search);
        // The search slot is reused as an add button by swapping its icon.
        searchIcon.setImageResource(R.drawable.market_icon_add);
        searchLayout = view.findViewById(R.id.rl_search);
        searchLayout.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        searchLayout.setOnClickListener(this);
        webView = (CommonX5WebView) view.findViewById(R.id.webView);
        webView.setOnOperateListener(new CommonX5WebView.OperateListener() {
            @Override
            public void onOpenUrl(String url, String title) {
                // The url the page asks for is ignored: the selection page address is always built
                // here, while the page's title is passed on as the header title.
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(getActivity());
                } else {
                    Intent i = new Intent(getActivity(), AddMarketActivity.class);
                    i.putExtra("title", title);
                    // The coin-selection page gets the same user-id token as the market page.
                    i.putExtra("adH5", String.format("file:///android_asset/H5Shop/pages/coinSelect/coinSelect.html?token=%s", UserSession.getInstance().getUserId()));
                    startActivity(i);
                }

            }

            @Override
            public void onLogin() {

            }

            @Override
            public void onShare(String shareUrl, String title, String shareContent) {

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

        // JavaScript is enabled for the bundled page, and LOAD_NO_CACHE makes each load read the
        // page afresh.
        webView.getSettings().setJavaScriptEnabled(true);// 支持js
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(String.format("file:///android_asset/H5Shop/pages/coinMarket/coinMarket.html?token=%s", UserSession.getInstance().getUserId()));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search:
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(getActivity());
                } else {
                    Intent i = new Intent(getActivity(), AddMarketActivity.class);
                    // An empty title leaves AddMarketActivity's header blank until the page
                    // reports its own title.
                    i.putExtra("title", "");
                    i.putExtra("adH5", String.format("file:///android_asset/H5Shop/pages/coinSelect/coinSelect.html?token=%s", UserSession.getInstance().getUserId()));
                    startActivity(i);
                }
                break;
            default:
                break;
        }
    }


}
