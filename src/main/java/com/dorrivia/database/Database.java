/*
 * Keeps a SQLite database file in a chosen folder in step with a bundled source stream, and counts
 * nested opens of one shared connection. Each constructor sets the folder and file name, gets the
 * source stream (a given stream, an entry of a downloaded zip, or an asset named name plus ext),
 * then calls createDataBase. That call uses checkDataBase to decide whether the file on disk can
 * stay, and otherwise deletes it and lets copyDataBase write the stream out. openDataBase repeats
 * that check, opens the connection only on the first of nested calls, and close releases it only
 * on the last; listener callbacks surround both.
 */
package com.dorrivia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrivia.bundledownloader.BundleDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public abstract class Database extends SQLiteOpenHelper {

	/**
	 * Result of checkDataBase: OK when the file opens and the source size matches or no source
	 * stream is left, DIFFERENT when it opens but the sizes differ, and NOK when it is missing,
	 * will not open, or the check throws.
	 */
	private enum DB_STATE{OK, DIFFERENT, NOK};
		
	protected SQLiteDatabase myDataBase;
	protected Context context;
	private String          path = "";
	private String          name = "";
	/**
	 * Number of openDataBase calls not yet matched by close; the connection is opened when this is
	 * 0 and closed when it is 1.
	 */
	private int nbDbEnCours;
	/**
	 * When true, a file that opens but differs from the source is kept instead of being copied
	 * again.
	 */
	private boolean canBeModif;
	/**
	 * Source for the copy; copyDataBase sets it to null after writing, and it stays null if it
	 * could not be opened.
	 */
	private InputStream inputStream; 
	
	public Database(Context context, InputStream inDb, String path, String name, String ext, boolean canBeModif) throws IOException{
		super(context, name, null, 1);
		
		
		this.context = context;
		this.path = path;
		// Adds the trailing separator so that path + name is a file path; for example "/data/x"
		// becomes "/data/x/".
		if (!path.endsWith("/"))
			this.path+="/";
		this.name = name;
		this.canBeModif = canBeModif;
		this.inputStream = inDb;
		createDataBase();
	}
	
	
	public Database(Context context, String filename, String path, String name, String ext, boolean canBeModif) throws IOException{
		super(context, name, null, 1);
		this.context = context;
		this.path = path;
		if (!path.endsWith("/"))
			this.path+="/";
		this.name = name;
		this.canBeModif = canBeModif;
		try {
			// A failed read is only logged and leaves inputStream null, so createDataBase leaves
			// an empty file unless a file that opens is already there.
			inputStream = BundleDownloader.readZipFile(context, filename, name+ext);
		}catch (IOException e){
			e.printStackTrace();
		}
		createDataBase();
	}
	
	public Database(Context context, String path, String name, String ext, boolean canBeModif) throws IOException{
		super(context, name, null, 1);

		this.context = context;
		this.path = path;
		if (!path.endsWith("/"))
			this.path+="/";
		this.name = name;
		this.canBeModif = canBeModif;
		try {
			this.inputStream = this.context.getAssets().open(name+ext);
		}catch (IOException e){
			e.printStackTrace();
		}
		createDataBase();
	}
	
	public Database(Context context, String name,String ext, boolean canBeModif) throws IOException{
		super(context, name, null, 1);
        	
		this.context = context;
		// Uses the app's default database folder, the parent of the path Android gives for name.
		this.path = context.getDatabasePath(name).getParent() + "/";
		this.name = name;
		this.canBeModif = canBeModif;
		try {
			this.inputStream = this.context.getAssets().open(name+ext);
		}catch (IOException e){
			e.printStackTrace();
		}
		createDataBase();
		
	}
	
	
    private void createDataBase() throws IOException{
    	DB_STATE dbExist = checkDataBase();
    	
    	// Keeps the file when it is OK, or DIFFERENT and changes are allowed; every other case
    	// goes to the else branch, which replaces it.
    	if(dbExist == DB_STATE.OK || (canBeModif && dbExist == DB_STATE.DIFFERENT));
        else{ 
	        try{
	            (new File(path + name)).delete();
	        }catch (Exception e){}
			try {
				copyDataBase();
			} catch (IOException e) {
				e.printStackTrace();
				(new File(path + name)).createNewFile();
			} 
        }
    }
 
    private DB_STATE checkDataBase(){
    	SQLiteDatabase checkDB = null;
 
    	try{
    		// Opening the file is the test of whether it is valid; a failure leaves checkDB null.
    		checkDB = SQLiteDatabase.openDatabase(path + name, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	
    	try{
    		File f = new File(path + name);
    		if(f.exists()){
    			if (checkDB != null){
    				// the source size differing from the file on disk means the database was changed
    				if(inputStream != null && inputStream.available() != f.length())
    					return DB_STATE.DIFFERENT;
    				return DB_STATE.OK;
    			} else {
    				(new File(path + name)).delete();
    				return DB_STATE.NOK;
    			}
    		} else
    			return DB_STATE.NOK;
    	}catch(Exception e){
    		return DB_STATE.NOK;    		
    	}finally{
    		if(checkDB != null)
    			checkDB.close();
    	}
    }
 
    /**
     * The source stream is read to its end, closed and dropped here, so it can only be copied once
     * and later checks only ask whether the copy opens. A null stream leaves an empty file.
     */
    private void copyDataBase() throws IOException{
    	File f = new File(path, name);
    	// Creates missing parent folders so a custom path works on first use.
    	f.getParentFile().mkdirs();
    	f.createNewFile();
    	
    	if(inputStream != null){
 	    	OutputStream myOutput = new FileOutputStream(f);
	    	try {
		    	byte[] buffer = new byte[1024];
		    	int length;
		    	// Copies in 1 KB chunks until read returns 0 or -1.
		    	while ((length = inputStream.read(buffer)) > 0){
		    		myOutput.write(buffer, 0, length);
		    	}
		 
		    	myOutput.flush();
	    	} finally {
		    	myOutput.close();
	    	}
	    	inputStream.close();
	    	inputStream = null;
    	}
    }
 
    public void openDataBase() throws SQLException {
        if (databaseListener != null)
            databaseListener.onOpening();
        try {
            // Runs the check again so a file that is missing or will not open is replaced before
            // use; once the stream has been used up, the replacement is an empty file.
            createDataBase();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    	
    	// Only the first of nested opens makes the connection; later calls share myDataBase and
    	// only raise the count. For example, two opens and then one close leave it open.
    	if (nbDbEnCours == 0){
    		String myPath = path + name;
    		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    		try{
    			// Locale errors are ignored and the connection stays usable.
    			myDataBase.setLocale(Locale.FRANCE);
    		}catch (Exception e) {}
    	}
    	nbDbEnCours++;
        if (databaseListener != null)
            databaseListener.onOpened();
    }
 
    @Override
	public synchronized void close() {
        if (databaseListener != null)
            databaseListener.onClosing();
        try{
	    	// Closes the connection only when this is the last open still outstanding.
	    	if (nbDbEnCours == 1 && myDataBase != null)
				myDataBase.close();
        }catch (Exception e) {e.printStackTrace();}
		nbDbEnCours--;
		// Clamps the count so extra close calls cannot push it below zero; a close at 0 goes to -1
		// and is set back to 0.
		if (nbDbEnCours<0)
			nbDbEnCours=0;
        if (databaseListener != null)
            databaseListener.onClosed();
	}
 
	@Override
	public void onCreate(SQLiteDatabase db){
		try{
			db.setLocale(Locale.FRANCE);
		}catch (Exception e) {}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	}
 
	
	/**
	 * Collects one column from every row in cursor order; the cursor is left past its last row and
	 * not closed, so the caller must close it. An empty cursor gives an empty list.
	 */
	protected List<String> cursorToList(Cursor c, String champ){
		c.moveToFirst();
		List<String> tmp = new ArrayList<String>();
		while(!c.isAfterLast()){
			tmp.add(c.getString(c.getColumnIndex(champ)));
			c.moveToNext();
		}
		return tmp;
	}


	protected List<String> cursorToListInverted(Cursor c, String champ){
		c.moveToFirst();
		List<String> tmp = new ArrayList<String>();
		while(!c.isAfterLast()){
			// Inserting at index 0 reverses the order; for example, rows a, b, c give [c, b, a].
			tmp.add(0, c.getString(c.getColumnIndex(champ)));
			c.moveToNext();
		}
		return tmp;
	}

	
	
	/**
	 * Builds one list per requested column, all of the same length and in row order; for example,
	 * columns {"x","y"} over two rows give x -> [x1, x2] and y -> [y1, y2].
	 */
	protected TreeMap<String, List<String>> cursorToTreeMap(Cursor c, String[] champs){
		c.moveToFirst();
		TreeMap<String, List<String>> ret = new TreeMap<String, List<String>>();
		for(String s:champs){
			ret.put(s, new ArrayList<String>());
		}
		
		while(!c.isAfterLast()){
			for (String s:champs)
				ret.get(s).add(c.getString(c.getColumnIndex(s)));
			c.moveToNext();
		}
		return ret;
	}
	
    /**
     * Optional observer; when it is null, open and close run without callbacks.
     */
    private DatabaseListener databaseListener = null;

    public void setOnDatabaseListener(DatabaseListener l) {
        databaseListener = l;
    }
 
	
}
