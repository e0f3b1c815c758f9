/*
 * Splash screen that loads remote ad settings and then either shows a splash ad or goes straight
 * to MainActivity. initData resets the ad timers, runs setup and picks one of two config queries.
 * Each reply writes AppConfig.adClosed, AppConfig.vacation and AdActivity.adIntervalMillis, and
 * both queries share retryCount when they fail. Whether a query succeeds or gives up,
 * scheduleAdLaunch waits 500 ms and calls initAdAndLaunch, which starts the ad SDK and loads a
 * splash ad into mSplashContainer. Every way out (ad closed, load or render failure, SDK init
 * failure, ads off) goes through startMain, which finishes this activity.
 */
package com.sp.tp.ys.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.sp.tp.ys.R;
import com.sp.tp.ys.ad.AdActivity;
import com.sp.tp.ys.ad.AdManager;
import com.sp.tp.ys.ad.AppConfig;
import com.sp.tp.ys.ad.ScreenUtils;
import com.sp.tp.ys.base.BaseActivity;
import com.sp.tp.ys.manager.AppSetup;
import com.sp.tp.ys.util.UserManager;
import com.sp.tp.ys.loginAndVip.model.AdConfigModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import io.reactivex.rxjava3.observers.DefaultObserver;

public class LauncherActivity extends BaseActivity {
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    /**
     * Shared by both fetch methods. It starts at 1: a failure at 1 or 2 increments it and retries,
     * and the third failure (value 3) gives up, so there are at most three requests.
     */
    private int retryCount = 1;


