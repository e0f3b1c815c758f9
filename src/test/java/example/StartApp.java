package example;

import static com.sp.tp.ys.AppTestSupport.next;
import static com.sp.tp.ys.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.sp.tp.ys.AppTestSupport;
import com.sp.tp.ys.R;
import com.sp.tp.ys.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start (not a test of the suite): Robolectric hosts the app as a device would. Starts the backend stand-in,
 * opens StartActivity as a first run, agrees to the consent dialog, lets LauncherActivity finish, and prints the
 * screen in front, with a PNG of it in target/start-screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.startBackend();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Dialog consent = ShadowDialog.getLatestDialog();
		System.out.println("Consent dialog: " + ((TextView) consent.findViewById(R.id.message1)).getText());
		consent.findViewById(R.id.positive).performClick();
		System.out.println("Agreed.");
		Activity launcher = next(start);
		System.out.println("Screen: " + launcher.getClass().getSimpleName());
		waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		Activity front = next(launcher);
		System.out.println("In front: " + front.getClass().getSimpleName());
		View root = front.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/start-screen.png");
	}
}
