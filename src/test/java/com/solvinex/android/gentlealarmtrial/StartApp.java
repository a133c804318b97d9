/*
 * Walks the app's start-up chain under Robolectric: the launcher intent resolved from the manifest
 * is built as an activity, drawn to a PNG together with any dialog it shows, and the next activity
 * it started is then taken up in turn. DownloadServer runs for the whole walk, so any fetch made
 * during start-up reaches it, and it is stopped in finally. The walk ends when no activity was
 * started or after ten screens.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.DownloadServer;

/**
 * The start: Robolectric as the host. App.onCreate runs as the Application, the launcher intent is
 * resolved from the manifest, and every activity the app starts is brought up in turn; a picture
 * of each screen, and one with the dialog it shows drawn on top, is saved under target/screens/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		DownloadServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			File dir = new File("target/screens");
			dir.mkdirs();
			// Ten at most, so activities that keep starting each other cannot loop forever.
			for (int n = 1; intent != null && n <= 10; n++) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity a = Robolectric.buildActivity(cls, intent).setup().get();
				idle();
				if (!a.isFinishing()) {
					File png = new File(dir, n + "_" + cls.getSimpleName() + ".png");
					save(a, null, png);
					System.out.println("screen " + n + ": " + cls.getSimpleName() + " -> " + png);
					// The latest dialog of the whole app, so it is drawn only while it is still
					// showing.
					Dialog d = ShadowDialog.getLatestDialog();
					if (d != null && d.isShowing()) {
						png = new File(dir, n + "_" + cls.getSimpleName() + "_dialog.png");
						save(a, d, png);
						System.out.println("screen " + n + ": " + cls.getSimpleName() + " with its dialog -> " + png);
					}
				} else {
					System.out.println("screen " + n + ": " + cls.getSimpleName() + " (finished at once)");
				}
				// Null when nothing new was started, which ends the loop.
				intent = shadowOf(app).getNextStartedActivity();
			}
		} finally {
			DownloadServer.stop();
		}
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			// Five rounds of a real 200 ms sleep followed by an idle, about 1 s in all, give work
			// on other threads time to post back to the main looper.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void save(Activity a, Dialog d, File png) throws Exception {
		View root = a.getWindow().getDecorView();
		// At least 1 by 1, because createBitmap rejects a zero width or height, as for a view that
		// is not yet laid out.
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		root.draw(canvas);
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.save();
			// Centres the dialog: on the 720 by 1280 px screen of w360dp-h640dp at xhdpi, a 600 by
			// 400 dialog is shifted by 60 and 440.
			canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
