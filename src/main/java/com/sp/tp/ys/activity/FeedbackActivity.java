/*
 * Shows a feedback screen whose top bar has a title and a back button that finishes the activity.
 * Tapping the submit text view shows a thank-you toast and then finishes. Views come from
 * findCachedView, which keeps findViewById results per id.
 */
package com.sp.tp.ys.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.sp.tp.ys.R;
import com.sp.tp.ys.ViewIds;
import com.sp.tp.ys.base.BaseActivity;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
  private HashMap viewCache;

  @Override
  protected void initData() {
    ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).setTitle("给点意见");
    ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
      
      @Override
      public final void onClick(View view) {
        FeedbackActivity.this.finish();
      }
    });
    ((TextView)findCachedView(ViewIds.tvSubmit)).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public final void onClick(View view) {
        // The duration 1 equals Toast.LENGTH_LONG. The toast is shown before finish is called,
        // while the activity still exists.
        Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵意见~", 1).show();
        FeedbackActivity.this.finish();
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_feedback;
  }

  /**
   * This is the same per-id lazy cache as on the about screen: a null result is stored but looked
   * up again on the next call.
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
