/*
 * Shows a company web page inside this tab for a logged-in user, or a login and register prompt
 * for a guest. refreshLoginState decides which of these applies. Until flag "q2" is set it
 * requests the company list, and networkCallBack stores that list under "q1", sets "q2", and then
 * builds the page. loadWebView takes the first cached company's id, appends it to the user label's
 * site URL, and recreates the WebView only when that URL changes. The company popup reloads the
 * same WebView for another company, and event-bus messages re-run refreshLoginState. The shared
 * fields webView, webBridge, currentUrl and pageLoadState tie these paths together.
 */
package com.dorravex.OAConnect.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.dorravex.OAConnect.model.company.Company;
import com.dorravex.OAConnect.model.eventbus.domain.LoginMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.QLWEvent;
import com.dorravex.OAConnect.model.industry.UserLabelModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.control.CompanyPopupWindow;
import com.dorravex.OAConnect.ui.fragment.circle.BaseFragmentMain;
import com.dorravex.OAConnect.ui.industry.Industry1Activity;
import com.dorravex.OAConnect.ui.register.RegisterActivity;
import com.dorravex.OAConnect.ui.search.SearchActivity;
import com.dorravex.OAConnect.util.IndustryUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.webbrowse.WebJsInvoker;
import com.dorravex.OAConnect.webbrowse.WebNavigator;
import com.dorravex.OAConnect.webbrowse.callback.BrowseView;
import com.dorravex.OAConnect.webbrowse.callbacks.WebViewConfigurator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class FragmentQlw extends BaseFragmentMain {
    private LinearLayout containerLayout;

    private WebView webView;
    private WebJsInvoker webBridge;

    private View loginLayout;
    private Button registerButton;
    private Button loginButton;
    private ImageView loginNotImage;
    private TextView loginNotTitle;
    private RelativeLayout searchLayout;

    private CommonEmptyView emptyView;
    private LinearLayout companySwitch;
    private RelativeLayout changeLeftLayout;
    private RelativeLayout addCompanyLayout;
    private TextView companyName;
    private ImageView companyImage;
    /**
     * Site address from the cached user label, set by refreshLoginState; buildUrl appends the
     * company id to it.
     */
    private String baseUrl;
    /**
     * URL the current WebView was built for; loadWebView skips rebuilding when the new URL equals
     * it.
     */
    private String currentUrl;

    // 页面加载状态(默认成功)
    private int pageLoadState = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so views, listeners and the WebView are set up
        // only on the first call; breakParent still runs on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_qlw, group, false);
            initViews();
            refreshLoginState();
        }
        breakParent();
        return view;
    }

    private void initViews() {
        containerLayout = view.findViewById(R.id.container);
        loginLayout = view.findViewById(R.id.layout_login);
        registerButton = loginLayout.findViewById(R.id.registor_sumit_btn);
        loginButton = loginLayout.findViewById(R.id.login_sumit_btn);
        loginNotImage = view.findViewById(R.id.login_not_imageview);
        loginNotTitle = view.findViewById(R.id.login_not_title);
        searchLayout = view.findViewById(R.id.search_layout);
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent reg_intent = new Intent(mContext, RegisterActivity.class);
                startActivity(reg_intent);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toLoginActivity();
            }
        });
        loginNotImage.setImageResource(R.drawable.qlw_no_login_icon);
        loginNotTitle.setText("可以体验更多功能");
        emptyView = view.findViewById(R.id.ll_empty_view);
        // Retry follows the same split as refreshLoginState: while "q2" is unset the company list
        // is requested again, otherwise the current page is reloaded.
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                if (!ShareUtilUser.getBoolean("q2", false)) {
                    loadCompanyList();
                } else {
                    if (webView != null) {
                        webView.reload();
                    }
                }
            }
        });

        companySwitch = view.findViewById(R.id.company_switch);
        companyName = view.findViewById(R.id.company_name);
        companyImage = view.findViewById(R.id.company_image);
        addCompanyLayout = view.findViewById(R.id.addCompany);
        setTitlePressColor(addCompanyLayout);
        changeLeftLayout = view.findViewById(R.id.change_left);
        setTitlePressColor(changeLeftLayout);
        // Industry builds hide this entry, but it still gets its click listener below.
        if (IndustryUtil.isIndustryApp()) {
            changeLeftLayout.setVisibility(View.GONE);
        } else {
            changeLeftLayout.setVisibility(View.VISIBLE);
        }
        changeLeftLayout.setOnClickListener(v -> startActivity(new Intent(mContext, Industry1Activity.class)));
        setTitleColor();
        setTitlePressColor(searchLayout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSearch = new Intent(mContext, SearchActivity.class);
                intentSearch.putExtra("from", "SEARCH_ALL_FROM_MESSAGE");
                intentSearch.putExtra("i1", "product,shop,answer,expert,disease,news");
                startActivity(intentSearch);
            }
        });
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    /**
     * Logged out: only the login prompt is shown and the empty view is hidden. Logged in with a
     * label: the company list is fetched first if "q2" is unset, else the web page is built.
     * Logged in without a label: only the login prompt is hidden.
     */
    private void refreshLoginState() {
        if (isLogin()) {
            loginLayout.setVisibility(View.GONE);
            UserLabelModel model = UserLabelCache.getUserLabel();
            if (model != null) {
                baseUrl = model.getSite();
                // "q2" is set only in networkCallBack after a response with code 0, so until then
                // the company bar and container stay hidden.
                if (!ShareUtilUser.getBoolean("q2", false)) {
                    companySwitch.setVisibility(View.GONE);
                    addCompanyLayout.setVisibility(View.GONE);
                    containerLayout.setVisibility(View.GONE);
                    loadCompanyList();
                } else {
                    companySwitch.setVisibility(View.VISIBLE);
                    addCompanyLayout.setVisibility(View.VISIBLE);
                    containerLayout.setVisibility(View.VISIBLE);
                    loadWebView();
                }
            }
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            companySwitch.setVisibility(View.GONE);
            addCompanyLayout.setVisibility(View.GONE);
            containerLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading state before posting; request code 1 routes the reply to case 1 of
     * networkCallBack.
     */
    private void loadCompanyList() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
        httpPost(1, null, ResponseParser.buildRequest("103008", 1, null, null));
    }

    /**
     * Rebuilds the company bar from the JSON array cached under "q1", where each element must have
     * "id" and "title". It returns the first company's id, or "" when the cache is empty or
     * unparsable. A parse failure keeps the entries read before it. Example:
     * [{"id":"7","title":"A"},{"id":"9","title":"B"}] shows "A" with the arrow image, enables the
     * popup, and returns "7".
     */
    private String setupCompanySwitch() {
        String organizeId = "";
        final List<Company> infos = new ArrayList<Company>();
        addCompanyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebNavigator.openWebPage(ApiConfig.ADD_COMPANY_URL, mContext);
            }
        });
        String cache = ShareUtilUser.getString("q1", "");
        if (!TextUtils.isEmpty(cache)) {
            try {
                JsonParser jp = new JsonParser();
                JsonArray companyArray = jp.parse(cache).getAsJsonArray();
                for (int i = 0; i < companyArray.size(); i++) {
                    JsonObject tempObj = companyArray.get(i).getAsJsonObject();
                    infos.add(new Company(
                            tempObj.get("id").getAsString(),
                            tempObj.get("title").getAsString()
                    ));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (infos.size() > 0) {
            companySwitch.setVisibility(View.VISIBLE);
            Company first = infos.get(0);
            companyName.setText(first.title);
            organizeId = first.id;
            // The popup and its arrow appear only when there is more than one company to choose
            // from.
            if (infos.size() > 1) {
                companyImage.setVisibility(View.VISIBLE);
                companySwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CompanyPopupWindow popup = new CompanyPopupWindow(mContext, infos);
                        popup.setOnCompanySelectedListener(new CompanyPopupWindow.OnCompanySelectedListener() {
                            @Override
                            public void onCompanySelected(String companyId, String title) {
                                companyName.setText(title);
                                if (webView != null) {
                                    String realUrl = buildUrl(companyId);
                                    webView = WebViewConfigurator.getInstance().setupWebView(webView, realUrl, webBridge);
                                    webView.loadUrl(realUrl);
                                }
                            }
                        });
                        popup.show(changeLeftLayout);
                    }
                });
            } else {
                companyImage.setVisibility(View.GONE);
            }
        } else {
            companySwitch.setVisibility(View.GONE);
        }
        return organizeId;
    }

    /**
     * Builds the URL for the first cached company. When it differs from currentUrl, the old
     * WebView is detached, stopped and destroyed, and a new one fills the container. Its client
     * drives the empty view and its bridge is bound to it before the load starts.
     */
    private synchronized void loadWebView() {
        String organizeId = setupCompanySwitch();
        String realUrl = buildUrl(organizeId);
        if (!realUrl.equals(currentUrl)) {
            currentUrl = realUrl;
            if (webView != null) {
                containerLayout.removeView(webView);
                webView.stopLoading();
                webView.destroy();
            }
            webView = new WebView(mContext);
            // Clears any other children of the container, so the new WebView is its only content.
            containerLayout.removeAllViews();
            FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            containerLayout.addView(webView, overlayParams);
            // The bridge must exist before setupWebView, which receives it alongside the new
            // WebView.
            webBridge = new WebJsInvoker(mContext, webView);
            WebViewConfigurator.getInstance().initWebView(webView, mContext);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Each new load resets the state to success, so an error on an earlier page
                    // does not mark this one failed; onReceivedError sets 0 and onPageFinished
                    // reads it.
                    pageLoadState = 1;
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.showLoading();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every in-page navigation syncs cookies for the target URL and loads it in
                    // the same WebView; returning true tells the WebView that the load is already
                    // handled.
                    WebNavigator.syncCookies(url);
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    webView.getSettings().setBlockNetworkImage(false);
                    // A page that reported an error keeps the error view after finishing;
                    // otherwise the loading overlay is hidden.
                    if (pageLoadState == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.showError();
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // 页面加载失败
                    pageLoadState = 0;
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.showError();
                }
            });
            webView = WebViewConfigurator.getInstance().setupWebView(webView, realUrl, webBridge);
            webView.loadUrl(realUrl);
            // Of the bridge callbacks, only loadUrl does work: it posts the load to the WebView's
            // thread and rechecks webView there, since the fragment may have nulled it in
            // onDestroy.
            webBridge.setJsBridge(new BrowseView() {

                @Override
                public void notifyChanged(int what, Object object) {

                }

                @Override
                public void loadUrl(String fun) {
                    try {
                        if (webView != null && StringUtil.notEmpty(fun) && StringUtil.notEmpty(fun)) {
                            final String sweburl = fun;
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (this) {
                                        // 同步执行
                                        if (webView != null && sweburl != null) {
                                            webView.loadUrl(sweburl);
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception ext) {
                        ext.printStackTrace();
                    }
                }

                @Override
                public void showMessage(int what, String value) {
                }

                @Override
                public void showDialog(int what, String value, String m) {
                }

                @Override
                public void showLoading() {
                }

                @Override
                public void setProgress(int what) {
                }

                @Override
                public void reload() {
                }

                @Override
                public void onActivityResult(int what, Intent intent) {
                }

                @Override
                public void openIntent(Intent intent) {
                }

                @Override
                public void hideLoading() {
                }

                @Override
                public void handleJsonResult(JsonObject attrsObj) {
                }

                @Override
                public void showShareAccount(SharePublicAccountModel model) {

                }
            });
        }
    }

    /*
     * 网络返回
     * 
     * */
    @Override
    protected void networkCallBack(final ResponseEnvelope message) {
        // On code 0 the "info" array is cached under "q1" and "q2" is set. With no WebView yet,
        // refreshLoginState shows the company UI and builds the page; otherwise loadWebView
        // rebuilds only if the first company's URL changed. A missing or malformed "info" lands in
        // the catch and shows a parse-failure hint.
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    try {
                        ShareUtilUser.setString("q1", message.response.domains.getAsJsonArray("info").toString());
                        if (!ShareUtilUser.getBoolean("q2", false)) {
                            ShareUtilUser.setBoolean("q2", true);
                        }
                        if (webView == null) {
                            refreshLoginState();
                        } else {
                            loadWebView();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showHint("解析数据失败");
                    }
                } else {
                    showHint(getString(R.string.click_to_refresh));
                }
                break;
        }
    }

    /**
     * Hints appear in the empty view only when it is visible; otherwise they are only logged.
     */
    private void showHint(String desc) {
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.showErrorMessage(desc);
        } else {
            MyLogUtil.d(desc);
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the field makes the posted bridge loads and the company popup skip the destroyed
        // WebView.
        if (webView != null) {
            containerLayout.removeView(webView);
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * The handlers for MsgEvent, LoginMsgEvent and QLWEvent all re-run refreshLoginState for their
     * listed types. They receive events because isOpenEventBus returns true.
     */
    public void onEventMainThread(MsgEvent event) {
        if (event.type == 1 && "lable".equals(event.mid)) {
            refreshLoginState();
        }
    }

    public void onEventMainThread(LoginMsgEvent event) {
        if (event.type == 999 || event.type == 1000) {
            refreshLoginState();
        }
    }

    public void onEventMainThread(QLWEvent event) {
        if (event.type == 1000) {
            refreshLoginState();
        }
    }

    /**
     * The company id is added as a query parameter, joined with "&" when the site already has a
     * query. Examples: "site?a=1" with "7" gives "site?a=1&organizeId=7"; "site" with "7" gives
     * "site?organizeId=7"; an empty id returns baseUrl unchanged.
     */
    private String buildUrl(String organizeId) {
        String loadUrl = baseUrl;
        if (!TextUtils.isEmpty(organizeId)) {
            // 添加查询参数
            if (loadUrl.contains("?")) {
                loadUrl = loadUrl + "&organizeId=" + organizeId;
            } else {
                loadUrl = loadUrl + "?organizeId=" + organizeId;
            }
        }
        return loadUrl;
    }
}
