/*
 * Shows the images passed in the intent as one long vertical or horizontal strip and saves the
 * chosen strip as a single bitmap. initData reads the list, and the posted SpliceLoader and its
 * BitmapLoader thread fill both strip layouts; the radio group only switches which scroll
 * container is visible. Saving goes through the storage permission request, whose grant callback
 * renders the checked strip on a background thread, saves it and closes the screen. Every view
 * lookup here goes through findViewCached.
 */
package com.sp.tp.ys.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.sp.tp.ys.ViewIds;
import com.sp.tp.ys.base.BaseActivity;
import com.sp.tp.ys.entity.MediaModel;
import com.sp.tp.ys.util.ImageUtils;
import com.sp.tp.ys.util.PermissionUtils;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;

public final class PicSplicingActivity extends BaseActivity {
    /**
     * Id-to-view cache used by findViewCached, created lazily on the first lookup.
     */
    private HashMap viewCache;

    /**
     * Static entry points let helper classes and callbacks reach the activity's tip and save
     * methods; for example, SpliceLoader calls showLoadingTip and the save task calls
     * dismissLoading.
     */
    public static final void dismissLoading(PicSplicingActivity activity) {
        activity.dismissTip();
    }

    /**
     * Called from the storage permission grant callback in requestStoragePermission and starts the
     * save.
     */
    public static final void onStoragePermissionGranted(PicSplicingActivity activity) {
        activity.saveSplicedImage();
    }

    public static final void showLoadingTip(PicSplicingActivity activity, String str) {
        activity.showPersistentTip(str);
    }

    public static final void submitSplicing(PicSplicingActivity activity) {
        activity.onSaveClicked();
    }

    /**
     * Clears both strip layouts before loading so each strip holds only the views built from this
     * list.
     */
    private final void showSplicedImages(ArrayList<MediaModel> arrayList) {
        ((LinearLayout) findViewCached(ViewIds.ll_splicing_pic_v)).removeAllViews();
        ((LinearLayout) findViewCached(ViewIds.ll_splicing_pic_h)).removeAllViews();
        // Waits for layout so the scroll view size is known
        ((ScrollView) findViewCached(ViewIds.sl_splicing)).post(new SpliceLoader(this, arrayList));
    }

    /**
     * The persistent tip stays up until the background save finishes and the UI-thread runnable
     * dismisses it.
     */
    private final void saveSplicedImage() {
        showPersistentTip("保存中...");
        final class SaveTask extends Lambda<Unit> implements Function0<Unit> {
            SaveTask() {
                super(0);
            }

            public final void save() {
                RadioButton button = (RadioButton) PicSplicingActivity.this.findViewCached(ViewIds.rb_splicing_v);
                PicSplicingActivity activity;
                int viewId;
                // The vertical radio button decides which layout is rendered; any other state,
                // including the horizontal button being checked, saves the horizontal strip.
                if (button.isChecked()) {
                    activity = PicSplicingActivity.this;
                    viewId = ViewIds.ll_splicing_pic_v;
                } else {
                    activity = PicSplicingActivity.this;
                    viewId = ViewIds.ll_splicing_pic_h;
                }
                Bitmap bitmap = ImageUtils.createBitmapFromView((LinearLayout) activity.findViewCached(viewId));
                ImageUtils.saveBitmap(PicSplicingActivity.this, bitmap);
                PicSplicingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        PicSplicingActivity.dismissLoading(PicSplicingActivity.this);
                        // 0 is Toast.LENGTH_SHORT.
                        Toast toast = Toast.makeText(PicSplicingActivity.this, "保存成功~", 0);
                        toast.show();
                        PicSplicingActivity.this.finish();
                    }
                });
            }

            @Override
            public Unit invoke() {
                save();
                return Unit.INSTANCE;
            }
        }
        // Renders and saves the image on a background thread
        ThreadsKt.thread(true, false, null, null, -1, new SaveTask());
    }

    @Override
    protected void initData() {
        ((QMUIAlphaImageButton) findViewCached(ViewIds.qib_splicing_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PicSplicingActivity.this.finish();
            }
        });
        ArrayList parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("MediaModel");
        // A missing or empty list finishes the activity at once, without wiring any listeners.
        if (parcelableArrayListExtra != null && !parcelableArrayListExtra.isEmpty()) {
            // The dialog frame is hidden before showSplicedImages, which later shows its own tip
            // while the images decode.
            hideLoading((FrameLayout) findViewCached(ViewIds.fl_dialog));
            showSplicedImages(parcelableArrayListExtra);
            ((RadioGroup) findViewCached(ViewIds.rg_splicing_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only toggles visibility (8 is GONE, 0 is VISIBLE); both strips were already
                    // filled, so switching needs no reload.
                    switch (checkedId) {
                        case com.sp.tp.ys.R.id.rb_splicing_h:
                            {
                                ScrollView verticalScroll = (ScrollView) PicSplicingActivity.this.findViewCached(ViewIds.sl_splicing);
                                verticalScroll.setVisibility(8);
                                HorizontalScrollView horizontalScroll = (HorizontalScrollView) PicSplicingActivity.this.findViewCached(ViewIds.hsl_splicing);
                                horizontalScroll.setVisibility(0);
                                break;
                            }
                        case com.sp.tp.ys.R.id.rb_splicing_v:
                            {
                                ScrollView verticalScroll = (ScrollView) PicSplicingActivity.this.findViewCached(ViewIds.sl_splicing);
                                verticalScroll.setVisibility(0);
                                HorizontalScrollView horizontalScroll = (HorizontalScrollView) PicSplicingActivity.this.findViewCached(ViewIds.hsl_splicing);
                                horizontalScroll.setVisibility(8);
                                break;
                            }
                        default:
                            break;
                    }
                }
            });
            ((QMUIAlphaImageButton) findViewCached(ViewIds.qib_splicing_save)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PicSplicingActivity.submitSplicing(PicSplicingActivity.this);
                }
            });
            // Returning here skips the finish below when the list is valid.
            return;
        }
        finish();
    }

    @Override
    protected void requestStoragePermission() {
        // Runs the base behaviour first, then posts this activity's own request to the top bar's
        // queue so it runs on the UI thread once the view is attached.
        super.requestStoragePermission();
        ((QMUITopBarLayout) findViewCached(ViewIds.topbar_splicing)).post(new Runnable() {
            @Override
            public final void run() {
                // Asks for MANAGE_EXTERNAL_STORAGE; only onGranted is overridden, and it starts
                // the save.
                PermissionUtils.requestPermissions(PicSplicingActivity.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public final void onGranted() {
                        PicSplicingActivity.onStoragePermissionGranted(PicSplicingActivity.this);
                    }
                }, "android.permission.MANAGE_EXTERNAL_STORAGE");
            }
        });
    }

    // Caches view lookups by id
    public View findViewCached(int i) {
        // A stored null, for an id not in the layout, reads back as a miss, so findViewById is
        // retried on every call for that id.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return com.sp.tp.ys.R.layout.activity_pic_splicing;
    }
}
