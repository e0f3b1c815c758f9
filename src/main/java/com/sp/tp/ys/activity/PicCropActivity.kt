/*
 * Sets up an image-cropping screen: the MediaModel passed in the intent is decoded by Glide once
 * the frame is laid out, and crop_view is resized to keep the picture's aspect ratio inside
 * fl_crop. A five-column grid of ratio options changes whether crop_view locks its aspect ratio
 * and to what values. Saving goes through requestStoragePermission, which runs saveCroppedImage
 * only after the permission callback reports a grant. The cropped bitmap is written on a worker
 * thread, then the activity closes back on the UI thread.
 */
package com.sp.tp.ys.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.sp.tp.ys.R
import com.sp.tp.ys.adapter.CropAdapter
import com.sp.tp.ys.base.BaseActivity
import com.sp.tp.ys.entity.MediaModel
import com.sp.tp.ys.util.ImageUtils
import com.sp.tp.ys.util.PermissionUtils
import kotlinx.android.synthetic.main.activity_pic_crop.*
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlin.concurrent.thread

class PicCropActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_pic_crop

    override fun initData() {
        topBar.setTitle("图片裁剪")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightImageButton(R.mipmap.ic_top_save, R.id.top_bar_right_text).run {
            setScaleType(ImageView.ScaleType.CENTER_INSIDE)
            setOnClickListener { onSaveClicked() }
        }

        // When the "MediaModel" extra is absent, the activity is finished and initData returns at
        // once, so the crop view, option grid and banner are never set up.
        val image =
            intent.getParcelableExtra<MediaModel>("MediaModel") ?: finish().run { return }
        // Posting defers the work until fl_crop has been measured; run directly, its width and
        // height would still be zero and the computed crop size would be wrong.
        fl_crop.post {
            showPersistentTip("")
            Glide.with(this@PicCropActivity).asBitmap().load(image.path)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {}

                    override fun onResourceReady(
                        resource: Bitmap, transition: Transition<in Bitmap>?
                    ) {
                        dismissTip()
                        val ivCropLayoutParams = crop_view.layoutParams
                        val pictureW = resource.width
                        val pictureH = resource.height
                        val aspectRatio = pictureW.toFloat() / pictureH

                        // 32dp is taken off each dimension so the crop view never fills the frame
                        // edge to edge.
                        val layoutW = fl_crop.width - QMUIDisplayHelper.dpToPx(32)
                        val layoutH = fl_crop.height - QMUIDisplayHelper.dpToPx(32)

                        // The image is fitted to whichever side limits it. Example: a 4000x3000
                        // bitmap (ratio 1.33) in a 1000x1500 area (ratio 0.67) takes the full
                        // width, 1000, with height 1000/1.33 = 750. A 1000x2000 bitmap (ratio 0.5)
                        // instead takes the full height, 1500, with width 0.5*1500 = 750.
                        if (aspectRatio > layoutW.toFloat() / layoutH) {
                            ivCropLayoutParams.width = layoutW
                            ivCropLayoutParams.height = (layoutW.toFloat() / aspectRatio).toInt()
                        } else {
                            ivCropLayoutParams.width = (aspectRatio * layoutH).toInt()
                            ivCropLayoutParams.height = layoutH
                        }

                        crop_view.layoutParams = ivCropLayoutParams
                        crop_view.setImageBitmap(resource)
                    }
                })
        }

        val cropAdapter = CropAdapter().apply {
            setOnItemClickListener { _, _, position ->
                if (setSelectedPosition(position)) {
                    getItem(position).run {
                        crop_view.setFixedAspectRatio(fixAspectRatio)
                        // The X/Y ratio is applied only for fixed-ratio options; a free option
                        // just unlocks the ratio and keeps whatever values were set before.
                        if (fixAspectRatio) {
                            crop_view.setAspectRatio(aspectRatioX, aspectRatioY)
                        }
                    }
                }
            }
        }
        recycler_crop.run {
            layoutManager = GridLayoutManager(this@PicCropActivity, 5)
            adapter = cropAdapter
            // 禁止item刷新闪屏
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        showBanner(flAds)
    }

    /**
     * Posting onto topBar makes the permission request run after the base class handling and any
     * pending UI work; the crop is saved only in onGranted.
     */
    override fun requestStoragePermission() {
        super.requestStoragePermission()
        topBar.post {
            PermissionUtils.requestPermissions(this, object : PermissionUtils.PermissionCallback {
                override fun onGranted() = saveCroppedImage()
            }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        }
    }

    private fun saveCroppedImage() {
        showPersistentTip("保存中...")
        // crop_view.croppedImage is read and written to storage off the main thread, and only the
        // tip, toast and finish are posted back through runOnUiThread.
        thread {
            ImageUtils.saveBitmap(this, crop_view.croppedImage)
            runOnUiThread {
                dismissTip()
                Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

}
