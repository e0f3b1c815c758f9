/*
 * Lets the user rotate and flip one image, passed in the launching Intent as a MediaModel, and
 * then save the result. The slider's progress is the rotation in degrees; the left and right
 * buttons step it by 90, and two toggle buttons mirror the image. rotateMatrix is the one shared
 * transform. applyRotation rebuilds it from the slider and both flips on every slider change,
 * while applyFlipTransform rebuilds it from the flips alone and resets the slider. Each preview is
 * a new bitmap made from the untouched sourceBitmap, and saving applies the same matrix on a
 * background thread and then closes the screen.
 */
package com.sp.tp.ys.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.sp.tp.ys.R;
import com.sp.tp.ys.ViewIds;
import com.sp.tp.ys.base.BaseActivity;
import com.sp.tp.ys.entity.MediaModel;
import com.sp.tp.ys.util.ImageUtils;
import com.sp.tp.ys.util.PermissionUtils;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class PicRotateActivity extends BaseActivity {
    private HashMap _$_findViewCache;
    /**
     * Holds the current flip-and-rotate transform; the preview and the save both reuse it instead
     * of making a new one.
     */
    private final Matrix rotateMatrix = new Matrix();
    /**
     * The image as loaded from filePath; it is never transformed in place, so every preview starts
     * from it.
     */
    private Bitmap sourceBitmap;
    /**
     * Set in initData from the MediaModel; applyRotation uses it to reload sourceBitmap.
     */
    private String filePath;
    // Set while the save thread uses the source bitmap: onDestroy then leaves it to the thread
    private volatile boolean saving;

    // Applies the flip state of both buttons and resets the rotation slider
    private final void applyFlipTransform() {
        // qib_rotate_flip_v drives the X scale and qib_rotate_flip_h the Y scale, each -1 when
        // selected. setScale replaces the whole matrix, so any rotation is dropped; resetting the
        // slider to 0 below keeps the slider in step with the matrix.
        QMUIAlphaImageButton qib_rotate_flip_v = (QMUIAlphaImageButton) findCachedView(ViewIds.qib_rotate_flip_v);
        float scaleX = (float) (qib_rotate_flip_v.isSelected() ? -1 : 1);
        QMUIAlphaImageButton qib_rotate_flip_h = (QMUIAlphaImageButton) findCachedView(ViewIds.qib_rotate_flip_h);
        this.rotateMatrix.setScale(scaleX, qib_rotate_flip_h.isSelected() ? -1.0F : 1.0F);
        Bitmap sourceB = this.sourceBitmap;
        Intrinsics.checkNotNull(this.sourceBitmap);
        int width = sourceB.getWidth();
        Intrinsics.checkNotNull(this.sourceBitmap);
        // createBitmap with a non-identity matrix returns a new bitmap sized to the transformed
        // bounds and leaves sourceBitmap unchanged.
        Bitmap bitmap = Bitmap.createBitmap(sourceB, 0, 0, width, sourceB.getHeight(), this.rotateMatrix, false);
        ((ImageView) findCachedView(ViewIds.iv_rotate)).setImageBitmap(bitmap);
        SeekBar sb_rotate = (SeekBar) findCachedView(ViewIds.sb_rotate);
        sb_rotate.setProgress(0);
    }

    private final void applyRotation() {
        // Reload the source image if it is missing or was recycled
        if (this.sourceBitmap == null || sourceBitmap.isRecycled()) {
            String path = this.filePath;
            if (path == null) {
                // This call throws, so a missing path stops the reload with an exception instead
                // of loading from null.
                Intrinsics.throwUninitializedPropertyAccessException("mPath");
            }

            this.sourceBitmap = ImageUtils.loadBitmap(path);
        }

        // setRotate discards the previous matrix contents, so the result depends only on the
        // current slider value and flips, not on earlier moves.
        this.rotateMatrix.setRotate((float) ((SeekBar) findCachedView(ViewIds.sb_rotate)).getProgress());
        // Keeps the flips, applied before the rotation
        this.rotateMatrix.preScale(((QMUIAlphaImageButton) findCachedView(ViewIds.qib_rotate_flip_v)).isSelected() ? -1.0F : 1.0F,
                ((QMUIAlphaImageButton) findCachedView(ViewIds.qib_rotate_flip_h)).isSelected() ? -1.0F : 1.0F);

        // Example: slider at 90 with qib_rotate_flip_v selected gives scale(-1, 1) followed by
        // rotate(90), so the image is mirrored left to right and then turned. createBitmap places
        // the result in a bitmap of the rotated bounds, here with width and height swapped.
        Bitmap sourceB = this.sourceBitmap;
        Intrinsics.checkNotNull(this.sourceBitmap);
        int width = sourceB.getWidth();
        Intrinsics.checkNotNull(this.sourceBitmap);
        Bitmap bitmap = Bitmap.createBitmap(sourceB, 0, 0, width, sourceB.getHeight(), this.rotateMatrix, false);
        ((ImageView) findCachedView(ViewIds.iv_rotate)).setImageBitmap(bitmap);
    }

    /**
     * Runs on the UI thread: it shows a persistent tip and sets saving before the worker starts,
     * so onDestroy will not recycle sourceBitmap while the worker still reads it.
     */
    private final void saveImage() {
        showPersistentTip("保存中...");
        this.saving = true;
        // Wraps the save work as a Kotlin Function0 so it can be handed to ThreadsKt.thread, which
        // calls invoke on the new thread.
        final class SaveTask extends Lambda<Unit> implements Function0<Unit> {
            SaveTask() {
                super(0);
            }

            public final void save() {
                Bitmap sourceB = PicRotateActivity.this.sourceBitmap;
                Intrinsics.checkNotNull(PicRotateActivity.this.sourceBitmap);
                int width = sourceB.getWidth();
                Intrinsics.checkNotNull(PicRotateActivity.this.sourceBitmap);
                // Uses rotateMatrix as it stands when the worker runs, which matches the preview
                // last built by applyRotation or applyFlipTransform.
                final Bitmap bitmap = Bitmap.createBitmap(sourceB, 0, 0, width, sourceB.getHeight(), PicRotateActivity.this.rotateMatrix, false);
                ImageUtils.saveBitmap(PicRotateActivity.this, bitmap);
                // UI work must go back to the main thread. There saving is cleared before finish,
                // so the onDestroy that follows recycles sourceBitmap as usual.
                PicRotateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        PicRotateActivity.this.saving = false;
                        PicRotateActivity.this.dismissTip();

                        Toast toast = Toast.makeText(PicRotateActivity.this, "保存成功~", 0);
                        toast.show();
                        PicRotateActivity.this.finish();
                    }
                });
            }

            @Override
            public Unit invoke() {
                save();
                return Unit.INSTANCE;
            }
        }
        // Arguments: start at once, not a daemon, no class loader, no name, and priority -1, which
        // keeps the default.
        ThreadsKt.thread(true, false, null, null, -1, new SaveTask());
    }

    /**
     * Static accessor that reads the private sourceBitmap of the activity passed as $this.
     */
    public static final Bitmap getSourceBitmap(PicRotateActivity $this) {
        return $this.sourceBitmap;
    }

    public static final Matrix getRotateMatrix(PicRotateActivity $this) {
        return $this.rotateMatrix;
    }

    /**
     * Called by both flip buttons after they toggle their selected state.
     */
    public static final void onFlipChanged(PicRotateActivity $this) {
        $this.applyFlipTransform();
    }

    public static final void onRotationChanged(PicRotateActivity $this) {
        $this.applyRotation();
    }

    public static final void onSaveClick(PicRotateActivity $this) {
        $this.onSaveClicked();
    }

    public static final void onStoragePermissionGranted(PicRotateActivity $this) {
        $this.saveImage();
    }

    public static final void onSaveFinished(PicRotateActivity $this) {
        $this.dismissTip();
    }

    @Override
    protected void initData() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("图片旋转");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PicRotateActivity.this.finish();
            }
        });
        ImageButton saveBtn = ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addRightImageButton(R.mipmap.ic_top_save, R.id.top_bar_right_text);
        saveBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PicRotateActivity.this.onSaveClicked();
            }
        });
        // Without a MediaModel extra there is no image to edit, so the screen closes and none of
        // the controls below are wired.
        MediaModel model = (MediaModel) this.getIntent().getParcelableExtra("MediaModel");
        if (model == null) {
            this.finish();
        } else {
            String path = model.getPath();
            Intrinsics.checkNotNullExpressionValue(path, "model.path");
            this.filePath = path;

            // The unmodified image is shown first; transforms begin only once a control changes.
            this.sourceBitmap = ImageUtils.loadBitmap(filePath);
            ((ImageView) this.findCachedView(ViewIds.iv_rotate)).setImageBitmap(this.sourceBitmap);
            ((SeekBar) this.findCachedView(ViewIds.sb_rotate)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs on any slider change, whether dragged or set by code from the 90-degree
                    // buttons or applyFlipTransform, so each change rebuilds the preview.
                    PicRotateActivity.this.applyRotation();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Rotate 90 degrees counter-clockwise, wrapping below 0
            ((QMUIAlphaImageButton) this.findCachedView(ViewIds.qib_rotate_left)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    SeekBar sb_rotate = (SeekBar) PicRotateActivity.this.findCachedView(ViewIds.sb_rotate);
                    int progress = sb_rotate.getProgress() - 90;
                    // Example: progress 30 gives -60, wrapped to 300; progress 0 gives -90,
                    // wrapped to 270.
                    int i = progress < 0 ? progress + 360 : progress;

                    SeekBar sb_rotate2 = (SeekBar) PicRotateActivity.this.findCachedView(ViewIds.sb_rotate);
                    sb_rotate2.setProgress(i);
                }
            });

            // Rotate 90 degrees clockwise, wrapping above 360
            ((QMUIAlphaImageButton) this.findCachedView(ViewIds.qib_rotate_right)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    SeekBar sb_rotate = (SeekBar) PicRotateActivity.this.findCachedView(ViewIds.sb_rotate);
                    int progress = sb_rotate.getProgress() + 90;
                    // Example: 300 gives 390, wrapped to 30; 270 gives exactly 360, which is kept
                    // because only values above 360 wrap.
                    int i = progress > 360 ? progress - 360 : progress;

                    SeekBar sb_rotate2 = (SeekBar) PicRotateActivity.this.findCachedView(ViewIds.sb_rotate);
                    sb_rotate2.setProgress(i);
                }
            });

            ((QMUIAlphaImageButton) this.findCachedView(ViewIds.qib_rotate_flip_h)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    QMUIAlphaImageButton qib_rotate_flip_h = (QMUIAlphaImageButton) PicRotateActivity.this.findCachedView(ViewIds.qib_rotate_flip_h);
                    QMUIAlphaImageButton qib_rotate_flip_h2 = (QMUIAlphaImageButton) PicRotateActivity.this.findCachedView(ViewIds.qib_rotate_flip_h);
                    // The button's selected state is the only record of the flip; onFlipChanged
                    // rebuilds the matrix from it.
                    qib_rotate_flip_h.setSelected(!qib_rotate_flip_h2.isSelected());

                    PicRotateActivity.onFlipChanged(PicRotateActivity.this);
                }
            });

            ((QMUIAlphaImageButton) this.findCachedView(ViewIds.qib_rotate_flip_v)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    QMUIAlphaImageButton qib_rotate_flip_v = (QMUIAlphaImageButton) PicRotateActivity.this.findCachedView(ViewIds.qib_rotate_flip_v);
                    QMUIAlphaImageButton qib_rotate_flip_v2 = (QMUIAlphaImageButton) PicRotateActivity.this.findCachedView(ViewIds.qib_rotate_flip_v);
                    qib_rotate_flip_v.setSelected(!qib_rotate_flip_v2.isSelected());

                    PicRotateActivity.onFlipChanged(PicRotateActivity.this);
                }
            });

            // The banner appears only when a MediaModel was present, since this line sits in that
            // branch.
            this.showBanner((FrameLayout) this.findCachedView(ViewIds.fl_banner));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pic_rotate;
    }

    @Override
    protected void requestStoragePermission() {
        // The request is posted to the top bar so it runs later on the main thread, after the
        // current call returns; the grant callback then starts saveImage.
        super.requestStoragePermission();
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).post(new Runnable() {
            @Override
            public final void run() {
                PermissionUtils.requestPermissions(PicRotateActivity.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public final void onGranted() {
                        PicRotateActivity.this.saveImage();
                    }
                }, "android.permission.MANAGE_EXTERNAL_STORAGE");
            }
        });
    }

    /**
     * Same per-id caching as in MineActivity: the first lookup goes to findViewById and later
     * calls read _$_findViewCache, with a null result looked up again next time.
     */
    public View findCachedView(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }

        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            _$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The worker still reads sourceBitmap while saving is set, so recycling is skipped here.
        if (saving) {
            return;
        }
        if (sourceBitmap != null) {
            // recycle frees the pixel memory at once; setting the field to null afterwards means
            // no later code reaches a recycled bitmap through it.
            sourceBitmap.recycle();
        }

        sourceBitmap = null;
    }
}
