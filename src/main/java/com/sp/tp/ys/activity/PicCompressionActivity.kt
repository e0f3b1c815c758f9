/*
 * Lets the user pick up to 100 images, choose one of three compression modes and an output format,
 * then writes a compressed copy of each picked image and closes. The picked list lives in
 * mediaAdapter, which is shared by the picker result, the per-item remove button and the
 * background compression loop. compressFormat is set by the format popup and read by that loop.
 * initData wires everything up, and the compress button validates input before calling
 * onSaveClicked. compress() runs only from the storage-permission grant callback, where it reads
 * the radio buttons, seek bars and text fields to choose between compressBySize and
 * compressByQuality.
 */
package com.sp.tp.ys.activity

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.sp.tp.ys.App
import com.sp.tp.ys.R
import com.sp.tp.ys.ViewIds
import com.sp.tp.ys.adapter.FormatAdapter
import com.sp.tp.ys.adapter.MediaInfoAdapter
import com.sp.tp.ys.base.BaseActivity
import com.sp.tp.ys.entity.PickerMediaParameter
import com.sp.tp.ys.util.FileUtils
import com.sp.tp.ys.util.ImageUtils
import com.sp.tp.ys.util.MediaUtils
import com.sp.tp.ys.util.PermissionUtils
import com.sp.tp.ys.view.PickerMediaContract

import com.qmuiteam.qmui.util.QMUIDisplayHelper

import kotlin.concurrent.thread

/**
 * Class-wide suppression covers the setText calls that build labels by concatenating strings, such
 * as the picked-count and percentage labels.
 */
@SuppressLint("SetTextI18n")
class PicCompressionActivity : BaseActivity() {

    /**
     * Bitmap encoder handed to ImageUtils, which the format popup sets to WEBP for the third entry
     * and JPEG otherwise. The file extension is taken separately from the tv_format label, so only
     * that popup keeps the two in step.
     */
    private var compressFormat = Bitmap.CompressFormat.JPEG //默认jpg
    /**
     * Holds the picked images; it is lateinit, so initPictureList must set it before any click
     * handler or compress() reads it.
     */
    private lateinit var mediaAdapter: MediaInfoAdapter


