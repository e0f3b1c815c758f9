/*
 * Robolectric tests that run the picture tools end to end. Each test picks pictures through
 * PickerMediaTest's helpers, runs compression, crop, rotate or splicing, saves, and checks the
 * saved file's size, format or pixels. setUp reuses PickerMediaTest's setup, grants all-files
 * access, saves a user with isVip 1 and writes a 120x80 and an 80x120 picture; tearDown logs out.
 * save() moves each output out of the Pictures folder, so the folder holds only the newest file
 * whenever a save counts its contents.
 */
package com.sp.tp.ys.activity;

import static com.sp.tp.ys.AppTestSupport.next;
import static com.sp.tp.ys.AppTestSupport.waitFor;
import static com.sp.tp.ys.activity.PickerMediaTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.edmodo.cropper.CropImageView;
import com.sp.tp.ys.App;
import com.sp.tp.ys.R;
import com.sp.tp.ys.loginAndVip.model.User;
import com.sp.tp.ys.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PictureToolsTest {

	/**
	 * Paths of the 120x80 picture and the 80x120 picture, in the order they are listed.
	 */
	private String a, b;

	@Before
	public void setUp() throws Exception {
		// Calls the other class's @Before directly, to clear the media rows and register the
		// provider for this test.
		new PickerMediaTest().setUp();
		allFiles(AppOpsManager.MODE_ALLOWED);
		User vip = new User();
		vip.setIsVip(1);
		UserManager.getInstance().saveUser(vip);
		a = picture("a.jpg", 120, 80);
		b = picture("b.jpg", 80, 120);
	}

	@After
	public void tearDown() {
		UserManager.getInstance().logout();
	}

	/** Picks the pictures at these places in the picker that a click on from's view opens. */
	static void pick(Activity from, int viewId, int... places) throws Exception {
		// Waits until every written picture is listed, then clicks the given places in order.
		PickerMediaActivity picker = openPicker(from, viewId, MediaStore.images.size());
		for (int i : places) list(picker).getChildAt(i).performClick();
		submit(picker);
		returnResult(from, picker);
	}

	/** Opens a tool from the main screen with the pictures picked at these places. */
	static Activity tool(int viewId, int... places) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Compression opens without a picker and picks from its own screen; with no places it
		// stays empty, for the refusal checks.
		if (viewId == R.id.ivPicCompression) {
			main.findViewById(viewId).performClick();
			Activity compression = next(main);
			if (places.length > 0) pick(compression, R.id.ll_picker, places);
			return compression;
		}
		pick(main, viewId, places);
		return next(main);
	}

	/** Clicks save, waits for the tool to finish, and takes the one picture saved into the app's Pictures folder. */
	static File save(Activity tool, int saveId) throws Exception {
		tool.findViewById(saveId).performClick();
		// waitFor runs the looper until the tool finishes after its save.
		waitFor(tool::isFinishing);
		File[] files = new File(App.getInstance().getPicturesDir()).listFiles();
		assertEquals(1, files.length);
		// Moves the file to the Pictures folder's parent, so a later save in the same test again
		// finds exactly one file.
		File taken = new File(files[0].getParentFile().getParentFile(), files[0].getName());
		assertTrue(files[0].renameTo(taken));
		return taken;
	}

	static Bitmap bitmap(File f) {
		return BitmapFactory.decodeFile(f.getPath());
	}

	static void assertSize(int w, int h, Bitmap bitmap) {
		assertEquals(w + "x" + h, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	static void chooseFormat(Activity compression, int place) {
		compression.findViewById(R.id.ll_format).performClick();
		// The formats show in a popup whose ListView is clicked at place; the tests below use 1
		// for jpeg and 2 for webp.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView formats = find(popup, ListView.class);
		formats.performItemClick(null, place, place);
	}

	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void compressesThePickedPicturesByQuality() throws Exception {
		Activity compression = tool(R.id.ivPicCompression, 0, 1);
		RecyclerView pictures = compression.findViewById(R.id.recycler_picture);
		waitFor(() -> pictures.getChildCount() == 2);
		pictures.getChildAt(1).findViewById(R.id.iv_item2).performClick();
		// After the second picture's iv_item2 is clicked, the count text reads one picture
		// selected.
		assertEquals("已选择1张图片", ((TextView) compression.findViewById(R.id.tv_picker_size)).getText().toString());
		((SeekBar) compression.findViewById(R.id.sb_quality)).setProgress(20);
		// Progress 20 is expected to save at JPEG quality 30: the output must match byte for byte
		// the length of a's decoded bitmap compressed at 30.
		File out = save(compression, R.id.tv_compress);
		ByteArrayOutputStream atQuality30 = new ByteArrayOutputStream();
		BitmapFactory.decodeFile(a).compress(Bitmap.CompressFormat.JPEG, 30, atQuality30);
		assertTrue(out.getName().endsWith(".jpg"));
		assertEquals(atQuality30.size(), out.length());
		assertTrue(out.length() < new File(a).length());
		assertSize(120, 80, bitmap(out));
	}

	@Test
	public void compressionKeepsItsWaysFormatsAndRefusals() throws Exception {
		Activity empty = tool(R.id.ivPicCompression);
		empty.findViewById(R.id.tv_compress).performClick();
		assertTrue(tipShown("请选择图片"));
		// by width x height, as jpeg; each side must be given
		Activity bySize = tool(R.id.ivPicCompression, 0);
		bySize.findViewById(R.id.rb_type2).performClick();
		bySize.findViewById(R.id.tv_compress).performClick();
		// Empty width, then empty height, then "." as the height each bring a tip; only 50 and 30
		// lead to a save.
		assertTrue(tipShown("请输入压缩宽"));
		((EditText) bySize.findViewById(R.id.et_width)).setText("50");
		bySize.findViewById(R.id.tv_compress).performClick();
		assertTrue(tipShown("请输入压缩高"));
		((EditText) bySize.findViewById(R.id.et_height)).setText(".");
		bySize.findViewById(R.id.tv_compress).performClick();
		assertTrue(tipShown("请输入压缩高"));
		((EditText) bySize.findViewById(R.id.et_height)).setText("30");
		chooseFormat(bySize, 1);
		File out = save(bySize, R.id.tv_compress);
		assertTrue(out.getName().endsWith(".jpeg"));
		assertTrue(out.length() < new File(b).length());
		// The output is exactly the entered 50x30, whatever the picture's own proportions.
		assertSize(50, 30, bitmap(out));
		// by proportion (50% unless moved), as webp
		Activity byProportion = tool(R.id.ivPicCompression, 1);
		byProportion.findViewById(R.id.rb_type3).performClick();
		chooseFormat(byProportion, 2);
		out = save(byProportion, R.id.tv_compress);
		assertTrue(out.getName().endsWith(".webp"));
		// A WebP file is a RIFF container, so bytes 8 to 11 read WEBP.
		assertEquals("WEBP", new String(Files.readAllBytes(out.toPath()), 8, 4, "US-ASCII"));
		assertTrue(out.length() < new File(b).length());
		// Place 1 is b, 80x120, and the default 50% gives 40x60.
		assertSize(40, 60, bitmap(out));
	}

	@Test
	public void cropSavesTheCropWindow() throws Exception {
		Activity crop = tool(R.id.ivPicCrop, 0);
		CropImageView cropView = crop.findViewById(R.id.crop_view);
		// Waits until the picture is loaded into the crop view's ImageView before a ratio is
		// chosen.
		waitFor(() -> find(cropView, ImageView.class).getDrawable() != null);
		RecyclerView ratios = crop.findViewById(R.id.recycler_crop);
		ratios.getChildAt(3).performClick(); // 1:1
		RectF window = cropView.getActualCropRect();
		Bitmap saved = bitmap(save(crop, R.id.top_bar_right_text));
		// The saved size equals the crop window in the picture's own pixels, truncated to int; the
		// 1:1 ratio keeps the sides within 1 pixel of each other.
		assertSize((int) window.width(), (int) window.height(), saved);
		assertEquals(saved.getWidth(), saved.getHeight(), 1);
	}

	@Test
	public void rotateSavesTheTurnedAndFlippedPicture() throws Exception {
		Activity turned = tool(R.id.ivPicRotate, 0);
		turned.findViewById(R.id.qib_rotate_left).performClick();
		// One left turn sets the seek bar to 270, and the saved 120x80 picture comes out 80x120.
		assertEquals(270, ((SeekBar) turned.findViewById(R.id.sb_rotate)).getProgress());
		assertSize(80, 120, bitmap(save(turned, R.id.top_bar_right_text)));
		// both flips: the red top-left quarter ends bottom-right
		Activity flipped = tool(R.id.ivPicRotate, 0);
		flipped.findViewById(R.id.qib_rotate_flip_v).performClick();
		flipped.findViewById(R.id.qib_rotate_flip_h).performClick();
		Bitmap saved = bitmap(save(flipped, R.id.top_bar_right_text));
		assertSize(120, 80, saved);
		// In the 120x80 output, (110,70) lies in the bottom-right part and must be red, while
		// (10,10) must not be.
		assertTrue(isRed(saved.getPixel(110, 70)) && !isRed(saved.getPixel(10, 10)));
		// a flip stays when the picture is turned after it: mirrored, then turned 90, the red half ends at the bottom
		Activity flippedTurned = tool(R.id.ivPicRotate, 0);
		flippedTurned.findViewById(R.id.qib_rotate_flip_v).performClick();
		flippedTurned.findViewById(R.id.qib_rotate_right).performClick();
		saved = bitmap(save(flippedTurned, R.id.top_bar_right_text));
		// In the 80x120 output, y 110 is in the bottom half and y 10 in the top half.
		assertTrue(isRed(saved.getPixel(40, 110)) && !isRed(saved.getPixel(40, 10)));
	}

	static boolean isRed(int color) {
		// Red must exceed blue by more than 64: 0xffc01010 gives 192 against 16 and passes, while
		// 0xff1010c0 gives 16 against 192 and fails. The pictures' gap of 192 leaves room for JPEG
		// drift.
		return (color >> 16 & 0xff) > (color & 0xff) + 64;
	}

	@Test
	public void splicingSavesThePicturesStacked() throws Exception {
		// The first pass keeps the default vertical layout; the second switches to horizontal with
		// rb_splicing_h.
		for (int horizontal = 0; horizontal < 2; horizontal++) {
			Activity splicing = tool(R.id.ivPicSplicing, 0, 1);
			if (horizontal == 1) splicing.findViewById(R.id.rb_splicing_h).performClick();
			ViewGroup stack = splicing.findViewById(horizontal == 1 ? R.id.ll_splicing_pic_h : R.id.ll_splicing_pic_v);
			// Waits for both pictures and a laid-out stack, since the expected output size comes
			// from the view sizes.
			waitFor(() -> stack.getChildCount() == 2 && stack.getWidth() > 0);
			View first = stack.getChildAt(0), second = stack.getChildAt(1);
			Bitmap saved = bitmap(save(splicing, R.id.qib_splicing_save));
			if (horizontal == 1) {
				// Horizontal output is the two views' widths summed at the first view's height;
				// vertical output is their heights summed at the first view's width.
				assertSize(first.getWidth() + second.getWidth(), first.getHeight(), saved);
			} else {
				assertSize(first.getWidth(), first.getHeight() + second.getHeight(), saved);
			}
		}
	}
}
