/*
 * Plays a chosen video in a loop, lets the user pick a playback speed on a wheel, and saves a
 * re-timed copy with FFmpeg. The MediaModel from the intent supplies the source path; the video
 * player's prepare callback starts playback and the ProgressHandler loop that keeps the time label
 * and play icon current. The wheel sets the shared speed field and the estimated duration.
 * saveVideo runs only from the permission callback in requestStoragePermission, and reads that
 * speed to build the FFmpeg command.
 */
package com.sp.tp.ys.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.sp.tp.ys.App
import com.sp.tp.ys.R
import com.sp.tp.ys.ViewIds
import com.sp.tp.ys.base.BaseActivity
import com.sp.tp.ys.entity.MediaModel
import com.sp.tp.ys.util.FFmpegCommands
import com.sp.tp.ys.util.FileUtils
import com.sp.tp.ys.util.MediaUtils
import com.sp.tp.ys.util.PermissionUtils
import com.sp.tp.ys.view.WheelView
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

@SuppressLint("SetTextI18n")
class VidSpeedActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_vid_speed

    /**
     * Last playback position in milliseconds, written by ProgressHandler while playing and
     * restored in onResume.
     */
    private var position = 0

    private lateinit var videoPath: String

    private var ffmpegSubscriber: RxFFmpegSubscriber? = null

    /**
     * Formatted full duration, left as "00:00" until the player is prepared.
     */
    private var totalTime = "00:00"

    private val progressHandler = ProgressHandler()

    /**
     * Chosen speed multiplier; while it stays 1 the save button only shows a warning.
     */
    private var speed = 1f

    // Refreshes the play button and the elapsed time every 50 ms while the video plays.
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        /**
         * Each run sends message 0, so handleMessage and this runnable keep posting to each other
         * every 50 ms until playback stops.
         */
        private val updateRunnable = object : Runnable {
            override fun run() {
                scheduleUpdate()
            }
        }

        fun scheduleUpdate() {
            sendEmptyMessage(0)
        }

        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // When the video is not playing no further update is posted, which ends the refresh
            // loop until scheduleUpdate is called again.
            if (findViewById<VideoView>(ViewIds.video_view).isPlaying) {
                findViewById<QMUIAlphaImageButton>(ViewIds.play_button).setImageResource(R.mipmap.ic_vid_pause)
                position = findViewById<VideoView>(ViewIds.video_view).currentPosition
                findViewById<TextView>(ViewIds.tv_time).text =
                    MediaUtils.updateTime2(position.toLong()) + "/" + totalTime
                postDelayed(updateRunnable, 50)
            } else {
                findViewById<QMUIAlphaImageButton>(ViewIds.play_button).setImageResource(R.mipmap.ic_vid_play)
            }
        }
    }

    override fun initData() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("视频变速")
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addRightImageButton(
            R.mipmap.ic_top_save,
            R.id.top_bar_right_text
        ).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setOnClickListener {
                if (speed == 1f) {
                    showWarningTip(this@VidSpeedActivity.findViewById<QMUITopBarLayout>(ViewIds.top_bar), "没有变速，无需保存！")
                } else {
                    onSaveClicked()
                }
            }
        }

        // Without a MediaModel there is no path to play, so the screen closes before videoPath
        // would be read.
        val mediaModel = intent.getParcelableExtra<MediaModel>("MediaModel")
        if (mediaModel == null) {
            finish()
            return
        }

        videoPath = mediaModel.path

        showBanner(findViewById<FrameLayout>(ViewIds.ad_container))

        initVideoPlayer()

        initSpeedWheel()
    }

    private fun initVideoPlayer() {
        // Makes the duration setup and the first start run only on the first prepare callback,
        // even if the player reports being prepared again.
        var prepared = false
        findViewById<VideoView>(ViewIds.video_view).let {
            it.setVideoPath(videoPath)

            it.setOnPreparedListener { mp ->
                if (!prepared) {
                    totalTime = MediaUtils.updateTime2(mp.duration.toLong())
                    findViewById<TextView>(ViewIds.tv_time).text = "00:00/$totalTime"
                    findViewById<TextView>(ViewIds.tv_change_time).text = "预估调整后时长：$totalTime"

                    prepared = true

                    findViewById<VideoView>(ViewIds.video_view).start()
                    progressHandler.scheduleUpdate()
                }
            }

            // Restarts from the beginning for looped playback; pending updates are cleared first
            // so only one refresh loop runs afterwards.
            it.setOnCompletionListener {
                findViewById<VideoView>(ViewIds.video_view).seekTo(0)
                findViewById<VideoView>(ViewIds.video_view).start()
                progressHandler.removeCallbacksAndMessages(null)
                progressHandler.scheduleUpdate()
            }
        }

        findViewById<QMUIAlphaImageButton>(ViewIds.play_button).setOnClickListener {
            if (findViewById<VideoView>(ViewIds.video_view).isPlaying) {
                findViewById<VideoView>(ViewIds.video_view).pause()
            } else {
                findViewById<VideoView>(ViewIds.video_view).start()
                // The refresh loop stopped when playback paused, so it has to be started again
                // here.
                progressHandler.scheduleUpdate()
            }
        }
    }

    private fun initSpeedWheel() {
        findViewById<WheelView>(ViewIds.wheel_view_speed).setItems(listOf("1/4", "1/2", "1", "2", "4"))
        findViewById<WheelView>(ViewIds.wheel_view_speed).selectIndex(2)
        // This lambda's position is the wheel index and hides the position field, so selecting an
        // item never changes the saved playback position.
        findViewById<WheelView>(ViewIds.wheel_view_speed).setOnWheelItemSelectedListener { position ->
            speed = when (position) {
                0 -> 0.25f
                1 -> 0.5f
                3 -> 2f
                4 -> 4f
                else -> 1f
            }

            // Dividing the duration by the speed estimates the new length; a 60000 ms video at
            // speed 2 gives 30000 ms, and at 0.25 it gives 240000 ms.
            val realTime = findViewById<VideoView>(ViewIds.video_view).duration / speed

            findViewById<TextView>(ViewIds.tv_change_time).text =
                "预估调整后时长：${MediaUtils.updateTime2(realTime.toLong())}"
        }
    }

    private fun saveVideo() {
        showPersistentTip("保存中...")
        // The output goes to the app's movies folder under a generated name and keeps the source
        // file's suffix.
        val outputPath =
            App.getInstance().moviesDir + "/video_" + FileUtils.createFileName() + FileUtils.videoSuffix(videoPath)

        // Kept in a field so onDestroy can dispose it if the activity closes while FFmpeg is still
        // running.
        ffmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onCancel() {
                println("onCancel")
                dismissTip()
            }

            override fun onError(errorMsg: String?) {
                println("onError: $errorMsg")
                dismissTip()
                showWarningTip(
                    findViewById<QMUITopBarLayout>(ViewIds.top_bar),
                    "处理失败，请检查视频是否有误或已处理过！"
                )
                // Removes whatever partial output FFmpeg may have written before failing.
                FileUtils.deleteFile(outputPath)
            }

            override fun onFinish() {
                println("onFinish")
                dismissTip()
                // Scans the new file before the screen closes so other apps can list it.
                MediaUtils.scanFile(context, outputPath)
                Toast.makeText(
                    this@VidSpeedActivity,
                    "保存成功~",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("onProgress: $progress, $progressTime")
            }
        }

        // Builds the speed command from the current source path, output path and speed, then
        // streams its callbacks to the subscriber above.
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(FFmpegCommands.buildSpeedCommand(videoPath, outputPath, speed))
            .subscribe(ffmpegSubscriber!!)
    }

    override fun requestStoragePermission() {
        super.requestStoragePermission()
        // Posting to the top bar defers the request until the current UI work finishes; saving
        // starts only when the grant callback fires.
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).post {
            PermissionUtils.requestPermissions(
                this,
                object : PermissionUtils.PermissionCallback {
                    override fun onGranted() {
                        saveVideo()
                    }
                },
                "android.permission.MANAGE_EXTERNAL_STORAGE"
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops FFmpeg callbacks from reaching an activity that no longer exists.
        ffmpegSubscriber?.dispose()
    }

    override fun onPause() {
        super.onPause()
        if (findViewById<VideoView>(ViewIds.video_view).isPlaying) {
            // Pausing through the play button reuses its click handler instead of calling pause
            // directly.
            findViewById<QMUIAlphaImageButton>(ViewIds.play_button).performClick()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!findViewById<VideoView>(ViewIds.video_view).isPlaying) {
            // Restores the last recorded position without restarting playback; the user resumes
            // with the play button.
            findViewById<VideoView>(ViewIds.video_view).seekTo(position)
        }
    }
}
