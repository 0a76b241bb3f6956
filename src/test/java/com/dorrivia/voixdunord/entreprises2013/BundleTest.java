/*
 * Runs BundleDownloader against a local HTTP server that stands for the bundle server, both on its
 * own and through app starts. It checks which answers each download asks for, how each download
 * ends, that failed downloads leave the kept bundle, and how reading a missing bundle, entry or
 * plist fails. The server records each status it sends, so a test can assert the exact sequence of
 * full and not-modified answers.
 */
package com.dorrivia.voixdunord.entreprises2013;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorrivia.bundledownloader.BundleDownloader;
import com.dorrivia.bundledownloader.OnFinishWorkListener;
import com.dorrivia.coverflow.PlistManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BundleTest extends AppTest {

	private HttpServer server;
	/** The status of each answer the server gave. */
	private final List<Integer> answers = new ArrayList<Integer>();
	private byte[] served;
	/**
	 * A whole number of seconds. HTTP dates carry no milliseconds, so only such a value comes back
	 * from Last-Modified unchanged and compares equal in the If-Modified-Since check, giving 304.
	 */
	private final long modified = 1700000000000L;

	/** Serves served as /VDN.bundle.zip on 127.0.0.1, with Last-Modified and If-Modified-Since. */
	private void serve(byte[] bundle) throws IOException {
		served = bundle;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				String since = x.getRequestHeaders().getFirst("If-Modified-Since");
				// Paths other than the bundle's get 404. A request whose If-Modified-Since is at
				// or after modified gets 304, and anything else gets 200 with the bytes.
				int status = !x.getRequestURI().getPath().equals("/" + MainActivity.BUNDLENAME) ? 404
						: since != null && new java.util.Date(since).getTime() >= modified ? 304 : 200;
				answers.add(status);
				x.getResponseHeaders().add("Last-Modified", new java.util.Date(modified).toGMTString());
				x.sendResponseHeaders(status, status == 200 ? served.length : -1);
				if (status == 200)
					x.getResponseBody().write(served);
				x.close();
			}
		});
		server.start();
		// Port 0 let the system pick a free port, and the downloader is pointed at whichever one
		// it chose.
		BundleDownloader.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		// SERVER_URL is static, so each test puts it back before the next one runs.
		BundleDownloader.SERVER_URL = "";
		if (server != null)
			server.stop(0);
	}

	/** A bundle whose database, the shipped one with this row, has a top company. */
	private static byte[] bundleWithRow(String raison) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		File db = new File(context.getCacheDir(), "bundle.sqlite");
		InputStream in = context.getAssets().open("entreprises.sqlite");
		Files.copy(in, db.toPath());
		in.close();
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		d.execSQL("INSERT INTO top (raison, rang) VALUES (?, '1')", new Object[] { raison });
		d.close();
		File zip = new File(context.getCacheDir(), "bundle.zip");
		// bundle() writes the kept bundle in the files folder, so the zip is moved to the cache to
		// be served while the device keeps none.
		File kept = bundle(context, "entreprises.sqlite", Files.readAllBytes(db.toPath()));
		kept.renameTo(zip);
		return Files.readAllBytes(zip.toPath());
	}

	@Test
	public void startDownloadsTheBundleAndItsDatabaseServesTheNextStart() throws Exception {
		serve(bundleWithRow("Bundled"));
		start();
		waitGone(R.id.loading);
		assertTrue(new File(activity.getFilesDir(), MainActivity.BUNDLENAME).exists());

		start();
		waitGone(R.id.loading);
		assertEquals("Bundled", MainActivity.db.getTop(DB.RANG, false).get("raison").get(0));
		// The second start sent an If-Modified-Since equal to the kept file's time, which the
		// first download had set from Last-Modified, so the server answered 304.
		assertEquals("[200, 304]", answers.toString());
	}

	@Test
	public void aBundleWithoutADatabaseIsLoggedAsNoUpdate() throws Exception {
		serve(Files.readAllBytes(bundle(RuntimeEnvironment.getApplication(), "p1.png", png(3, 3)).toPath()));
		start();
		waitGone(R.id.loading);
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(activity.getString(R.string.app_name)))
			logged.add(item.msg);
		assertEquals("[BDD pas mise à jour.]", logged.toString());
	}

	/** Records how each download ended. */
	private static class Outcome implements OnFinishWorkListener {
		volatile String result;

		public void onFinishWork(boolean newVersion) {
			result = newVersion ? "new" : "same";
		}

		public void onFailWork() {
			result = "fail";
		}
	}

	private static String download(boolean force) throws Exception {
		final Outcome outcome = new Outcome();
		BundleDownloader.download(RuntimeEnvironment.getApplication(), MainActivity.BUNDLENAME, force, outcome);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return outcome.result != null;
			}
		});
		return outcome.result;
	}

	@Test
	public void downloadAsksOnlyForANewerBundleUnlessForced() throws Exception {
		serve(bundleWithRow("One"));
		assertEquals("new", download(false));
		// The first download stamped the kept file with the server's time, so this one sends
		// If-Modified-Since and gets 304. Force then skips that header and gets 200.
		assertEquals("same", download(false));
		assertEquals("new", download(true));
		assertEquals("[200, 304, 200]", answers.toString());
	}

	@Test
	public void failedDownloadsKeepTheBundle() throws Exception {
		assertEquals("fail", download(false)); // no address
		BundleDownloader.SERVER_URL = "http://127.0.0.1:1/";
		// The comment's premise is that nothing listens on port 1, so the connection itself fails.
		assertEquals("fail", download(false)); // no server
		serve(bundleWithRow("One"));
		File kept = bundle(RuntimeEnvironment.getApplication(), "a", new byte[] { 1 });
		// Appending missing/ moves the request off the bundle's path, so the server answers 404
		// and the download throws on the status.
		BundleDownloader.SERVER_URL += "missing/";
		assertEquals("fail", download(true)); // error status
		// A failed download deletes only its .tmp file, so the kept bundle still opens and its
		// entry a still reads 1.
		assertEquals(1, BundleDownloader.readZipFile(RuntimeEnvironment.getApplication(), MainActivity.BUNDLENAME, "a").read());
		assertTrue(kept.exists());
	}

	@Test
	public void readingAMissingBundleOrEntryFails() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		try {
			BundleDownloader.readZipFile(context, MainActivity.BUNDLENAME, "a");
			fail();
		} catch (IOException e) {
		}
		bundle(context, "a", new byte[] { 1 });
		try {
			BundleDownloader.readZipFile(context, MainActivity.BUNDLENAME, "b");
			fail();
		} catch (FileNotFoundException e) {
		}
		// readPlist turns the missing plist entry into null instead of throwing.
		assertNull(PlistManager.readPlist(context, MainActivity.BUNDLENAME, MainActivity.PLISTNAME));
	}
}
