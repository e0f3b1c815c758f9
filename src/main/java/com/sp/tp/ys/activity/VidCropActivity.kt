package com.sp.tp.ys.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.edmodo.cropper.cropwindow.edge.Edge
import com.sp.tp.ys.App
import com.sp.tp.ys.R
import com.sp.tp.ys.adapter.CropAdapter
import com.sp.tp.ys.base.BaseActivity
import com.sp.tp.ys.entity.CropModel
import com.sp.tp.ys.entity.MediaModel
import com.sp.tp.ys.util.FFmpegCommands
import com.sp.tp.ys.util.FileUtils
import com.sp.tp.ys.util.MediaUtils
import com.sp.tp.ys.util.PermissionUtils
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlinx.android.synthetic.main.activity_vid_crop.*

@SuppressLint("SetTextI18n")
class VidCropActivity : BaseActivity() {
    // Assigned in initData from the incoming MediaModel before setupVideo runs; setupVideo and
    // saveCrop both read it, so it must be set first.
    private lateinit var mPath: String
    // Formatted once, on the first prepare, by MediaUtils.updateTime2 and reused as the right-hand
    // half of every "elapsed/total" label.
    private var duration = "00:00"
    // Last position sampled by the ticking handler while playing; onResume seeks back to it.
    private var currentPosition = 0
    // Filled in onPrepared; saveCrop scales the crop window by these, so they stay 0 until the
    // player has prepared.
    private var videoWidth = 0
    private var videoHeight = 0

    // Kept in a field so onDestroy can dispose a crop that is still running.
    private var subscriber: RxFFmpegSubscriber? = null

    // Refreshes the play button and the elapsed time while the video is playing
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        // Re-posting this runnable sends another message 0, so handleMessage keeps calling itself
        // every 50 ms.
        private val task = Runnable {
            startTicking()
        }