    /**
     * Every path out of the splash ends here. Finishing takes the launcher off the back stack, so
     * Back from MainActivity does not return to it.
     */
    private void startMain() {

        startActivity(new Intent(context, MainActivity.class));
        finish();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    private void fetchAdConfig() {
        // Queries the config keyed by the app name in AppConfig. RxLife.toMain delivers the result
        // on the main thread and ties the subscription to this activity's lifecycle.
        RxHttpFormParam params = RxHttp.postForm("api/queryConfigByKey");
        params.add("key", AppConfig.getAppName());
        ((ObservableLife) params.asClass(AdConfigModel.class)
                .to(RxLife.toMain(LauncherActivity.this))).subscribe(
                new DefaultObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel adConfigModel) {
                        // Only a 200 reply with a non-null obj map is read in detail. Otherwise
                        // adClosed follows closeAd alone, where 1 means closed.
                        if (adConfigModel.getCode() == 200) {
                            final Map<String, String> objs = adConfigModel.getObj();
                            if (objs != null) {
                                final String status = objs.get("status");

                                // When status is "0" and this channel's entry equals "1.6"
                                // (ignoring case), ads close outright. For "huawei" and "vivo"
                                // this overrides closeAd; for other channels it gives the same
                                // result as the else branch.
                                if ("0".equals(status) && "1.6".equalsIgnoreCase(objs.get(getString(R.string.channel)))) {
                                    AppConfig.adClosed = true;
                                } else {
                                    String channel = getString(R.string.channel);
                                    // A closeAd of -1 defers to the channel entry. Any other
                                    // closeAd is honored only for "huawei" and "vivo", while other
                                    // channels still go by their entry. For example, another
                                    // channel with closeAd 1 and entry "1.0" keeps ads on.
                                    if (adConfigModel.getCloseAd() == -1) {
                                        AppConfig.adClosed = "1.6".equalsIgnoreCase(objs.get(
                                                getString(R.string.channel)));
                                    } else {
                                        if ("huawei".equals(channel) || "vivo".equals(channel)) {
                                            AppConfig.adClosed = adConfigModel.getCloseAd() == 1;
                                        } else {
                                            AppConfig.adClosed = "1.6".equalsIgnoreCase(objs.get(
                                                    getString(R.string.channel)));
                                        }
                                    }
                                }



                                // vacation is stored first, and status "0" then forces it back to
                                // 0 with a 120000 ms interval. Otherwise vacation 0, 1 and 2 map
                                // to 120000, 60000 and 30000 ms, and any other value leaves
                                // adIntervalMillis as it was.
                                AppConfig.vacation = adConfigModel.getVacation();
                                if ("0".equals(status)) {
                                    AdActivity.adIntervalMillis = 120000;
                                    AppConfig.vacation = 0;
                                } else {
                                    if (AppConfig.vacation == 0) {
                                        AdActivity.adIntervalMillis = 120000;
                                    } else if (AppConfig.vacation == 1) {
                                        AdActivity.adIntervalMillis = 60000;
                                    } else if (AppConfig.vacation == 2) {
                                        AdActivity.adIntervalMillis = 30000;
                                    }
                                }

                            } else {
                                AppConfig.adClosed = adConfigModel.getCloseAd() == 1;
                            }
                        } else {
                            AppConfig.adClosed = adConfigModel.getCloseAd() == 1;
                        }
                        //配置加载完毕,进入广告展示流程
                        scheduleAdLaunch();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        //请求失败重试两次，两次不成功直接使用本地配置
                        if (retryCount > 2) {
                            // Third failure: go on with whatever AppConfig already holds.
                            scheduleAdLaunch();
                        } else {
                            retryCount++;
                            // Sends the same request again with a new observer.
                            fetchAdConfig();
                        }

                    }
                }
        );
    }

    /**
     * 初始化友盟
     */
    private void initUmeng() {
        // Full analytics init happens only when ads are on, after the preInit in App.onCreate.
        // Page statistics are collected automatically.
        UMConfigure.init(
                this,
                "YOUR_UMENG_APPKEY",
                getString(R.string.channel),
                UMConfigure.DEVICE_TYPE_PHONE,
                "");
        //选择Page页面统计方式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }


    /**
     * Runs 500 ms after scheduleAdLaunch. With ads closed it opens MainActivity. Otherwise it
     * initializes analytics, then loads the splash directly if the ad SDK is already up, or starts
     * the SDK through AdManager first.
     */
    private void initAdAndLaunch() {
        //不开广告跳转主页
        if (!AppConfig.adClosed) {
            initUmeng();
            Log.i("广告TAG", "开始初始化");
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd2();
            } else {
                AdManager.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd2();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG", "初始化失败");
                        // Recorded as closed in AppConfig before moving on, so anything reading
                        // adClosed afterwards sees ads as off.
                        AppConfig.adClosed = true;
                        startMain();
                    }
                });
            }

        } else {
            startMain();
        }
    }


    /**
     * Requests a full-screen splash ad. The express size is given in dp and the image size in
     * pixels. The trailing 3000 is the load timeout in milliseconds passed to the SDK.
     */
    private void loadSplashAd2() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int adWidth = ScreenUtils.getScreenWidth(this);
        int adHeight = ScreenUtils.getScreenHeight(this);
        float expressViewWidth = ScreenUtils.getScreenWidthDp(this);
        // Height in pixels is converted to dp so both express dimensions use the same unit.
        float expressViewHeight = ScreenUtils.px2dip(this, adHeight);


        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppConfig.getSplashCodeId())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(adWidth, adHeight)
                .build();

        AdManager.get()
                .createAdNative(this).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                if (ad == null) {
                    return;
                }
                // The SDK draws the ad into mSplashContainer, and closing the ad is what leads on
                // to MainActivity.
                mSplashContainer.setVisibility(View.VISIBLE);
                //展示开屏广告
                ad.showSplashView(mSplashContainer);
                //设置开屏广告交互监听
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        // closeType is not checked, so any way of closing the ad opens
                        // MainActivity.
                        startMain();
                    }
                });
            }

            // A render or load failure skips the ad and opens MainActivity.
            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                startMain();
            }

            // Display is driven by onSplashRenderSuccess, so nothing happens on load success.
            @Override
            public void onSplashLoadSuccess() {
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                startMain();
            }

        }, 3000);
    }


    /**
     * Queries the config keyed by the fixed package name and copies appName and the per-store
     * values into AppConfig. It then applies the same adClosed and interval rules, but without the
     * status "0" shortcut that fetchAdConfig applies to adClosed.
     */
    private void fetchAdConfigForPackage() {
        RxHttpFormParam params = RxHttp.postForm("api/queryConfigByKey");
        params.add("key", "com.sp.tp.ys");
        ((ObservableLife) params.asClass(AdConfigModel.class)
                .to(RxLife.toMain(LauncherActivity.this))).subscribe(
                new DefaultObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel adConfigModel) {
                        if (adConfigModel.getCode() == 200) {
                            final Map<String, String> objs = adConfigModel.getObj();
                            if (objs != null) {
                                // A key missing from obj passes null to its setter.
                                AppConfig.setAppName(objs.get("appName"));
                                AppConfig.setHuawei(objs.get("huawei"));
                                AppConfig.setVivo(objs.get("vivo"));
                                AppConfig.setXiaomi(objs.get("xiaomi"));
                                AppConfig.setOppo(objs.get("oppo"));
                                String channel = getString(R.string.channel);
                                if (adConfigModel.getCloseAd() == -1) {
                                    AppConfig.adClosed = "1.6".equalsIgnoreCase(objs.get(
                                            getString(R.string.channel)));
                                } else {
                                    if ("huawei".equals(channel) || "vivo".equals(channel)) {
                                        AppConfig.adClosed = adConfigModel.getCloseAd() == 1;
                                    } else {
                                        AppConfig.adClosed = "1.6".equalsIgnoreCase(objs.get(
                                                getString(R.string.channel)));
                                    }

                                }
                                AppConfig.vacation = adConfigModel.getVacation();
                                String status = objs.get("status");
                                if ("0".equals(status)) {
                                    AdActivity.adIntervalMillis = 120000;
                                    AppConfig.vacation = 0;
                                } else {
                                    if (AppConfig.vacation == 0) {
                                        AdActivity.adIntervalMillis = 120000;
                                    } else if (AppConfig.vacation == 1) {
                                        AdActivity.adIntervalMillis = 60000;
                                    } else if (AppConfig.vacation == 2) {
                                        AdActivity.adIntervalMillis = 30000;
                                    }
                                }

                            } else {
                                AppConfig.adClosed = adConfigModel.getCloseAd() == 1;
                            }
                        } else {
                            AppConfig.adClosed = adConfigModel.getCloseAd() == 1;
                        }
                        //配置加载完毕,进入广告展示流程
                        scheduleAdLaunch();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        //请求失败重试两次，两次不成功直接使用本地配置
                        if (retryCount > 2) {
                            scheduleAdLaunch();
                        } else {
                            retryCount++;
                            // Retries count against the same retryCount as fetchAdConfig.
                            fetchAdConfigForPackage();
                        }
                    }
                }
        );
    }


    /**
     * With no splash code id no ad can be requested, so ads are forced off. initAdAndLaunch is
     * then posted 500 ms later on the main looper. For example, an empty id gives adClosed true,
     * and MainActivity opens after about half a second.
     */
    private void scheduleAdLaunch() {
        if (TextUtils.isEmpty(AppConfig.getSplashCodeId())) {
            AppConfig.adClosed = true;
        }

        final Handler handler = new Handler(getMainLooper());
        handler.postDelayed(() -> initAdAndLaunch(),500);

    }


    @Override
    protected void initData() {
        // This flag is set when the launch only brings an existing task forward. Finishing here
        // returns to that task instead of running the splash flow again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Zeroes both static ad timestamps in AdActivity before any ad decision is made for this
        // launch.
        AdActivity.lastAdShowTime = 0;
        AdActivity.lastAdCloseTime = 0;

        AppSetup.init();
        UserManager.getInstance().init();

        // App name "1" or an empty splash code id selects the package-keyed query, which also
        // fills appName and the per-store values. Otherwise the query by app name is used.
        if ("1".equals(AppConfig.getAppName())) {
            fetchAdConfigForPackage();
        } else {
            if (TextUtils.isEmpty(AppConfig.getSplashCodeId())) {
                fetchAdConfigForPackage();
            } else {
                fetchAdConfig();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit transition; MainActivity applies its own fade in initData.
        overridePendingTransition(0, 0);
    }


    @Override
    protected void onDestroy() {
        // Detaches the splash ad view from the container before the activity is torn down.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
