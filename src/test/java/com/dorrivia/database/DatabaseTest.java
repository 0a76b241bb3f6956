/*
 * Robolectric tests for Database, run through a subclass that reaches its protected members. They
 * build SQLite files from the shipped entreprises.sqlite asset and feed them to each constructor.
 * Then they check which copy is kept, how nested opens and closes are counted and told to a
 * DatabaseListener, and how cursors become lists and maps.
 */
package com.dorrivia.database;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/** The library's caller: a database of its own, through each of the four constructors. */
	static class Lib extends Database {
		Lib(Context c, InputStream in, String path, String name, boolean canBeModif) throws IOException {
			super(c, in, path, name, ".sqlite", canBeModif);
		}

		Lib(Context c, String zip, String path, String name, boolean canBeModif) throws IOException {
			super(c, zip, path, name, ".sqlite", canBeModif);
		}

		Lib(Context c, String path, String name, boolean canBeModif) throws IOException {
			super(c, path, name, ".sqlite", canBeModif);
		}

		Lib(Context c, String name, boolean canBeModif) throws IOException {
			super(c, name, ".sqlite", canBeModif);
		}

		List<String> names() {
			return cursorToList(myDataBase.rawQuery("SELECT raison FROM top", null), "raison");
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final String dir = context.getCacheDir() + "/lib";
	/**
	 * Byte length expected of an untouched copy of the shipped database. The tests compare copies
	 * against it to tell a fresh copy from a kept, changed one.
	 */
	private static final int SHIPPED = 36864;

	/** The shipped database with these top companies. */
	private byte[] database(String... names) throws IOException {
		File f = File.createTempFile("source", ".sqlite");
		// createTempFile makes the file, and Files.copy without REPLACE_EXISTING refuses a target
		// that exists, so the file is removed first.
		f.delete();
		Files.copy(context.getAssets().open("entreprises.sqlite"), f.toPath());
		SQLiteDatabase d = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Each name's rang is its length, so A, BB and CCC sort as 1, 2 and 3 in the cursor test.
		for (String n : names)
			d.execSQL("INSERT INTO top (raison, rang) VALUES (?, ?)", new Object[] { n, n.length() });
		d.close();
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void eachConstructorCopiesItsSource() throws Exception {
		Lib stream = new Lib(context, new ByteArrayInputStream(database("S")), dir, "stream", false);
		stream.openDataBase();
		assertEquals(Arrays.asList("S"), stream.names());

		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(context.getFilesDir(), "b.zip")));
		zip.putNextEntry(new ZipEntry("zip.sqlite"));
		zip.write(database("Z"));
		zip.close();
		// b.zip is written to the files folder with the entry zip.sqlite, which matches the name
		// zip plus the .sqlite extension that Lib passes.
		Lib fromZip = new Lib(context, "b.zip", dir, "zip", false);
		fromZip.openDataBase();
		assertEquals(Arrays.asList("Z"), fromZip.names());

		// Without a stream or a zip, the shipped asset is the source. The copy lands in dir, or in
		// the app's database path when no folder is given.
		new Lib(context, dir, "entreprises", false);
		assertEquals(SHIPPED, new File(dir, "entreprises").length());
		new Lib(context, "entreprises", false);
		assertEquals(SHIPPED, context.getDatabasePath("entreprises").length());
	}

	@Test
	public void aChangedCopyIsKeptOnlyWhenItMayBeModifiedAndABrokenOneIsCopiedAgain() throws Exception {
		Lib lib = new Lib(context, dir, "entreprises", false);
		lib.openDataBase();
		lib.myDataBase.execSQL("CREATE TABLE extra (x)");
		lib.close();
		File copy = new File(dir, "entreprises");
		long changed = copy.length();
		assertTrue(changed > SHIPPED);

		new Lib(context, dir, "entreprises", true);
		assertEquals(changed, copy.length());
		// A new table grew the file past SHIPPED. With canBeModif true, just above, that changed
		// copy was left alone; with false, it is replaced by the shipped one.
		new Lib(context, dir, "entreprises", false);
		assertEquals(SHIPPED, copy.length());

		FileOutputStream out = new FileOutputStream(copy);
		out.write("not a database".getBytes());
		out.close();
		new Lib(context, dir, "entreprises", true);
		assertEquals(SHIPPED, copy.length());
	}

	@Test
	public void openAndCloseCountOpensAndTellTheListener() throws Exception {
		Lib lib = new Lib(context, dir, "entreprises", false);
		final StringBuilder events = new StringBuilder();
		lib.setOnDatabaseListener(new DatabaseListener() {
			public void onOpening() {
				events.append("opening ");
			}

			public void onOpened() {
				events.append("opened ");
			}

			public void onClosing() {
				events.append("closing ");
			}

			public void onClosed() {
				events.append("closed ");
			}
		});
		lib.openDataBase();
		SQLiteDatabase first = lib.myDataBase;
		// A second open reuses the open handle. The first close below only lowers the count, so
		// the handle stays open until the second close.
		lib.openDataBase();
		assertSame(first, lib.myDataBase);
		lib.close();
		assertTrue(first.isOpen());
		lib.close();
		assertFalse(first.isOpen());
		// A close with nothing open still tells the listener closing and closed, as the expected
		// event string shows.
		lib.close();
		lib.openDataBase();
		assertTrue(lib.myDataBase.isOpen());
		assertEquals("opening opened opening opened closing closed closing closed closing closed opening opened ", events.toString());
	}

	@Test
	public void cursorsAreReadFromTheirFirstRow() throws Exception {
		Lib lib = new Lib(context, new ByteArrayInputStream(database("A", "BB", "CCC")), dir, "rows", true);
		lib.openDataBase();
		Cursor c = lib.myDataBase.rawQuery("SELECT raison, rang FROM top ORDER BY rang", null);
		// The cursor is left on its last row on purpose: each conversion must start again from the
		// first row.
		c.moveToLast();
		assertEquals(Arrays.asList("A", "BB", "CCC"), lib.cursorToList(c, "raison"));
		assertEquals(Arrays.asList("CCC", "BB", "A"), lib.cursorToListInverted(c, "raison"));
		TreeMap<String, List<String>> map = lib.cursorToTreeMap(c, new String[] { "raison", "rang" });
		assertEquals(Arrays.asList("A", "BB", "CCC"), map.get("raison"));
		assertEquals(Arrays.asList("1", "2", "3"), map.get("rang"));

		Cursor empty = lib.myDataBase.rawQuery("SELECT raison, rang FROM top WHERE 0", null);
		// An empty result gives empty lists, and the map still holds a list for each column asked
		// for.
		assertEquals(Collections.emptyList(), lib.cursorToList(empty, "raison"));
		assertEquals(Collections.emptyList(), lib.cursorToTreeMap(empty, new String[] { "raison", "rang" }).get("rang"));
	}
}
