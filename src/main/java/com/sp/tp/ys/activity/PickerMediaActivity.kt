/*
 * Lets the user pick images, videos or audio from device storage and returns the selection to the
 * caller. initData reads a PickerMediaParameter (type, min, max) and an optional preselected list,
 * builds the adapter, then requests storage permission. A grant triggers a MediaUtils load
 * matching the type, which appends items to the adapter and updates the empty or error view. A
 * denial shows a prompt that opens the system settings, and returning from there reloads once
 * access is granted. pickerMediaParameter and title must be set before the listeners and loaders
 * that read them run.
 */
package com.sp.tp.ys.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.sp.tp.ys.R
import com.sp.tp.ys.adapter.MediaPickerAdapter
import com.sp.tp.ys.base.BaseActivity
import com.sp.tp.ys.entity.MediaModel
import com.sp.tp.ys.entity.PickerMediaParameter
import com.sp.tp.ys.util.MediaUtils
import kotlinx.android.synthetic.main.activity_picker_media.*

class PickerMediaActivity : BaseActivity() {

    // Assigned in initData from the intent, or defaulted there, before anything reads it.
    private lateinit var pickerMediaParameter: PickerMediaParameter
    private lateinit var adapter: MediaPickerAdapter

    private lateinit var title: String

    override fun getLayoutId() = R.layout.activity_picker_media

    override fun initData() {
        topBar.addLeftBackImageButton()
            .setOnClickListener { finish() }
        topBar.addRightTextButton("确定", R.id.top_bar_right_text)
            .setOnClickListener { submitSelection() }

        pickerMediaParameter =
            intent.getParcelableExtra<PickerMediaParameter>("PickerMediaOptions") ?: PickerMediaParameter()


        // The same type mapping as checkAndLoadMedia (1 images, 2 videos, anything else audio), so
        // the title always names what is loaded.
        title = when (pickerMediaParameter.type) {
            1 -> "图片"
            2 -> "视频"
            else -> "音频"
        }

        topBar.setTitle("选择$title")

        val medias = intent.getParcelableArrayListExtra<MediaModel>("PickerMedia")
        // Preselected media are passed only when the list is non-null and non-empty; max caps how
        // many items the adapter lets the user select.
        adapter = if (medias.isNullOrEmpty()) {
            MediaPickerAdapter(ArrayList(), pickerMediaParameter.max)
        } else {
            MediaPickerAdapter(ArrayList(), pickerMediaParameter.max, medias)
        }

        adapter.setOnSelectLimitListener(object : MediaPickerAdapter.OnSelectLimitListener {
            override fun onSelectLimit() {
                // The measure word is 张 for images and 个 for the other types, e.g. max 9, type 1
                // gives "最多9张图片".
                showWarningTip(
                    topBar, "最多${pickerMediaParameter.max}${if (pickerMediaParameter.type == 1) "张" else "个"}$title"
                )
            }
        })
        recycler_picker_media.run {
            layoutManager = GridLayoutManager(this@PickerMediaActivity, 4)
            adapter = this@PickerMediaActivity.adapter
            // 禁止item刷新闪屏
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        XXPermissions.with(this).permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // A partial grant, with all false, is treated the same as a denial.
                    if (all) checkAndLoadMedia() else showPermissionDeniedView()
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    showPermissionDeniedView()
                }
            })

        showBanner(flAds)
    }

    // Handles the return from the settings page opened in showPermissionDeniedView; the loading
    // state is shown before the media query starts.
    override fun onSystemPermissionReturned() {
        super.onSystemPermissionReturned()
        if (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            slLoadError.show(true, "正在加载...", null, null, null)
            checkAndLoadMedia()
        }
    }

    private fun checkAndLoadMedia() {
        when (pickerMediaParameter.type) {
            1 -> pickImages()
            2 -> pickVideos()
            else -> pickAllMedia()
        }
    }

    // Despite the name, this branch loads audio files through MediaUtils.loadAudios.
    private fun pickAllMedia() {
        MediaUtils.loadAudios(
            this,
            object : MediaUtils.MediaPickerCallback {
                override fun onMediaSelected(medias: ArrayList<MediaModel>) {
                    adapter.addData(medias)
                    updateEmptyView()
                }
            }
        )
    }

    private fun pickImages() {
        MediaUtils.loadImages(
            this,
            object : MediaUtils.MediaPickerCallback {
                override fun onMediaSelected(medias: ArrayList<MediaModel>) {
                    adapter.addData(medias)
                    updateEmptyView()
                }
            }
        )
    }

    private fun pickVideos() {
        MediaUtils.loadVideos(
            this,
            object : MediaUtils.MediaPickerCallback {
                override fun onMediaSelected(medias: ArrayList<MediaModel>) {
                    adapter.addData(medias)
                    updateEmptyView()
                }
            }
        )
    }

    private fun submitSelection() {
        // The empty check runs before the minimum check. Example: min 3 with 2 images selected
        // shows "最少3张图片" and the activity stays open.
        if (adapter.selectedData.isEmpty()) {
            showWarningTip(topBar, "请选择$title")
            return
        }
        if (adapter.selectedData.size < pickerMediaParameter.min) {
            val mediaSize = if (pickerMediaParameter.type == 1) "张" else "个"
            showWarningTip(topBar, "最少${pickerMediaParameter.min}${mediaSize}$title")
            return
        }
        // The selection goes back with result code 1000 under the key "PickerMediaOptions", the
        // same key used for the incoming parameter, so the caller must read it from the result
        // intent.
        setResult(
            1000, Intent().apply { putExtra("PickerMediaOptions", adapter.selectedData) }
        )
        finish()
    }

    private fun updateEmptyView() {
        // With items present, the error layout is hidden and the list shown; otherwise a "暂无…"
        // message appears, and the list's visibility is left unchanged.
        if (adapter.itemCount > 0) {
            slLoadError.hide()
            recycler_picker_media.visibility = View.VISIBLE
        } else {
            slLoadError.show(false, "暂无$title", null, null, null)
        }
    }

    private fun showPermissionDeniedView() {
        slLoadError.show(
            false,
            "未授予访问存储权限，无法访问本地$title！",
            "",
            "去授权"
        ) {
            // Opens the system permission page; the result is handled in
            // onSystemPermissionReturned.
            XXPermissions.startPermissionActivity(this, Permission.MANAGE_EXTERNAL_STORAGE)
        }
    }
}