    /**
     * After the base behaviour, the MANAGE_EXTERNAL_STORAGE request is deferred to the top bar's
     * message queue, and compression starts from the onGranted callback.
     */
    override fun requestStoragePermission() {
        super.requestStoragePermission()
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).post {
            PermissionUtils.requestPermissions(
                this@PicCompressionActivity,
                object : PermissionUtils.PermissionCallback {
                    override fun onGranted() {
                        compress()
                    }
                },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * 压缩
     */
    private fun compress() {
        // The tip stays up until the UI-thread block at the end of the worker dismisses it.
        showPersistentTip("正在压缩...")
        // Encoding runs on a plain background thread, which also reads the widgets and
        // mediaAdapter.data; only the final UI work is posted back with runOnUiThread.
        thread {
            //开始压缩
            //判断压缩类型
            val rbType2 = findViewById<RadioButton>(ViewIds.rb_type2)
            // Resolution mode re-reads width and height for each item and parses them with
            // toFloat; the click handler in initData has already rejected values that
            // toFloatOrNull cannot parse.
            if (rbType2.isChecked) {//根据分辨率和格式
                for (item in mediaAdapter.data) {
                    val picPath = item.path
                    val width = findViewById<EditText>(ViewIds.et_width).text.toString().toFloat()
                    val height = findViewById<EditText>(ViewIds.et_height).text.toString().toFloat()
                    // The output name is picturesDir/<new file name>.<label text>, so choosing
                    // webp gives a .webp file; the extension comes from the label, while the
                    // encoder comes from compressFormat.
                    val targetPath = App.getInstance().picturesDir + "/" + FileUtils.createFileName() + "." + findViewById<TextView>(ViewIds.tv_format).text
                    //压缩格式和分辨率
                    ImageUtils.compressBySize(picPath, width, height, compressFormat, targetPath)
                    MediaUtils.scanFile(this@PicCompressionActivity, targetPath)
                }

            } else {//根据质量或比例
                // overallQuality stays 1f in quality mode and overallFormat stays 90 in proportion
                // mode, so each mode changes only one of the two numbers passed to
                // compressByQuality.
                var overallQuality = 1f

                var overallFormat = 90
                val qualityOrFormat = findViewById<RadioButton>(ViewIds.rb_type1)
                // If rb_type1 is not checked, proportion mode applies: progress 40 becomes (40 +
                // 10) / 100 = 0.5f, matching the 50% label.
                if (qualityOrFormat.isChecked) {
                    // This uses the same +10 offset as the tv_quality label, so progress 0 gives
                    // 10 and progress 80 gives 90.
                    overallFormat = findViewById<SeekBar>(ViewIds.sb_quality).progress + 10
                } else {
                    //与显示的比例保持一致
                    overallQuality = (findViewById<SeekBar>(ViewIds.sb_proportion).progress + 10).toFloat()/100
                }

                // Every picked image gets the same numbers and encoder, and each is written to its
                // own new file.
                for (item in mediaAdapter.data) {
                    val picPath = item.path
                    val targetPath = App.getInstance().picturesDir + "/" + FileUtils.createFileName() + "." + findViewById<TextView>(ViewIds.tv_format).text
                    ImageUtils.compressByQuality(
                        picPath,
                        overallQuality,
                        compressFormat,
                        overallFormat,
                        targetPath
                    )
                    MediaUtils.scanFile(this@PicCompressionActivity, targetPath)
                }

            }

            // Back on the main thread, this hides the tip, reports completion and closes the
            // screen.
            runOnUiThread {
                dismissTip()
                Toast.makeText(this, "压缩完成~", Toast.LENGTH_SHORT).show()
                finish()
            }
        }

    }

    /**
     * 绑定类型选择事件
     */
    private fun bindTypeListeners() {
        // Exactly one of the three option panels is shown for the checked mode; compress() reads
        // rb_type1 and rb_type2 directly, so the panels only affect what is visible.
        findViewById<RadioGroup>(ViewIds.rg_type).setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.rb_type1 -> {//按质量压缩
                    findViewById<ConstraintLayout>(ViewIds.cl_type1).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(ViewIds.cl_type2).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.cl_type3).visibility = View.GONE
                }
                R.id.rb_type2 -> {//按分辨率压缩
                    findViewById<ConstraintLayout>(ViewIds.cl_type1).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.cl_type2).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(ViewIds.cl_type3).visibility = View.GONE
                }
                R.id.rb_type3 -> {//按比例压缩
                    findViewById<ConstraintLayout>(ViewIds.cl_type1).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.cl_type2).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.cl_type3).visibility = View.VISIBLE
                }
            }
        }

        //监听质量变化
        findViewById<SeekBar>(ViewIds.sb_quality).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The label shows progress + 10, the same offset compress() applies, so a seek bar at
            // 0 reads 10.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(ViewIds.tv_quality).text =
                    (progress + 10).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        //监听比例变化
        findViewById<SeekBar>(ViewIds.sb_proportion).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The label shows progress + 10 as a percent, and compress() divides the same sum by
            // 100, so progress 15 shows 25% and scales by 0.25.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(ViewIds.tv_proportion).text = "${progress + 10}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
    }

    /**
     * 初始化图片选择列表
     */
    private fun initPictureList() {
        // Starts empty; only the picker result fills it.
        mediaAdapter = MediaInfoAdapter(mutableListOf())
        // Registers iv_item2 as the per-item child view whose click removes that image.
        mediaAdapter.addChildClickViewIds(R.id.iv_item2)
        mediaAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Removes the item from the adapter's own list, the same one compress() iterates,
                // and the count label is blanked when the last image goes.
                mediaAdapter.removeAt(position)
                findViewById<TextView>(ViewIds.tv_picker_size).text = if (mediaAdapter.itemCount > 0) "已选择${mediaAdapter.itemCount}张图片" else ""
            }

        })

        // Horizontal strip with change animations off; the cast assumes the item animator is a
        // SimpleItemAnimator, as RecyclerView's default one is.
        findViewById<RecyclerView>(ViewIds.recycler_picture).run {
            layoutManager = LinearLayoutManager(this@PicCompressionActivity, RecyclerView.HORIZONTAL, false)
            adapter = mediaAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        //选择图片
        val iPick = registerForActivityResult(PickerMediaContract()) { resutl ->
            if (resutl.isPicker) {
                // setList replaces the whole selection with the picker's result rather than
                // appending to it.
                mediaAdapter.setList(resutl.resultData)
                findViewById<TextView>(ViewIds.tv_picker_size).text = if (mediaAdapter.itemCount > 0) "已选择${mediaAdapter.itemCount}张图片" else ""
            }
        }
        // registerForActivityResult must be called before the activity is started, which is why
        // the launcher is registered during setup and this click only launches it with the current
        // selection and a cap of 100.
        findViewById<LinearLayout>(ViewIds.ll_picker).setOnClickListener {
            iPick.launch(
                PickerMediaParameter()
                    .picture()
                    .max(100)
                    .pickerData(mediaAdapter.data)
            )
        }
    }

    /**
     * 初始化图片格式popup
     */
    private fun initFormatPopup() {
        // Declared nullable before assignment so the item-click lambda can refer to the popup it
        // belongs to and dismiss it.
        var pop: QMUIPopup? = null
        // Entry order matters because compressFormat is chosen by position: index 2 (webp) gives
        // WEBP, and indexes 0 and 1 give JPEG.
        val adapter = FormatAdapter(this, listOf("jpg", "jpeg", "webp"))
        pop = QMUIPopups.listPopup(
            this,
            QMUIDisplayHelper.dpToPx(97),
            QMUIDisplayHelper.dpToPx(100),
            adapter,
            AdapterView.OnItemClickListener { parent, view, position, id ->
                findViewById<TextView>(ViewIds.tv_format).text = adapter.getItem(position)
                compressFormat = if (position == 2) {
                    Bitmap.CompressFormat.WEBP
                } else {
                    Bitmap.CompressFormat.JPEG
                }
                pop?.dismiss()
            }
        ) as QMUIPopup
        // Styling is applied once, and the same popup instance is reused for every show.
        pop.bgColor(Color.WHITE)
        pop.radius(QMUIDisplayHelper.dpToPx(8))
        pop.shadow(true)
        pop.offsetYIfTop(QMUIDisplayHelper.dpToPx(15))
        pop.offsetYIfBottom(QMUIDisplayHelper.dpToPx(15))
        pop.edgeProtection(QMUIDisplayHelper.dpToPx(16))

        //点击事件
        findViewById<LinearLayout>(ViewIds.ll_format).setOnClickListener {
            // Anchored to the format label that the selection writes back into.
            pop.show(findViewById<TextView>(ViewIds.tv_format))
        }

    }

    /**
     * The picture list and its result launcher are set up before the compress button that reads
     * mediaAdapter.
     */
    override fun initData() {
        //设置标题栏
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("图片压缩")
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton()
            .setOnClickListener {
                finish() //关闭当前页面
            }

        showBanner(findViewById(ViewIds.fl_banner))
        //加载图片选择列表
        initPictureList()

        bindTypeListeners()

        //加载格式选择
        initFormatPopup()

        //压缩事件
        findViewById<TextView>(ViewIds.tv_compress).setOnClickListener {
            // An empty selection only shows a warning. In resolution mode both fields must parse
            // as floats, so a blank field or "abc" gives null and stops here. The other modes use
            // seek bars, which always hold a value.
            if (mediaAdapter.itemCount > 0) {
                val rbType2 = findViewById<RadioButton>(ViewIds.rb_type2)
                if (rbType2.isChecked) {//按分辨率压缩
                    if (findViewById<EditText>(ViewIds.et_width).text.toString().toFloatOrNull() == null) {
                        showWarningTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "请输入压缩宽")
                        return@setOnClickListener
                    }
                    if (findViewById<EditText>(ViewIds.et_height).text.toString().toFloatOrNull() == null) {
                        showWarningTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "请输入压缩高")
                        return@setOnClickListener
                    }
                }
                // Hands off to the inherited onSaveClicked; compress() itself runs from the
                // permission callback above.
                onSaveClicked()
            } else {
                showWarningTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "请选择图片")
            }
        }
    }

    /**
     * The layout whose views this class looks up through ViewIds.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_pic_compression
    }

}
