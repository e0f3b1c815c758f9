/*
 * Takes a list of videos from the launching intent, shows them as swipeable previews that can be
 * played inline, and re-encodes them with FFmpeg. The quality seek bar sets the output scale, and
 * the radio group sets what fraction of each source bitrate to keep. Once storage permission is
 * granted, startCompression runs the videos strictly one after another: each FFmpeg callback calls
 * onCompressSucceeded or onCompressFailed, which counts the result and starts the next video. When
 * every video has a result, a dialog shows the counts and closes the screen. Views are looked up
 * through an id-keyed cache, findCachedView.
 */
package com.sp.tp.ys.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.sp.tp.ys.App;
import com.sp.tp.ys.R;
import com.sp.tp.ys.ViewIds;
import com.sp.tp.ys.base.BaseActivity;
import com.sp.tp.ys.entity.MediaModel;
import com.sp.tp.ys.entity.RxFFmpegMediaInfo;
import com.sp.tp.ys.util.FileUtils;
import com.sp.tp.ys.util.MediaUtils;
import com.sp.tp.ys.util.PermissionUtils;
import com.sp.tp.ys.view.MyPageTransformer;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("SetTextI18n")
public final class VidCompressionActivity extends BaseActivity {
    /**
     * Filled from the intent in initData before any paging or compression. It is read by the pager
     * adapter and, by index, by the compression chain.
     */
    private final ArrayList<MediaModel> videos = new ArrayList<>();
    /**
     * Multiplier applied to the source bitrate. The 0.60 default equals the value of the middle
     * radio option, so it applies when the user never touches the group.
     */
    private float compressRatio = 0.60f;
    /**
     * Position in videos of the item currently being encoded. It is advanced only by the success
     * and failure handlers.
     */
    private int compressIndex;
    /**
     * Counters whose sum is compared with videos.size() to decide when the batch is finished.
     */
    private int successCount;
    private int failCount;
    /**
     * Subscriber of the most recent FFmpeg run, kept so onDestroy can dispose it.
     */
    private RxFFmpegSubscriber subscriber;

