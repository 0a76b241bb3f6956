package com.dorrivia.voixdunord.entreprises2013;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrivia.bundledownloader.BundleDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way its host, here Robolectric, does:
 * mvn -q test -Dtest=Start [-Dbundle.server=http://127.0.0.1:8000/]
 * With a bundle server, the first start downloads the bundle and the app is started again to show
 * it, as on a phone. Prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		BundleDownloader.SERVER_URL = System.getProperty("bundle.server", "");
		ActivityController<MainActivity> app = launch();
		if (!BundleDownloader.SERVER_URL.isEmpty()) {
			app.pause().stop().destroy();
			app = launch();
		}
		View screen = app.get().getWindow().getDecorView();
		print(screen);
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the screen: target/start.png");
	}

	/** Starts MainActivity and waits until its bundle download has ended. */
	private static ActivityController<MainActivity> launch() throws InterruptedException {
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		View loading = app.get().findViewById(R.id.loading);
		for (int i = 0; i < 500 && loading.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return app;
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null)
			System.out.println("[image" + (v.getContentDescription() == null ? "" : ": " + v.getContentDescription()) + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
