/*
 * Shows a static about screen. initData titles the top bar, adds a back button that calls
 * onBackPressed, and fills the version, customer-service contact and service-hours text views.
 * Every view is fetched through findCachedView, which looks each id up once and reuses the result.
 */
package com.sp.tp.ys.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.sp.tp.ys.R;
import com.sp.tp.ys.ViewIds;
import com.sp.tp.ys.base.BaseActivity;
import com.sp.tp.ys.manager.AppSetup;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {
  private HashMap viewCache;

  @SuppressLint("SetTextI18n")
  @Override
  protected void initData() {
    ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).setTitle("关于我们");
    ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
      
      @Override
      public final void onClick(View view) {
        onBackPressed();
      }
    });
    TextView tv_app_version = (TextView)findCachedView(ViewIds.tvAppVersion);
    tv_app_version.setText("V1.6");
    TextView tv_customer_service = (TextView)findCachedView(ViewIds.tvCustomerService);
    // The contact number comes from the static AppSetup.qq field and is read each time initData
    // runs.
    tv_customer_service.setText("客服QQ: " + AppSetup.qq);
    TextView tv_service_des = (TextView)findCachedView(ViewIds.tvServiceDes);
    tv_service_des.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_about_us;
  }

  /**
   * Creates the map on first use, then returns the cached view. A null findViewById result is
   * stored, but because it reads back as null it is looked up again on the next call.
   */
  public View findCachedView(int viewId) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View view = (View) viewCache.get(viewId);
    if (view == null) {
      view = findViewById(viewId);
      viewCache.put(viewId, view);
    }
    return view;
  }
}
