/*
 * Robolectric tests of PickerMediaActivity: which media it lists, each tool's minimum, maximum and
 * single-choice rules, earlier picks showing as checked again, and the view shown without
 * all-files access. A ContentProvider registered under the "media" authority answers MediaStore
 * queries from two static row lists, which picture() fills with JPEG files it writes into DCIM.
 * cross() passes intents and results through a Parcel, so only data that survives marshalling
 * reaches the other side. PictureToolsTest reuses these helpers and this setUp.
 */
package com.sp.tp.ys.activity;

import static com.sp.tp.ys.AppTestSupport.next;
import static com.sp.tp.ys.AppTestSupport.waitFor;
import static com.sp.tp.ys.AppTestSupport.withText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.sp.tp.ys.R;
import com.sp.tp.ys.entity.MediaModel;
import com.sp.tp.ys.entity.PickerMediaParameter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class PickerMediaTest {

	/** The device's media store: the rows MediaStore answers for pictures and videos. */
	public static class MediaStore extends ContentProvider {
		/**
		 * Static, so picture() and the tests can fill them without the provider instance; setUp
		 * clears them because they outlive each test.
		 */
		static final List<Object[]> images = new ArrayList<>(), videos = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Columns in the order of each row array: path, display name, size, width, height,
			// duration.
			MatrixCursor c = new MatrixCursor(new String[]{"_data", "_display_name", "_size", "width", "height", "duration"});
			// A URI whose path contains "video" gets the video rows and any other URI gets the
			// images; projection, selection and sort order are ignored.
			for (Object[] row : uri.getPath().contains("video") ? videos : images) c.addRow(row);
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Writes a camera-like JPEG (noisy, left half red, right half blue) and puts it in the media store. */
	static String picture(String name, int w, int h) throws Exception {
		// Written into the public DCIM folder of the storage that setUp registers.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The fixed seed gives the same noise on every run.
		Random r = new Random(1);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++) b.setPixel(x, y, (x < w / 2 ? 0xffc00000 : 0xff0000c0) + r.nextInt(64) * 0x10101);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 keeps the colours close, so the two halves stay clearly apart after
			// decoding.
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// The size column is the written file's length and duration is 0.
		MediaStore.images.add(new Object[]{file.getPath(), name, file.length(), w, h, 0});
		return file.getPath();
	}

	/** Sets the app's all-files access (what XXPermissions checks through Environment.isExternalStorageManager). */
	static void allFiles(int mode) {
		Application app = RuntimeEnvironment.getApplication();
		// Sets the mode for the app's own uid and package, so only this app's access changes.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
				app.getApplicationInfo().uid, app.getPackageName(), mode);
	}

	static boolean tipShown(String s) {
		// Looks only in the latest dialog; if no dialog was shown, getLatestDialog gives null and
		// this throws.
		return withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s) != null;
	}

	/** An intent as the receiving side gets it: marshalled through a Parcel. */
	static Intent cross(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Rewinds to position 0 before reading, because writing left the position at the end.
		p.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(p);
	}

	/** Clicks a view of from, then starts the picker it asked for, waiting until it lists n items. */
	static PickerMediaActivity openPicker(Activity from, int viewId, int n) throws Exception {
		from.findViewById(viewId).performClick();
		// peek leaves the request queued, so returnResult can later take it and answer it.
		IntentForResult asked = shadowOf(from).peekNextStartedActivityForResult();
		// Built from the crossed intent, so the picker reads its options as it would after a real
		// start.
		PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class, cross(asked.intent)).setup().get();
		// Waits for n laid-out rows and a visible list, because the media load answers only after
		// setup returns.
		waitFor(() -> list(picker).getChildCount() == n && list(picker).getVisibility() == View.VISIBLE);
		return picker;
	}

	static RecyclerView list(Activity picker) {
		return picker.findViewById(R.id.recycler_picker_media);
	}

	static void submit(Activity picker) {
		picker.findViewById(R.id.top_bar_right_text).performClick();
	}

	/** Gives the caller the picker's result, crossed as the system would. */
	static void returnResult(Activity from, PickerMediaActivity picker) {
		// The picker must already be finishing with result code 1000 before anything is handed
		// back.
		assertTrue(picker.isFinishing());
		assertEquals(1000, shadowOf(picker).getResultCode());
		// Takes the request that openPicker left queued and delivers the crossed result to the
		// caller for that request.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, 1000,
				cross(shadowOf(picker).getResultIntent()));
	}

	static List<String> paths(List<MediaModel> models) {
		List<String> paths = new ArrayList<>();
		for (MediaModel m : models) paths.add(m.getPath());
		return paths;
	}

	static boolean checked(Activity picker, int i) {
		// Reads the row's CheckBox by child index, which matches the list position while every row
		// is laid out.
		return ((CheckBox) list(picker).getChildAt(i).findViewById(R.id.cb_item)).isChecked();
	}

	@Before
	public void setUp() {
		MediaStore.images.clear();
		MediaStore.videos.clear();
		Robolectric.setupContentProvider(MediaStore.class, "media");
		// The existing comment marks this as the storage where all-files access is asked for.
		ShadowEnvironment.addExternalDir("sdcard"); // the device's storage, where all-files access is asked for
	}

	@Test
	public void listsPicturesAndReturnsTheSelection() throws Exception {
		allFiles(AppOpsManager.MODE_ALLOWED);
		// Three pictures are written but only a and b get picked, so c checks that unpicked items
		// stay out of the result.
		String a = picture("a.jpg", 40, 30), b = picture("b.jpg", 30, 40);
		picture("c.jpg", 20, 20);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PickerMediaActivity picker = openPicker(main, R.id.ivPicSplicing, 3);
		submit(picker);
		// Splicing needs at least two pictures: submitting with none, then with one, each brings a
		// tip; the third submit, with two, goes through.
		assertTrue(tipShown("请选择图片"));
		list(picker).getChildAt(0).performClick();
		submit(picker);
		assertTrue(tipShown("最少2张图片"));
		list(picker).getChildAt(1).performClick();
		submit(picker);
		returnResult(main, picker);
		Activity splicing = next(main);
		assertTrue(splicing instanceof PicSplicingActivity);
		List<MediaModel> chosen = splicing.getIntent().getParcelableArrayListExtra("MediaModel");
		// The result holds a then b, the order in which they were both listed and clicked.
		assertEquals(List.of(a, b), paths(chosen));
	}

	@Test
	public void listsVideosForType2() throws Exception {
		allFiles(AppOpsManager.MODE_ALLOWED);
		picture("v.mp4", 16, 16);
		// The written file's row moves to the video list with a duration of 65000 ms; only the row
		// data matters to the picker.
		Object[] video = MediaStore.images.remove(0);
		video[5] = 65000;
		MediaStore.videos.add(video);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PickerMediaActivity picker = openPicker(main, R.id.ivVidCut, 1);
		// 65000 ms shows as 01:05, with minutes and seconds padded to two digits.
		assertNotNull(withText(list(picker), "01:05"));
	}

	@Test
	public void keepsTheSelectionLimits() throws Exception {
		allFiles(AppOpsManager.MODE_ALLOWED);
		for (int i = 0; i < 10; i++) picture(i + ".jpg", 8, 8);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// at most 9 for splicing: the 10th is refused with the tip
		PickerMediaActivity picker = openPicker(main, R.id.ivPicSplicing, 10);
		// Ten clicks against a maximum of 9: the tenth is refused, so row 9 stays unchecked while
		// row 8 is checked.
		for (int i = 0; i < 10; i++) list(picker).getChildAt(i).performClick();
		assertTrue(tipShown("最多9张图片"));
		waitFor(() -> !checked(picker, 9) && checked(picker, 8));
		// single choice for crop: a second pick takes the place of the first
		shadowOf(main).getNextStartedActivityForResult();
		PickerMediaActivity single = openPicker(main, R.id.ivPicCrop, 10);
		// Request code 4 matches the crop row of LaunchAndMainTest's table.
		assertEquals(4, ((PickerMediaParameter) single.getIntent().getParcelableExtra("PickerMediaOptions")).getRequestCode());
		list(single).getChildAt(2).performClick();
		list(single).getChildAt(5).performClick();
		waitFor(() -> checked(single, 5) && !checked(single, 2));
		submit(single);
		returnResult(main, single);
		Activity crop = next(main);
		// Row 5 is the sixth picture written, so its path must be the one the crop screen
		// receives.
		assertEquals(MediaStore.images.get(5)[0], ((MediaModel) crop.getIntent().getParcelableExtra("MediaModel")).getPath());
		// compression hands its pictures back to the picker, which finds them checked
		main.findViewById(R.id.ivPicCompression).performClick();
		Activity compression = next(main);
		// Compression opens the picker from its own ll_picker view rather than from the main
		// screen.
		PickerMediaActivity first = openPicker(compression, R.id.ll_picker, 10);
		list(first).getChildAt(1).performClick();
		list(first).getChildAt(3).performClick();
		submit(first);
		returnResult(compression, first);
		PickerMediaActivity again = openPicker(compression, R.id.ll_picker, 10);
		// The second opening carries the two earlier picks in its options and shows exactly those
		// rows checked.
		waitFor(() -> checked(again, 1) && checked(again, 3) && !checked(again, 0));
		assertEquals(2, ((PickerMediaParameter) again.getIntent().getParcelableExtra("PickerMediaOptions")).getPickerData().size());
	}

	@Test
	public void showsTheDeniedViewWithoutAllFilesAccess() throws Exception {
		// MODE_IGNORED makes all-files access read as not granted.
		allFiles(AppOpsManager.MODE_IGNORED);
		picture("a.jpg", 8, 8);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ivPicRotate).performClick();
		PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		View empty = picker.findViewById(R.id.slLoadError);
		assertNotNull(withText(empty, "未授予访问存储权限，无法访问本地图片！"));
		assertEquals(View.GONE, list(picker).getVisibility());
		// Consumes any request already queued during setup, so the next read returns the one the
		// button starts.
		shadowOf(picker).getNextStartedActivityForResult();
		withText(empty, "去授权").performClick();
		IntentForResult settings = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
		// back from the settings with the access granted, the pictures are listed
		allFiles(AppOpsManager.MODE_ALLOWED);
		// Returning from the settings, even with RESULT_CANCELED, must make the picker check
		// access again and load the list.
		shadowOf(picker).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> list(picker).getChildCount() == 1 && list(picker).getVisibility() == View.VISIBLE);
	}
}
