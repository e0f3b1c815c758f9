/*
 * Lets the user pick a time range of a video and save that range as a new file through FFmpeg.
 * initData reads the source path, then wires the player and the range bar. The range bar works in
 * milliseconds and records the chosen start and end in seconds. A main-thread handler refreshes
 * the play time and button icon while the video plays. Saving runs after storage permission is
 * granted and writes the cut clip to the movies directory.
 */
package com.sp.tp.ys.activity

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.sp.tp.ys.App
import com.sp.tp.ys.R
import com.sp.tp.ys.base.BaseActivity
import com.sp.tp.ys.entity.MediaModel
import com.sp.tp.ys.util.FFmpegCommands
import com.sp.tp.ys.util.FileUtils
import com.sp.tp.ys.util.MediaUtils
import com.sp.tp.ys.util.PermissionUtils

import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import kotlinx.android.synthetic.main.activity_vid_cut.*

@SuppressLint("SetTextI18n")
class VidCutActivity : BaseActivity() {
    // Last playback position in milliseconds, updated on every tick; onResume seeks back to it.
    private var position = 0

    // Set in initData only when a MediaModel extra is present; otherwise the activity finishes
    // before any code reads it.
    private lateinit var mPath: String

    private var subscriber: RxFFmpegSubscriber? = null
    // Start and end of the chosen range in seconds, converted from the range bar's millisecond
    // values.
    private var startTime = 0F
    private var endTime = 0F

    private var durationText = "00:00"

    private val playbackHandler = PlaybackHandler()

    private fun setupRangeSeekBar() {
        sb_range_time.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onStartTrackingTouch(view: RangeSeekBar?, isMin: Boolean) {}

            override fun onStopTrackingTouch(view: RangeSeekBar?, isMin: Boolean) {}

            override fun onRangeChanged(view: RangeSeekBar?, min: Float, max: Float, fromUser: Boolean) {
                sb_range_time.leftSeekBar.setIndicatorText(
                    MediaUtils.updateTime2(
                        min.toLong()
                    )
                )
                sb_range_time.rightSeekBar.setIndicatorText(
                    MediaUtils.updateTime2(
                        max.toLong()
                    )
                )
                // The bar's range is the video duration in milliseconds, so dividing by 1000 gives
                // seconds: min 2500 and max 10000 give startTime 2.5 and endTime 10.0.
                startTime = min / 1000
                endTime = max / 1000
                tv_change_time.text =
                    MediaUtils.formatChangeText("预估调整后时长：", max.toLong(), min.toLong())
            }
        })
    }

    // Runs on the main looper so it can touch views, and drives a 50 ms refresh loop while the
    // video plays.
    private inner class PlaybackHandler : Handler(Looper.getMainLooper()) {
        private val tickRunnable = Runnable { sendTick() }
        fun sendTick() {
            sendEmptyMessage(0)
        }

        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Each tick reposts itself only while playing, so the loop ends by itself on pause and
            // leaves the play icon showing.
            if (video_view.isPlaying) {
                playButton.setImageResource(R.mipmap.ic_vid_pause)

                position = video_view.currentPosition
                tv_time.text =
                    MediaUtils.updateTime2(position.toLong()) + "/" + durationText
                postDelayed(tickRunnable, 50)
            } else {
                playButton.setImageResource(R.mipmap.ic_vid_play)
            }
        }
    }

    /**
     * 播放相关
     */
    private fun setupVideoPlayer() {
        video_view.setVideoPath(mPath)
        video_view.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override
            fun onPrepared(player: MediaPlayer) {
                // The prepared flag lives in this listener object, so the range setup, auto-start
                // and first tick happen on the first prepare only.
                if (!prepared) {
                    durationText = MediaUtils.updateTime2(player.duration.toLong())
                    tv_time.text = "00:00/" + durationText
                    tv_change_time.text = "预估调整后时长：" + durationText

                    // The range spans 0 to the duration in milliseconds, with a 1000 ms minimum
                    // gap between the two thumbs.
                    sb_range_time.setRange(
                        0F, player.duration.toFloat(), 1000F
                    )
                    // Selects the whole video at the start, so the initial range covers the full
                    // duration.
                    sb_range_time.setProgress(0F, player.duration.toFloat())

                    prepared = true
                    video_view.start()
                    playbackHandler.sendTick()
                }
            }

            var prepared = false
        })
        video_view.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(player: MediaPlayer) {
                // Loops playback from the start.
                video_view.seekTo(0)
                video_view.start()
                // Pending ticks are cleared first so the restarted loop does not run next to a
                // leftover one.
                playbackHandler.removeCallbacksAndMessages(null)
                playbackHandler.sendTick()
            }
        })
        playButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (video_view.isPlaying) {
                    // Only pauses here; the next tick sees isPlaying false and switches the icon.
                    video_view.pause()
                } else {
                    video_view.start()
                    playbackHandler.sendTick()
                }
            }
        })
    }

    private fun saveVideo() {
        showPersistentTip("保存中...")
        // Output goes to the app's movies directory under a generated name and keeps the source
        // file's suffix.
        val s = "${App.getInstance().moviesDir}/video_${FileUtils.createFileName()}" +
            FileUtils.videoSuffix(mPath)
        subscriber = object : RxFFmpegSubscriber() {
            override fun onError(message: String) {
                println("onError: $message")
                dismissTip()
                showWarningTip(topBar, "处理失败，请检查视频是否有误或已处理过！")
                // Removes any partly written output so a failed cut leaves no file.
                FileUtils.deleteFile(s)
            }

            override fun onFinish() {
                println("onFinish")
                dismissTip()
                // Scans the new file so it shows up in media listings before the activity closes.
                MediaUtils.scanFile(context, s)
                val toast = Toast.makeText(this@VidCutActivity, "保存成功~", Toast.LENGTH_SHORT)
                toast.show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("onProgress: $progress, $progressTime")
            }

            override fun onCancel() {
                println("onCancel")
                dismissTip()
            }
        }
        // The cut gets the start in seconds and a length, not an end time: with start 2.5 and end
        // 10.0 it gets "2.5" and "7.5".
        RxFFmpegInvoke.getInstance().runCommandRxJava(
            FFmpegCommands.buildCutCommand(
                mPath,
                s,
                startTime.toString(),
                (endTime - startTime).toString()
            )
        ).subscribe(subscriber!!)
    }

    override fun initData() {
        topBar.setTitle("时长裁剪")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.addRightImageButton(
            R.mipmap.ic_top_save, R.id.top_bar_right_text
        ).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setOnClickListener {
                onSaveClicked()
            }
        }
        val model = intent.getParcelableExtra<MediaModel>("MediaModel")
        if (model == null) {
            finish()
            return
        }
        mPath = model.path

        showBanner(frameLayout)

        setupVideoPlayer()
        setupRangeSeekBar()
    }

    override fun requestStoragePermission() {
        super.requestStoragePermission()
        // Posting to topBar defers the permission request until the current UI work on the main
        // thread has finished.
        topBar.post {
            PermissionUtils.requestPermissions(this, object : PermissionUtils.PermissionCallback {
                override fun onGranted() {
                    saveVideo()
                }
            }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vid_cut;
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops FFmpeg callbacks from reaching views and tips after the activity is
        // gone.
        subscriber?.dispose()
    }

    override fun onPause() {
        super.onPause()
        if (video_view.isPlaying) {
            // Pauses through the click listener, so the same pause path runs as for a user tap.
            playButton.performClick()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!video_view.isPlaying) {
            video_view.seekTo(position)
        }
    }
}
