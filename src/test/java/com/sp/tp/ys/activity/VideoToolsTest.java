/*
 * Runs the app's video compression, crop, cut and speed screens in Robolectric on short clips made
 * by the ffmpeg command line, then reads the written files back with ffprobe. setUp makes the
 * clips once into static fields. Before every test it also saves a VIP user and allows external
 * storage, so saving is not stopped by the VIP gate. open hands a prepared MediaPlayer to a tool's
 * VideoView, save taps the top-bar button, and outputs lists what was written to the app's Movies
 * folder. Each test drives one tool through its views and then checks sizes or durations of those
 * files.
 */
package com.sp.tp.ys.activity;

import static com.sp.tp.ys.AppTestSupport.dialogText;
import static com.sp.tp.ys.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.RangeSeekBar;
import com.sp.tp.ys.App;
import com.sp.tp.ys.R;
import com.sp.tp.ys.entity.MediaModel;
import com.sp.tp.ys.loginAndVip.model.User;
import com.sp.tp.ys.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 9-12: the video tools on real short videos, through Debian's ffmpeg, saved by a VIP. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

	static String sound;
	static String mute;
	static String broken;
	static String noSuffix;

	@Before
	public void setUp() throws Exception {
		// The clips are made only on the first setUp; later tests reuse the paths held in these
		// static fields.
		if (sound == null) {
			// a folder with a dot in its name, and a copy of the mute video whose name has none
			String dir = Files.createDirectories(Files.createTempDirectory("vids").resolve("clips.v1")).toString();
			// The extra lavfi sine input gives this clip an audio stream; mute gets the picture
			// alone.
			sound = video(dir + "/sound.mp4", "-f", "lavfi", "-i", "sine");
			mute = video(dir + "/mute.mp4");
			// The copy sits in the temporary folder above clips.v1, so its file name has no
			// suffix; the speed test checks that the output name still ends in .mp4.
			noSuffix = new File(dir).getParent() + "/mute";
			Files.copy(new File(mute).toPath(), new File(noSuffix).toPath());
			// the picture and sound data zeroed: ffmpeg opens it, writes the output file, then fails
			byte[] data = Files.readAllBytes(new File(sound).toPath());
			// Finds the MP4 media data box by its four-letter type, decoded as single-byte text so
			// character offsets equal byte offsets.
			int mdat = new String(data, "ISO-8859-1").indexOf("mdat");
			// The four bytes before the type are the box size, big-endian and counting its 8-byte
			// header, e.g. bytes 00 00 10 00 give 4096.
			int size = (data[mdat - 4] & 255) << 24 | (data[mdat - 3] & 255) << 16 | (data[mdat - 2] & 255) << 8 | data[mdat - 1] & 255;
			// Zeroes from just after the type to the box end (box start mdat-4 plus size), leaving
			// every header and every other box as it was.
			Arrays.fill(data, mdat + 4, mdat - 4 + size, (byte) 0);
			broken = dir + "/broken.mp4";
			Files.write(new File(broken).toPath(), data);
		}
		// A VIP user is saved before each test so the tools write their files instead of showing
		// the VIP gate that VipTest covers.
		User vip = new User();
		vip.setIsVip(1);
		UserManager.getInstance().saveUser(vip);
		ShadowEnvironment.addExternalDir("sdcard");
		// native graphics must start on the main thread, before Glide decodes thumbnails on its own threads
		BitmapFactory.decodeFile(sound);
		App app = App.getInstance();
		// Marks the all-files-access app op as allowed for this app's uid, as a device would after
		// the user granted it.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
				app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
	}

	/** Makes a 2 s 320x240 video (with sound when given the sound's input). */
	public static String video(String path, String... sound) throws Exception {
		// The test-pattern input comes first, then any audio input passed as sound, then the 2 s,
		// 1 Mbit/s, yuv420p output options and the path.
		ArrayList<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25"));
		cmd.addAll(Arrays.asList(sound));
		cmd.addAll(Arrays.asList("-t", "2", "-b:v", "1M", "-pix_fmt", "yuv420p", path));
		// With -v error a good run prints nothing, so run answers the path itself.
		return run(cmd.toArray(new String[0]));
	}

	/** Runs a command; answers its output (the last argument when it prints nothing). */
	public static String run(String... command) throws Exception {
		// stderr is merged into stdout and read to its end before waitFor, so the process can't
		// stall on a full pipe and its messages become the assertion message when the exit code
		// isn't 0.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		assertEquals(out, 0, p.waitFor());
		return out.isEmpty() ? command[command.length - 1] : out;
	}

	static String probe(String entries, String path) throws Exception {
		// Prints the first video stream's entries as bare comma-separated values, e.g. 320,240 for
		// stream=width,height.
		return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries, "-of", "csv=p=0", path);
	}

	static File[] outputs() {
		// listFiles answers null when the folder doesn't exist, so this needs a tool to have made
		// it; sorting by name gives a fixed order for tests that index the result.
		File[] files = new File(App.getInstance().getMoviesDir()).listFiles();
		Arrays.sort(files);
		return files;
	}

	static <T extends Activity> T open(Class<T> type, String path) throws Exception {
		Intent intent = new Intent(App.getInstance(), type).putExtra("MediaModel", model(path));
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Robolectric's VideoView has no player: the device's player prepares the file (2 s, 320x240)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(path);
		player.prepare();
		// The shadow player doesn't read the file, so the 320x240 size is written into its fields
		// for the listener to see.
		ReflectionHelpers.setField(shadowOf(player), "videoWidth", 320);
		ReflectionHelpers.setField(shadowOf(player), "videoHeight", 240);
		// Calls the VideoView's prepared listener by hand with that player, as a real VideoView
		// would after preparing.
		shadowOf((VideoView) activity.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(player);
		waitFor(() -> true);
		return activity;
	}

	static Activity compression(ArrayList<MediaModel> picked) {
		Intent intent = new Intent(App.getInstance(), VidCompressionActivity.class).putParcelableArrayListExtra("MediaModel", picked);
		return Robolectric.buildActivity(VidCompressionActivity.class, intent).setup().get();
	}

	static MediaModel model(String path) {
		// The numbers match what video makes: 320x240 and 2 s, shown as 00:02.
		return new MediaModel(path, new File(path).getName(), "", 320, 240, 2, "00:02");
	}

	static void save(Activity activity) {
		// Every tool here saves through the right-hand text of its top bar.
		activity.findViewById(R.id.top_bar_right_text).performClick();
	}

	static double duration(String path) throws Exception {
		// format=duration prints seconds as text, e.g. 2.000000.
		return Double.parseDouble(probe("format=duration", path));
	}

	@Test
	public void compressionWritesSmallerFilesAndCountsThem() throws Exception {
		ArrayList<MediaModel> picked = new ArrayList<>(Arrays.asList(model(sound), model(mute)));
		Activity activity = compression(picked);
		((SeekBar) activity.findViewById(R.id.sb_quality)).setProgress(40);
		// With quality 40 and the first quality button, each clip must come out at 160x120, half
		// of 320x240, and smaller than its source.
		activity.findViewById(R.id.rb_quality1).performClick();
		save(activity);
		waitFor(() -> dialogText().contains("压缩结束"));
		assertTrue(dialogText(), dialogText().contains("压缩结束，2个压缩成功，0压缩失败!"));
		File[] out = outputs();
		assertEquals(2, out.length);
		// out[i] is paired with picked[i] through the sorted file order.
		for (int i = 0; i < 2; i++) {
			assertEquals("160,120", probe("stream=width,height", out[i].getPath()));
			assertTrue(out[i].length() < new File(picked.get(i).getPath()).length());
		}
	}

	@Test
	public void compressionCountsBrokenFileAsFailedAndRemovesItsOutput() throws Exception {
		// broken fails inside ffmpeg after its output file exists; the count shows one success and
		// one failure, and only mute's output remains.
		save(compression(new ArrayList<>(Arrays.asList(model(broken), model(mute)))));
		waitFor(() -> dialogText().contains("压缩结束"));
		assertTrue(dialogText(), dialogText().contains("压缩结束，1个压缩成功，1压缩失败!"));
		assertEquals(1, outputs().length);
	}

	@Test
	public void cropWritesTheCropWindowSize() throws Exception {
		VidCropActivity activity = open(VidCropActivity.class, sound);
		RecyclerView presets = activity.findViewById(R.id.recycler_crop);
		presets.findViewHolderForAdapterPosition(3).itemView.performClick(); // 1:1
		save(activity);
		// Saving finishes the activity, so isFinishing marks the end of the run; 240,240 is a
		// square whose side is the clip's 240-pixel height.
		waitFor(activity::isFinishing);
		assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
		assertEquals("240,240", probe("stream=width,height", outputs()[0].getPath())); // the square as tall as the video
	}

	@Test
	public void cutWritesTheChosenLength() throws Exception {
		VidCutActivity activity = open(VidCutActivity.class, sound);
		((RangeSeekBar) activity.findViewById(R.id.sb_range_time)).setProgress(500, 1500);
		save(activity);
		waitFor(activity::isFinishing);
		assertEquals(1.0, duration(outputs()[0].getPath()), 0.1);
	}

	@Test
	public void speedTwiceHalvesTheLengthAndOnceIsRefused() throws Exception {
		VidSpeedActivity activity = open(VidSpeedActivity.class, noSuffix);
		// At the starting speed of 1 the save is refused with a dialog and nothing is written.
		save(activity);
		assertTrue(dialogText().contains("没有变速，无需保存！"));
		tapWheel(activity, 1); // from 1 to 2
		save(activity);
		waitFor(activity::isFinishing);
		assertEquals(1, outputs().length);
		assertTrue(outputs()[0].getName().endsWith(".mp4"));
		// Double speed halves the 2 s clip to about 1 s.
		assertEquals(1.0, duration(outputs()[0].getPath()), 0.1);
	}

	@Test
	public void failingCommandShowsErrorTipAndRemovesOutput() throws Exception {
		VidSpeedActivity activity = open(VidSpeedActivity.class, broken);
		// Half speed on the broken clip makes the command fail: the tip shows, the partly written
		// output is deleted and the activity stays open.
		tapWheel(activity, -1); // from 1 to 1/2
		save(activity);
		waitFor(() -> dialogText().contains("处理失败，请检查视频是否有误或已处理过！"));
		assertEquals(0, outputs().length);
		assertFalse(activity.isFinishing());
	}

	/** Taps the speed wheel the given number of items right (+) or left (-) of the middle one. */
	static void tapWheel(Activity activity, int items) {
		View wheel = activity.findViewById(R.id.wheel_view_speed);
		// The tap lands at the centre plus 64 dp per item, e.g. items 1 at density 1.5 is width/2
		// + 96 px.
		float x = wheel.getWidth() / 2f + items * 64 * wheel.getResources().getDisplayMetrics().density;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap rather than a drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
	}
}
