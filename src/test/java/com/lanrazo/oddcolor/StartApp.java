/*
 * Starts the app from its launcher intent, follows the start button to the game screen, and prints
 * and saves both screens; each screen is built from the intent the step before it sent, as the
 * system would.
 */
package com.lanrazo.oddcolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Starts the app as a phone would, with Robolectric as its Android host: not a test. It opens the
 * manifest's launcher screen, presses its start button and saves both screens under target/.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null if the manifest has no launcher activity, and
		// open would then throw.
		Activity main = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		System.out.println("Main screen: best score " + ((TextView) main.findViewById(R.id.fullscreen_Score)).getText());
		save(main, "target/main-screen.png");

		ArrayList<View> found = new ArrayList<>();
		main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.start),
				View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// getNextStartedActivity takes the intent that the start button's click queued.
		Activity game = open(shadowOf(main).getNextStartedActivity());
		System.out.println("Game screen: time " + ((TextView) game.findViewById(R.id.lblTime)).getText()
				+ ", score " + ((TextView) game.findViewById(R.id.txtScore)).getText()
				+ ", best " + ((TextView) game.findViewById(R.id.txtBestScore)).getText());
		save(game, "target/game-screen.png");
		// Ends the game so that its clock does not keep running after the run.
		game.onBackPressed();
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> screen =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void save(Activity activity, String file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}
}
