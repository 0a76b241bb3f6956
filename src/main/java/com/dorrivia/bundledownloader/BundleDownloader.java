package com.dorrivia.bundledownloader;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Keeps a content bundle, a zip fetched from the bundle server, in the app's files folder and reads
 * its entries.
 */
public class BundleDownloader {

	/**
	 * Address of the bundle server, to which the bundle's name is appended. Empty means no server.
	 */
	public static String SERVER_URL = "";

	/**
	 * Fetches SERVER_URL + name on a thread of its own and tells the listener there. Unless force is
	 * set, a kept bundle is only fetched again when the server has a newer one.
	 */
	public static void download(final Context context, final String name, final boolean force,
			final OnFinishWorkListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File kept = new File(context.getFilesDir(), name);
				File tmp = new File(context.getFilesDir(), name + ".tmp");
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(SERVER_URL + name).openConnection();
					if (!force && kept.exists())
						connection.setIfModifiedSince(kept.lastModified());
					int status = connection.getResponseCode();
					if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
						listener.onFinishWork(false);
						return;
					}
					if (status != HttpURLConnection.HTTP_OK)
						throw new IOException("HTTP " + status);
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					try {
						copy(in, out);
					} finally {
						out.close();
						in.close();
					}
					if (!tmp.renameTo(kept))
						throw new IOException("Can't replace " + kept);
					if (connection.getLastModified() > 0)
						kept.setLastModified(connection.getLastModified());
				} catch (IOException e) {
					Log.w("BundleDownloader", "No bundle from " + SERVER_URL + name + ": " + e);
					tmp.delete();
					listener.onFailWork();
					return;
				} finally {
					if (connection != null)
						connection.disconnect();
				}
				listener.onFinishWork(true);
			}
		}).start();
	}

	/**
	 * The entry entryName of the kept bundle zipName, read whole, so that available() gives its size.
	 */
	public static InputStream readZipFile(Context context, String zipName, String entryName) throws IOException {
		ZipFile zip = new ZipFile(new File(context.getFilesDir(), zipName));
		try {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null)
				throw new FileNotFoundException(zipName + " has no " + entryName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = zip.getInputStream(entry);
			copy(in, out);
			in.close();
			return new ByteArrayInputStream(out.toByteArray());
		} finally {
			zip.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) != -1)
			out.write(buffer, 0, length);
	}
}