        fun startTicking() {
            sendEmptyMessage(0)
        }

        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The loop ends itself: once playback stops, nothing is re-posted, so every restart of
            // playback must call startTicking again.
            if (video_view.isPlaying) {
                playButton.setImageResource(R.mipmap.ic_vid_pause)
                currentPosition = video_view.currentPosition
                tv_time.text =
                    MediaUtils.updateTime2(currentPosition.toLong()) + "/" + duration
                postDelayed(task, 50)
            } else {
                playButton.setImageResource(R.mipmap.ic_vid_play)
            }
        }
    }

    private fun setupCropAdapter() {
        val adapter = CropAdapter()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                baseAdapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                // The crop view is updated only when setSelectedPosition returns true.
                if (adapter.setSelectedPosition(i)) {
                    val model = adapter.getItem(i) as CropModel
                    // With a fixed ratio turned off the window is free-form, so the ratio values
                    // are applied only when it is fixed.
                    crop_view.setFixedAspectRatio(model.fixAspectRatio)
                    if (model.fixAspectRatio) {
                        crop_view.setAspectRatio(model.aspectRatioX, model.aspectRatioY)
                    }
                }
            }
        })
        recycler_crop.layoutManager = GridLayoutManager(this, 5)
        recycler_crop.adapter = adapter
        (recycler_crop.itemAnimator as SimpleItemAnimator)
            .setSupportsChangeAnimations(false)
    }

    private fun setupVideo() {
        video_view.setVideoPath(mPath)
        // Captured by the listener, so the sizing, autoplay and ticking below run on the first
        // onPrepared call only and not on any later one.
        var isFirstLoad = true
        video_view.setOnPreparedListener(object : android.media.MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: android.media.MediaPlayer) {
                if (isFirstLoad) {
                    duration = MediaUtils.updateTime2(mp.duration.toLong())
                    tv_time.text = "00:00/$duration"
                    isFirstLoad = false
                    video_view.start()
                    progressHandler.startTicking()
                    videoWidth = mp.videoWidth
                    videoHeight = mp.videoHeight
                    // Fit the crop view to the video's aspect ratio
                    val layoutParams = crop_view.layoutParams
                    // Letterboxes the video into the view, e.g. a 1920x1080 video (rate 1.778) in
                    // a 1000x1000 view (cRate 1.0) gives 1000x562, while 1080x1920 (rate 0.5625)
                    // gives 562x1000.
                    val rate = videoWidth.toFloat() / videoHeight
                    val cRate = crop_view.width.toFloat() / crop_view.height
                    if (rate > cRate) {
                        layoutParams.width = crop_view.width
                        layoutParams.height = (layoutParams.width / rate).toInt()
                    } else {
                        layoutParams.height = crop_view.height
                        layoutParams.width = (layoutParams.height * rate).toInt()
                    }
                    crop_view.layoutParams = layoutParams
                    // Gives the crop view a blank ARGB_8888 image of exactly the fitted size, so
                    // its window is laid over the same area the video fills.
                    crop_view.setImageBitmap(
                        Bitmap.createBitmap(
                            layoutParams.width,
                            layoutParams.height,
                            Bitmap.Config.ARGB_8888
                        )
                    )
                }
            }
        })
        video_view.setOnCompletionListener(object : android.media.MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: android.media.MediaPlayer?) {
                // Loops playback; pending ticks are cleared before starting again so only one
                // ticking chain is left running.
                video_view.seekTo(0)
                video_view.start()
                progressHandler.removeCallbacksAndMessages(null)
                progressHandler.startTicking()
            }
        })
        playButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Pausing needs no handler call: the next tick sees the paused player and switches
                // the icon to play.
                if (video_view.isPlaying) {
                    video_view.pause()
                } else {
                    video_view.start()
                    progressHandler.startTicking()
                }
            }
        })

    }

    private fun saveCrop() {
        showPersistentTip("保存中...")

        // Map the crop window edges from view coordinates to video pixels
        val x = (Edge.LEFT.coordinate * videoWidth) / crop_view.width
        val y = (Edge.TOP.coordinate * videoHeight) / crop_view.height
        val x1 = (Edge.RIGHT.coordinate * videoWidth) / crop_view.width
        // Width and height come from the scaled opposite edges, so they are in video pixels, the
        // same units as x and y.
        val cropWidth = x1 - x
        val y1 = (Edge.BOTTOM.coordinate * videoHeight) / crop_view.height
        val cropHeight = y1 - y
        // The output keeps the source file's extension and gets a new name in the app's movies
        // directory.
        val suffix = FileUtils.videoSuffix(mPath)
        val outputPath =
            App.getInstance().moviesDir + "/video_" + FileUtils.createFileName() + suffix
        // onError deletes the partly written output, and onFinish scans the new file into media
        // storage, then closes the screen.
        subscriber = object : RxFFmpegSubscriber() {
            override fun onCancel() {
                println("onCancel")
                dismissTip()
            }

            // Every callback that ends the job, whether cancel, error or finish, dismisses the
            // persistent "saving" tip shown at the start.
            override fun onError(message: String) {
                println("onError: $message")
                dismissTip()
                showWarningTip(topBar, "处理失败，请检查视频是否有误或已处理过！")
                FileUtils.deleteFile(outputPath)
            }

            override fun onFinish() {
                println("onFinish")
                dismissTip()
                MediaUtils.scanFile(context, outputPath)
                Toast.makeText(this@VidCropActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("onProgress: $progress, $progressTime")
            }
        }

        // FFmpegCommands.cropVideo builds the command from the crop size and top-left offset
        // computed above; the subscriber receives its callbacks.
        RxFFmpegInvoke.getInstance().runCommandRxJava(
            FFmpegCommands.cropVideo(
                mPath,
                outputPath,
                cropWidth,
                cropHeight,
                x,
                y
            )
        )
            .subscribe(subscriber!!)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vid_crop
    }

    override fun initData() {
        topBar.setTitle("尺寸裁剪")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // saveCrop itself is reached through the granted callback in requestStoragePermission
        // below.
        val rightImageButton = topBar.addRightImageButton(R.mipmap.ic_top_save, R.id.top_bar_right_text)
        rightImageButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
        rightImageButton.setOnClickListener { onSaveClicked() }


        // Without a MediaModel the screen closes before any setup, so the lateinit mPath is never
        // read.
        val model = intent.getParcelableExtra<MediaModel>("MediaModel")
        if (model == null) {
            finish()
            return
        }
        mPath = model.path
        showBanner(container)
        // setupVideo must come after mPath is assigned.
        setupVideo()
        setupCropAdapter()
    }

    override fun requestStoragePermission() {
        super.requestStoragePermission()
        // Posting to topBar queues the permission request on its message queue instead of running
        // it at once.
        topBar.post {
            PermissionUtils.requestPermissions(this@VidCropActivity, object : PermissionUtils.PermissionCallback {
                override fun onGranted() {
                    saveCrop()
                }
            }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the FFmpeg callbacks from reaching this destroyed activity.
        subscriber?.dispose()
    }

    override fun onPause() {
        super.onPause()
        if (video_view.isPlaying) {
            // Reuses the play button's own handler to pause, so the icon and ticking follow the
            // same path as a tap.
            playButton.performClick()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!video_view.isPlaying) {
            // Only restores the last sampled position; playback stays paused until the user taps
            // play.
            video_view.seekTo(currentPosition)
        }
    }
}
