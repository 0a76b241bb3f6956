package com.dorrivia.voixdunord.entreprises2013;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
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

	/** Runs the main looper until the view is gone, once work on other threads has ended. */
	protected void waitGone(final int id) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				View v = activity.findViewById(id);
				return v == null || v.getVisibility() == View.GONE;
			}
		});
	}

	/**
	 * Clicks open and then leave while this thread holds the database, so the screen's query on
	 * its worker thread waits until the user has left. Gives what the threads it started threw.
	 */
	protected List<Throwable> leaveBeforeItLoads(int open, int leave) throws Exception {
		final List<Throwable> thrown = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		SQLiteDatabase d = MainActivity.db.getWritableDatabase();
		d.beginTransaction();
		try {
			click(open);
			click(leave);
		} finally {
			d.endTransaction();
		}
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t))
				t.join(2000);
		idle();
		Thread.setDefaultUncaughtExceptionHandler(handler);
		return thrown;
	}

	protected static void sql(String... statements) {
		for (String s : statements)
			MainActivity.db.getWritableDatabase().execSQL(s);
	}

	/** Three top companies, one other company and two PRN companies. */
	protected static void companies() {
		sql("INSERT INTO top VALUES ('Gamma', '1', 'Industrie', 'Lille', '300', 'Jean Gamma', '0320000001', 'www.gamma.example', 'ACIER'),"
				+ " ('Alpha', '2', 'Commerce', 'Arras', '20', 'Anne Alpha', '0320000002', 'http://alpha.example', 'VENTE'),"
				+ " ('Beta', '10', 'Industrie', 'Lille', '90', 'Bob Beta', '0320000003', 'beta.example', 'ACIER')",
				"INSERT INTO entreprise (ID, NOM, TITRE, PUB, SECTEUR, DATECREA, CA, EFFECTIF, DIVERS)"
						+ " VALUES (1, 'Delta', 'Le slogan', '', 'Commerce', '1990', '5', '40', '')",
				"INSERT INTO prn VALUES ('Zeta', 'Douai', 'Zoe Zeta', '0327000001', 'zeta.example'),"
						+ " ('Eta', 'Lens', 'Eric Eta', '0321000001', 'https://eta.example')");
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

	/** The texts of the list's rows once the list shows rows other than those of old. */
	protected List<String> rows(final ListAdapter old) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.liste);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter() != old;
			}
		});
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getItem(i).toString());
		return rows;
	}

	/** Clicks the view and gives the rows of the list it loads. */
	protected List<String> rowsAfterClick(int id) throws Exception {
		ListAdapter old = ((ListView) activity.findViewById(R.id.liste)).getAdapter();
		click(id);
		return rows(old);
	}

	protected Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.contenu);
	}

	protected Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}
}
