/*
 * Home screen listing the image and video tools. setupViews adds a settings button to the top bar
 * that opens MineActivity, registers pickerLauncher with PickerMediaContract and wires the two
 * compression buttons, while mainItemClick handles the other tool buttons. Each picker launch
 * carries a request code from 0 to 6. The result callback uses that code to open the matching
 * editing activity, passing the picked media under the "MediaModel" extra. findCachedView memoizes
 * view lookups by id, and initData adds a banner through AdActivity.
 */
package com.sp.tp.ys.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.sp.tp.ys.R;
import com.sp.tp.ys.ViewIds;
import com.sp.tp.ys.ad.AdActivity;
import com.sp.tp.ys.entity.PickerMediaParameter;
import com.sp.tp.ys.entity.PickerMediaResutl;
import com.sp.tp.ys.view.PickerMediaContract;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;

public final class MainActivity extends AdActivity {
  /**
   * Maps a view id to its view. A null lookup is stored too, and since get then also yields null,
   * that id is looked up again on every call.
   */
  private HashMap viewCache;

  private ActivityResultLauncher<PickerMediaParameter> pickerLauncher;

  /**
   * Static accessor read by the video compression click listener. It returns null until setupViews
   * has registered the launcher.
   */
  public static final ActivityResultLauncher getPickerLauncher(MainActivity $this) {
    return $this.pickerLauncher;
  }

  private final void setupViews() {
    ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).setTitle(R.string.app_name);
    ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).setTitleGravity(8388611);
    ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).addRightImageButton(R.mipmap.ic_main_setting, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public final void onClick(View view) {
        AnkoInternals.internalStartActivity(MainActivity.this, MineActivity.class, new Pair[0]);
      }
    });
    // AndroidX accepts this registration only before the activity is STARTED, so setupViews must
    // stay on the early init path.
    this.pickerLauncher = this.registerForActivityResult(new PickerMediaContract(), new ActivityResultCallback<PickerMediaResutl>() {
      
      @Override
      public final void onActivityResult(PickerMediaResutl it) {
        // Results where nothing was picked are ignored.
        if (it.isPicker()) {
          // The codes come from the launches in this class. Codes 0 and 6 pass the whole selection
          // list, and codes 1 to 5 pass only its first item. For example, code 3 sends
          // getResultData().get(0) to VidSpeedActivity.
          switch (it.getRequestCode()) {
            case 0:
              AnkoInternals.internalStartActivity(MainActivity.this, VidCompressionActivity.class, new Pair[]{TuplesKt.to("MediaModel", it.getResultData())});
              break;
            case 1:
              AnkoInternals.internalStartActivity(MainActivity.this, VidCutActivity.class, new Pair[]{TuplesKt.to("MediaModel", it.getResultData().get(0))});
              break;
            case 2:
              AnkoInternals.internalStartActivity(MainActivity.this, VidCropActivity.class, new Pair[]{TuplesKt.to("MediaModel", it.getResultData().get(0))});
              break;
            case 3:
              AnkoInternals.internalStartActivity(MainActivity.this, VidSpeedActivity.class, new Pair[]{TuplesKt.to("MediaModel", it.getResultData().get(0))});
              break;
            case 4:
              AnkoInternals.internalStartActivity(MainActivity.this, PicCropActivity.class, new Pair[]{TuplesKt.to("MediaModel", it.getResultData().get(0))});
              break;
            case 5:
              AnkoInternals.internalStartActivity(MainActivity.this, PicRotateActivity.class, new Pair[]{TuplesKt.to("MediaModel", it.getResultData().get(0))});
              break;
            case 6:
              AnkoInternals.internalStartActivity(MainActivity.this, PicSplicingActivity.class, new Pair[]{TuplesKt.to("MediaModel", it.getResultData())});
              break;
            default:
              break;
          }
        }
      }
    });
    ((ImageView)findCachedView(ViewIds.ivPicCompression)).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public final void onClick(View view) {
        // Picture compression opens its screen directly without going through the picker.
        AnkoInternals.internalStartActivity(MainActivity.this, PicCompressionActivity.class, new Pair[0]);
      }
    });
    ((ImageView)findCachedView(ViewIds.ivVidCompression)).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public final void onClick(View view) {
        final ActivityResultLauncher launcher = MainActivity.getPickerLauncher(MainActivity.this);

        if (launcher != null) {
          // Video picker capped at 50 items with request code 0, so the whole selection reaches
          // VidCompressionActivity as a list.
          launcher.launch(new PickerMediaParameter().video().max(50).requestCode(0));
        }
      }
    });
  }

  @Override
  protected void initData() {
    // This fade-in pairs with LauncherActivity.finish, which turns off its own exit animation.
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    this.setupViews();
    // Runs after setupViews and places the banner in the adContainer view.
    showBanner((FrameLayout) findCachedView(ViewIds.adContainer));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_main;
  }

  /**
   * Returns the cached view, or calls findViewById and caches the result. An id not in the layout
   * gives null.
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

  /**
   * Compares the tapped view with the cached tool buttons in order and picks the picker options
   * and request code. An unknown view or a null launcher returns without launching. Video cut,
   * crop and speed use codes 1 to 3, and picture crop and rotate use 4 and 5.
   */
  public final void mainItemClick(View v) {
    ActivityResultLauncher<PickerMediaParameter> launcher;
    PickerMediaParameter pickerMediaParameter;
    int requestCode;

    if (Intrinsics.areEqual(v, findCachedView(ViewIds.ivVidCut))) {
      launcher = this.pickerLauncher;
      if (launcher != null) {
        pickerMediaParameter = new PickerMediaParameter().video();
        requestCode = 1;
      } else {
        return;
      }
    } else if (Intrinsics.areEqual(v, findCachedView(ViewIds.ivVidCrop))) {
      launcher = this.pickerLauncher;
      if (launcher != null) {
        pickerMediaParameter = new PickerMediaParameter().video();
        requestCode = 2;
      } else {
        return;
      }
    } else if (Intrinsics.areEqual(v, findCachedView(ViewIds.ivVidSpeed))) {
      launcher = this.pickerLauncher;
      if (launcher != null) {
        pickerMediaParameter = new PickerMediaParameter().video();
        requestCode = 3;
      } else {
        return;
      }
    } else if (Intrinsics.areEqual(v, findCachedView(ViewIds.ivPicCrop))) {
      launcher = this.pickerLauncher;
      if (launcher != null) {
        pickerMediaParameter = new PickerMediaParameter().picture();
        requestCode = 4;
      } else {
        return;
      }
    } else if (Intrinsics.areEqual(v, findCachedView(ViewIds.ivPicRotate))) {
      launcher = this.pickerLauncher;
      if (launcher != null) {
        pickerMediaParameter = new PickerMediaParameter().picture();
        requestCode = 5;
      } else {
        return;
      }
    } else {
      if (!Intrinsics.areEqual(v, findCachedView(ViewIds.ivPicSplicing))) {
        return;
      }
      launcher = this.pickerLauncher;
      if (launcher != null) {
        // Splicing needs between 2 and 9 pictures and uses code 6, so the whole list reaches
        // PicSplicingActivity.
        pickerMediaParameter = new PickerMediaParameter().picture().max(9).min(2);
        requestCode = 6;
      } else {
        return;
      }
    }
    // The request code is attached last so the result callback in setupViews can route the
    // selection.
    launcher.launch(pickerMediaParameter.requestCode(requestCode));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
