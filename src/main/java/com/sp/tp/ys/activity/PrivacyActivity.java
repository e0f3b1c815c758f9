/*
 * Shows one of three documents in a WebView, chosen by the integer "type" extra: 0 loads the
 * privacy policy from the server, 2 the bundled purchase notes, and any other value the bundled
 * user agreement. The WebViewClient set in initData runs after every page load and calls
 * JavaScript functions in the page to insert the company name, app name and QQ value, plus VIP
 * text for type 2. loadPolicy falls back to the bundled privacy page when the reply is unusable or
 * the request fails. Other screens start it through Companion.launch.
 */
package com.sp.tp.ys.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.sp.tp.ys.R;
import com.sp.tp.ys.ViewIds;
import com.sp.tp.ys.base.BaseActivity;
import com.sp.tp.ys.manager.AppSetup;
import com.sp.tp.ys.loginAndVip.model.PolicyModel;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import io.reactivex.rxjava3.observers.DefaultObserver;

import org.jetbrains.anko.internals.AnkoInternals;

public final class PrivacyActivity extends BaseActivity {
    public static final Companion companion = new Companion(null);
    private HashMap viewCache;

    /**
     * Static bridge so the anonymous observer can clear the loading tip.
     */
    public static final void dismissLoading(PrivacyActivity activity) {
        activity.dismissTip();
    }

    private final void loadPolicy() {
        showTip("加载中...");
        // Form POST to api/getPolicy with the package name sent as umengid; the reply is parsed
        // into PolicyModel.
        RxHttpFormParam params = RxHttp.postForm("api/getPolicy");
        params.add("umengid", "com.sp.tp.ys");
        ((ObservableLife) params.asClass(PolicyModel.class).to(RxLife.toMain(this))).subscribe(new DefaultObserver<PolicyModel>() {
            @Override
            public void onNext(PolicyModel model) {
                // The tip is cleared on a value, on completion and on error, so every path removes
                // it.
                PrivacyActivity.dismissLoading(PrivacyActivity.this);
                // Server content is used only when code is 200 and privContent is non-empty; every
                // other case drops to the bundled page below.
                if (model.code == 200) {
                    PolicyModel.Obj obj = model.obj;
                    if (obj != null && obj.privContent != null) {
                        String privContent = obj.privContent;
                        if (!TextUtils.isEmpty(privContent)) {
                            // Html.fromHtml followed by toString yields the text of the parsed
                            // markup, so tags in privContent are removed and entities decoded
                            // before the result is loaded as HTML.
                            String html = Html.fromHtml(privContent).toString();
                            ((WebView) PrivacyActivity.this.findViewCached(ViewIds.webView))
                                    .loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                            return;
                        }
                    }
                }
                // Falls back to the bundled policy page
                ((WebView) PrivacyActivity.this.findViewCached(ViewIds.webView))
                        .loadUrl("file:///android_asset/privacy_policy.html");
            }

            @Override
            public void onComplete() {
                PrivacyActivity.dismissLoading(PrivacyActivity.this);
            }

            @Override
            public void onError(Throwable error) {
                // Network or parse failures show the same bundled page as an unusable reply.
                PrivacyActivity.dismissLoading(PrivacyActivity.this);
                ((WebView) PrivacyActivity.this.findViewCached(ViewIds.webView))
                        .loadUrl("file:///android_asset/privacy_policy.html");
            }
        });
    }

    public static final void launchPage(Context context, int type) {
        companion.launch(context, type);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initData() {
        int topBarId = ViewIds.topbar_splicing;
        ((QMUITopBarLayout) findViewCached(topBarId)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PrivacyActivity.this.finish();
            }
        });
        // Defaults to 0, so a launch without the extra shows the privacy policy.
        int type = getIntent().getIntExtra("type", 0);
        int webViewId = ViewIds.webView;
        WebView webView = (WebView) findViewCached(webViewId);
        WebSettings settings = webView.getSettings();
        // JavaScript must be enabled for the evaluateJavascript calls in onPageFinished to run.
        settings.setJavaScriptEnabled(true);
        WebView webViewForClient = (WebView) findViewCached(webViewId);
        webViewForClient.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PrivacyActivity activity = PrivacyActivity.this;
                int clientWebViewId = ViewIds.webView;
                // Fills app-specific values into the loaded page
                ((WebView) activity.findViewCached(clientWebViewId))
                        .evaluateJavascript("setCompany('" + PrivacyActivity.this.getString(R.string.companyname) + "')",
                        CompanyCallback.INSTANCE);
                ((WebView) PrivacyActivity.this.findViewCached(clientWebViewId))
                        .evaluateJavascript("textModify('" + PrivacyActivity.this.getString(R.string.app_name) + "')",
                        AppNameCallback.INSTANCE);
                ((WebView) PrivacyActivity.this.findViewCached(clientWebViewId))
                        .evaluateJavascript("setQQ('" + AppSetup.qq + "')", QqCallback.INSTANCE);
                // Only the purchase-notes page gets the VIP feature text and the lowercase setqq
                // call.
                if (type == 2) {
                    ((WebView) PrivacyActivity.this.findViewCached(clientWebViewId))
                            .evaluateJavascript("setVipContent('图片压缩，视频编辑，图片编辑，无广告打扰')",
                            VipContentCallback.INSTANCE);
                    ((WebView) PrivacyActivity.this.findViewCached(clientWebViewId))
                            .evaluateJavascript("setqq('" + AppSetup.qq + "')", SetQqCallback.INSTANCE);
                }
            }
        });
        // Nonzero types load a bundled asset directly; type 0 sets the privacy title and fetches
        // the policy from the server.
        if (type != 0) {
            QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(topBarId);
            WebView targetWebView;
            String url;
            // Any nonzero value other than 2, such as 1, selects the user agreement.
            if (type != 2) {
                topBar.setTitle("用户协议");
                targetWebView = (WebView) findViewCached(webViewId);
                url = "file:///android_asset/user_agreement.html";
            } else {
                topBar.setTitle("购买须知");
                targetWebView = (WebView) findViewCached(webViewId);
                url = "file:///android_asset/vip.html";
            }
            targetWebView.loadUrl(url);
        } else {
            ((QMUITopBarLayout) findViewCached(topBarId)).setTitle("隐私政策");
            loadPolicy();
        }
    }

    // Caches view lookups by id
    public View findViewCached(int id) {
        // Same lazy id cache as in PicSplicingActivity; the int id is boxed as the key, and a null
        // result is looked up again on the next call.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void launch(Context context, int type) {
            // A null context is ignored; otherwise PrivacyActivity starts with the value stored
            // under the "type" extra that initData reads.
            if (context == null) {
                return;
            }
            AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", type)});
        }
    }
}