    /**
     * Runs the superclass request first. The permission request is then posted to the top bar's
     * queue so it runs after pending UI work, and compression starts only from the granted
     * callback.
     */
    @Override
    protected void requestStoragePermission() {
        super.requestStoragePermission();
        ((QMUITopBarLayout) findCachedView(ViewIds.top_bar)).post(new Runnable() {
            @Override
            public void run() {
                PermissionUtils.requestPermissions(VidCompressionActivity.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startCompression();
                    }
                }, "android.permission.MANAGE_EXTERNAL_STORAGE");
            }
        });
    }

    /**
     * The tip shown here stays up for the whole batch until showResultDialog dismisses it.
     * Resetting the index to 0 makes each batch start from the first video.
     */
    private void startCompression() {
        showPersistentTip("压缩中...");
        compressIndex = 0;
        compressCurrent();
    }

    /**
     * Builds and runs one FFmpeg command for videos[compressIndex]. Scale is seek bar progress
     * plus 10, as a fraction: progress 50 gives 0.6. In the scale filter a 1920x1080 source
     * becomes trunc(1920*0.6/2)*2 = 1152 by trunc(1080*0.6/2)*2 = 648, and halving, truncating and
     * doubling always yields even dimensions.
     */
    private void compressCurrent() {
        final float scale = (((SeekBar) findCachedView(ViewIds.sb_quality)).getProgress() + 10) / 100f;
        String videoPath = videos.get(compressIndex).getPath();
        RxFFmpegMediaInfo mediaInfo = new RxFFmpegMediaInfo(videoPath);
        mediaInfo.print();
        // A freshly generated name in the app's movies directory, so outputs never overwrite their
        // sources.
        final String outputPath = App.getInstance().getMoviesDir() + "/"
                + FileUtils.createFileName() + ".mp4";
        RxFFmpegCommandList cmds = new RxFFmpegCommandList();
        cmds.append("-i");
        cmds.append(videos.get(compressIndex).getPath());
        cmds.append("-vf");
        cmds.append("scale=trunc(iw*" + scale + "/2)*2:trunc(ih*" + scale + "/2)*2");
        cmds.append("-b:v");
        // The bitrate argument is the float product followed by " k"; a bitrate of 2000 with ratio
        // 0.6 gives the text "1200.0 k".
        cmds.append(mediaInfo.getBitRate() * compressRatio + " k");
        cmds.append(outputPath);
        // If building or subscribing throws synchronously, the video is counted as failed, so the
        // chain still advances instead of stalling.
        try {
            subscriber = new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {
                    System.out.println("onFinish");
                    onCompressSucceeded(outputPath);
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    System.out.println("onProgress: " + progress + ", " + progressTime);
                }

                // A cancel neither counts the video nor starts the next one.
                @Override
                public void onCancel() {
                    System.out.println("onCancel");
                }

                @Override
                public void onError(String message) {
                    System.out.println("onError: " + message);
                    onCompressFailed(outputPath);
                }
            };
            RxFFmpegInvoke.getInstance().runCommandRxJava(cmds.build())
                    .subscribe(subscriber);
        } catch (Exception e) {
            e.printStackTrace();
            onCompressFailed(outputPath);
        }
    }

    /**
     * Scans the new file so the media library can see it. With 3 videos, the first two results
     * each move on to the next index; the third makes the sum equal 3 and shows the dialog.
     */
    private void onCompressSucceeded(String path) {
        MediaUtils.scanFile(context, path);
        successCount++;
        if ((successCount + failCount) == videos.size()) {
            showResultDialog();
        } else {
            compressIndex++;
            // Guards against reading past the end of videos when the counters and the index
            // disagree.
            if (compressIndex < videos.size()) {
                compressCurrent();
            }
        }
    }

    /**
     * Removes whatever partial output FFmpeg left, then follows the same counting and advancing
     * rule as the success path.
     */
    private void onCompressFailed(String path) {
        MediaUtils.deleteFile(this, path);
        failCount++;
        if ((successCount + failCount) == videos.size()) {
            showResultDialog();
        } else {
            compressIndex++;
            if (compressIndex < videos.size()) {
                compressCurrent();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch, so its only button is the
     * exit, and that button finishes the activity.
     */
    private void showResultDialog() {
        dismissTip();
        new QMUIDialog.MessageDialogBuilder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage("压缩结束，" + successCount + "个压缩成功，" + failCount + "压缩失败!")
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * Sets up the top bar first, so the back button exists even when the activity finishes right
     * away because the intent carried no videos.
     */
    @Override
    protected void initData() {
        QMUITopBarLayout topBar = (QMUITopBarLayout) findCachedView(ViewIds.top_bar);
        topBar.setTitle("视频压缩");
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton iv = topBar.addRightImageButton(R.mipmap.ic_top_save,
                R.id.top_bar_right_text);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
        // A missing or empty "MediaModel" extra ends the screen before the pager or controls are
        // bound.
        ArrayList<MediaModel> medias
                = getIntent().getParcelableArrayListExtra("MediaModel");
        if (medias == null || medias.isEmpty()) {
            finish();
            return;
        }
        videos.clear();
        videos.addAll(medias);
        hideLoading((FrameLayout) findCachedView(ViewIds.fl_loading));
        VideoPagerAdapter adapter = new VideoPagerAdapter();
        ViewPager vp_video = (ViewPager) findCachedView(ViewIds.vp_video);
        vp_video.setAdapter(adapter);
        // Keeps up to two pages on each side alive, so their listeners and any playback survive
        // short swipes.
        vp_video.setOffscreenPageLimit(2);
        vp_video.setPageMargin(10);
        vp_video.setPageTransformer(true, new MyPageTransformer());
        vp_video.addOnPageChangeListener(new PageChangeListener(adapter));
        ((TextView) findCachedView(ViewIds.tv_picker_size)).setText("已选择" + medias.size() + "个视频");
        ((SeekBar) findCachedView(ViewIds.sb_quality)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((TextView) findCachedView(ViewIds.tv_quality)).setText("压缩比例：" + (progress + 10) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ((RadioGroup) findCachedView(ViewIds.rg_quality)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checked ids other than the three listed leave compressRatio unchanged.
                switch (checkedId) {
                    case R.id.rb_quality1:
                        compressRatio = 0.3f;
                        break;
                    case R.id.rb_quality2:
                        compressRatio = 0.6f;
                        break;
                    case R.id.rb_quality3:
                        compressRatio = 0.9f;
                        break;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vid_compression;
    }

    /**
     * Disposing stops further callbacks from a run that is still in progress, so no result
     * handling or dialog follows after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriber != null) {
            subscriber.dispose();
        }
    }

    /**
     * One page per video. A page first shows a Glide thumbnail, and the play button swaps in a
     * VideoView. currentView holds the page whose video started playing; it is cleared when
     * playback ends or is tapped off, and onPageSelected uses it.
     */
    final class VideoPagerAdapter extends PagerAdapter {
        private View currentView;

        @Override
        public int getCount() {
            return videos.size();
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent, then attached by hand below, as PagerAdapter requires.
            final View view = LayoutInflater.from(context).inflate(R.layout.item_video, null);
            Glide.with(context).load(videos.get(position).getPath())
                    .into((ImageView) view.findViewById(ViewIds.image_view));
            ((VideoView) view.findViewById(ViewIds.video_view)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Fires after setVideoPath finishes preparing. Tagging the view with its position
                // lets onPageSelected tell whether the playing page is still the selected one.
                @Override
                public void onPrepared(MediaPlayer mp) {
                    ((ProgressBar) view.findViewById(ViewIds.progress_bar)).setVisibility(View.GONE);
                    ((ImageView) view.findViewById(ViewIds.image_view)).setVisibility(View.GONE);
                    ((VideoView) view.findViewById(ViewIds.video_view)).start();
                    view.setTag(position);
                    currentView = view;
                }
            });
            ((VideoView) view.findViewById(ViewIds.video_view)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // Restores the thumbnail and play button once the video reaches its end.
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ((QMUIAlphaImageButton) view.findViewById(ViewIds.qib_media_controller)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(ViewIds.image_view)).setVisibility(View.VISIBLE);
                    ((VideoView) view.findViewById(ViewIds.video_view)).setVisibility(View.GONE);
                    currentView = null;
                }
            });
            ((QMUIAlphaImageButton) view.findViewById(ViewIds.qib_media_controller)).setOnClickListener(new View.OnClickListener() {
                // Setting the path starts preparation, which later reaches onPrepared and begins
                // playback.
                @Override
                public void onClick(View v) {
                    ((QMUIAlphaImageButton) view.findViewById(ViewIds.qib_media_controller)).setVisibility(View.GONE);
                    ((ProgressBar) view.findViewById(ViewIds.progress_bar)).setVisibility(View.VISIBLE);
                    ((VideoView) view.findViewById(ViewIds.video_view)).setVisibility(View.VISIBLE);
                    ((VideoView) view.findViewById(ViewIds.video_view)).setVideoPath(videos.get(position).getPath());
                }
            });
            ((VideoView) view.findViewById(ViewIds.video_view)).setOnClickListener(new View.OnClickListener() {
                // Tapping the video pauses it and returns the page to its thumbnail state.
                // onPageSelected fires this same handler through performClick.
                @Override
                public void onClick(View v) {
                    ((QMUIAlphaImageButton) view.findViewById(ViewIds.qib_media_controller)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(ViewIds.image_view)).setVisibility(View.VISIBLE);
                    ((VideoView) view.findViewById(ViewIds.video_view)).pause();
                    ((VideoView) view.findViewById(ViewIds.video_view)).setVisibility(View.GONE);
                    currentView = null;
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The page's key object is the view itself, so a plain equality check is enough.
            return view.equals(obj);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            if (obj instanceof View) {
                container.removeView((View) obj);
            }
        }

        /**
         * If the playing page's tag differs from the newly selected position and its video is
         * still playing, the page gets a synthetic tap 200 ms later. That tap pauses the video and
         * clears currentView. The 200 ms task re-reads currentView, because playback may have
         * ended in between. Any exception drops the reference so later calls return early.
         */
        public void onPageSelected(int position) {
            try {
                if (currentView == null) return;
                // 切换页面时，停止之前页面正在播放的视频
                if (currentView.getTag() instanceof Integer
                        && !currentView.getTag().equals(position)) {
                    VideoView videoView = currentView != null
                            ? (VideoView) currentView.findViewById(ViewIds.video_view) : null;
                    if (videoView != null && videoView.isPlaying()) {
                        currentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentView != null) {
                                    VideoView playing = (VideoView) currentView.findViewById(ViewIds.video_view);
                                    if (playing != null) {
                                        playing.performClick();
                                    }
                                }
                            }
                        }, 200);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                currentView = null;
            }
        }
    }

    /**
     * Lazily creates the cache, then returns a stored view or looks it up and stores the result. A
     * stored null counts as a miss, so an id not found is looked up again on every call.
     */
    public View findCachedView(int id) {
        if (mHashMap == null) {
            mHashMap = new HashMap();
        }
        View view = (View) mHashMap.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        view = findViewById(id);
        mHashMap.put(Integer.valueOf(id), view);
        return view;
    }

    /**
     * Raw map keyed by boxed view ids, created on first use in findCachedView.
     */
    private HashMap mHashMap;
}
