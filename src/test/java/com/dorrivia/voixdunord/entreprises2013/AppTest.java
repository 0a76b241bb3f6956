package com.dorrivia.voixdunord.entreprises2013;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Starts the app as its host does and drives it through its own buttons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ActivityController<MainActivity> app;
	protected MainActivity activity;

	protected MainActivity start() {
		app = Robolectric.buildActivity(MainActivity.class).setup();
		activity = app.get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected static void sql(String... statements) {
		for (String s : statements)
			MainActivity.db.getWritableDatabase().execSQL(s);
	}

	/** Keeps a bundle of these entries (name, bytes, name, bytes...) as the downloaded one. */
	protected static File bundle(Context context, Object... entries) throws IOException {
		File f = new File(context.getFilesDir(), MainActivity.BUNDLENAME);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry((String) entries[i]));
			zip.write((byte[]) entries[i + 1]);
		}
		zip.close();
		return f;
	}

	protected static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected void clickRow(int position) {
		ListView list = (ListView) activity.findViewById(R.id.liste);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.contenu);
	}

	protected Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}
}
