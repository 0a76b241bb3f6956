/*
 * Reads a bundled SQLite database of ranked companies, company profiles, photos and a list named
 * prn. It builds SQL by string concatenation and returns either raw cursors or column lists keyed
 * by column name. Methods that return a Cursor leave closing it to the caller. Methods that walk a
 * cursor here close it themselves. Every name or search text has its single quotes doubled before
 * it goes into a literal. Grouped listings put header entries into the same flat list as the rows.
 */
package com.dorrivia.voixdunord.entreprises2013;

import android.content.Context;
import android.database.Cursor;

import com.dorrivia.database.Database;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Relies on the inherited getReadableDatabase, cursorToList and cursorToTreeMap for the connection
 * and for turning cursors into lists.
 */
public class DB extends Database
{
	/**
	 * Sort keys for getTop and getTopOld; callers must pass one of these four for a query to be
	 * built.
	 */
	public static final int VILLE = 1;
	public static final int RANG = 2;
	public static final int NOM = 3;
	public static final int ACTIVITE = 4;
	/**
	 * Numbers written into the type column of search results, telling which table a match came
	 * from: top, entreprise or photo.
	 */
	public static final int RECHERCHE_TOP = 1;
	public static final int RECHERCHE_ENTREPRISE = 2;
	public static final int RECHERCHE_PHOTO = 3;

	/**
	 * Column names spelled as each table uses them; the upper- and lower-case pairs serve
	 * different tables, e.g. TITRE in entreprise and titre in photo, TEL in adresse and tel in top
	 * and prn.
	 */
	public static final String COL_TITRE = "TITRE";
	public static final String COL_TITRE_MINUS = "titre";
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_PHOTOGRAPHE = "photographe";
	public static final String COL_IDE = "IDE";
	public static final String COL_ID = "ID";
	public static final String COL_NOM = "NOM";
	public static final String COL_RANG = "rang";
	public static final String COL_VILLE = "ville";
	public static final String COL_DIRIGEANT = "dirigeant";
	public static final String COL_TEL = "TEL";
	public static final String COL_TEL_MINUS = "tel";
	public static final String COL_EFFECTIF_MINUS = "effectif";
	public static final String COL_WEB = "WEB";
	public static final String COL_WEB_MINUS = "web";
	public static final String COL_ACTIVITE = "activite";
	public static final String COL_RAISON = "raison";
	public static final String COL_QUESTION = "QUESTION";
	public static final String COL_REPONSE = "REPONSE";
	public static final String COL_PUB = "PUB";
	public static final String COL_LOGO = "logo";
	public static final String COL_PHOTO = "photo";
	public static final String COL_EFFECTIF = "EFFECTIF";
	public static final String COL_CA = "CA";
	public static final String COL_SECTEUR = "SECTEUR";
	public static final String COL_DIVERS = "DIVERS";
	public static final String COL_LAT = "lat";
	public static final String COL_LONG = "long";
	public static final String COL_MAIL = "MAIL";
	public static final String COL_FAX = "FAX";
	public static final String COL_ADRESSE = "ADRESSE";
	public static final String COL_FONCTION = "FONCTION";
	public static final String COL_FICHIER = "FICHIER";
	public static final String COL_DATECREA = "DATECREA";

	/**
	 * TYPE_TOP and TYPE_ENTREPRISE keep their quotes so they drop into SQL as string literals; the
	 * _VALUE forms are the unquoted text a cursor returns for those literals.
	 */
	public static final String COL_TYPE = "type";
	public static final String AS_TYPE = "type";
	public static final String AS_TRI = "tri";
	public static final String AS_ORDRE = "ordre";
	public static final String TYPE_TOP = "'top'";
	public static final String TYPE_TOP_VALUE = "top";
	public static final String TYPE_ENTREPRISE = "'entreprise'";
	public static final String TYPE_ENTREPRISE_VALUE = "entreprise";

	private static final String TBL_TOP = "top";
	private static final String TBL_ENTREPRISE = "entreprise";
	private static final String TBL_PRN = "prn";
	private static final String TBL_ADRESSE = "adresse";
	private static final String TBL_DIRIGEANT = "dirigeant";
	private static final String TBL_QR = "qr";
	private static final String TBL_PHOTO = "photo";
	private static final String TBL_LOGO = "logo";

	/**
	 * Not final, so the file name used by the constructor and by MainActivity's bundle extraction
	 * can be reassigned before either runs.
	 */
	public static String DB_NAME = "entreprises";
	public static String DB_EXT = ".sqlite";

	public DB(Context context) throws IOException
	{
		super(context, DB_NAME, DB_EXT, true);	
	}

	/**
	 * Reads only the top table. For VILLE and ACTIVITE it returns raison and rang lists that carry
	 * the same header entries, so index i in both lists is the same row or header. For RANG and
	 * NOM it returns the raison and rang lists from cursorToTreeMap.
	 */
	public TreeMap<String, List<String>> getTopOld(int sort, boolean desc)
	{
		String requete = null;
		switch(sort)
		{
		case VILLE:
			requete = "SELECT "+sqlIgnoreAccents(COL_RAISON)+","+sqlIgnoreAccents(COL_VILLE)+","+COL_RANG+" FROM "+TBL_TOP+" ORDER BY "+COL_VILLE+(desc?" DESC":"")+", "+COL_RAISON+(desc?" DESC":"");
			break;
		case RANG :
			requete = "SELECT "+COL_RAISON+","+COL_RANG+" FROM "+TBL_TOP+" ORDER BY CAST("+COL_RANG+" AS INTEGER)"+(desc?" DESC":"");
			break;
		case ACTIVITE :
			requete = "SELECT "+sqlIgnoreAccents(COL_RAISON)+","+sqlIgnoreAccents(COL_ACTIVITE)+","+COL_RANG+" FROM "+TBL_TOP+" ORDER BY "+COL_ACTIVITE+(desc?" DESC":"")+", "+COL_RAISON+(desc?" DESC":"");
			break;
		case NOM :
			requete = "SELECT "+sqlIgnoreAccents(COL_RAISON)+","+COL_RANG+" FROM "+TBL_TOP+" ORDER BY "+COL_RAISON+(desc?" DESC":"");
			break;
		}

		TreeMap<String, List<String>> tmp;
		if (sort == VILLE || sort == ACTIVITE)
		{
			tmp  = new TreeMap<String, List<String>>();
			// One cursor feeds both lists; cursorToListWithSeparator rewinds it with moveToFirst,
			// so the second pass starts again at the first row.
			Cursor c = getReadableDatabase().rawQuery(requete, null);
			tmp.put(COL_RAISON, cursorToListWithSeparator(c, COL_RAISON, sort==VILLE?COL_VILLE:COL_ACTIVITE));
			tmp.put(COL_RANG, cursorToListWithSeparator(c, COL_RANG, sort==VILLE?COL_VILLE:COL_ACTIVITE));
			c.close();
		}
		else
		{
			tmp = cursorToTreeMap(getReadableDatabase().rawQuery(requete, null), new String[]{COL_RAISON, COL_RANG});
		}

		return tmp;
	}

	/**
	 * For NOM and ACTIVITE, UNION merges top with entreprise and renames NOM to raison and SECTEUR
	 * to activite so both halves share column names. Each row is tagged with a type of top or
	 * entreprise. UNION drops rows that are identical in every column, so a name repeated within
	 * one table is listed once.
	 */
	public TreeMap<String, List<String>> getTop(int sort, boolean desc)
	{
		String requete = null;
		switch(sort)
		{
		case VILLE:
			requete = "SELECT "+sqlIgnoreAccents(COL_RAISON)+","+sqlIgnoreAccents(COL_VILLE)+","+COL_RANG+" FROM "+TBL_TOP+" ORDER BY "+COL_VILLE+(desc?" DESC":"")+", "+COL_RAISON+(desc?" DESC":"");
			break;
		case RANG :
			requete = "SELECT "+COL_RAISON+","+COL_RANG+" FROM "+TBL_TOP+" ORDER BY CAST("+COL_RANG+" AS INTEGER)"+(desc?" DESC":"");
			break;
		case NOM :
			requete = "SELECT DISTINCT "+sqlIgnoreAccents(COL_RAISON)+", "+TYPE_TOP+" AS "+COL_TYPE+", "+TYPE_TOP+" FROM "+TBL_TOP+" "+
					"UNION SELECT DISTINCT "+COL_NOM+" AS "+COL_RAISON+", "+TYPE_ENTREPRISE+" AS "+COL_TYPE+", "+TYPE_ENTREPRISE+" FROM "+TBL_ENTREPRISE+" "+
					"ORDER BY "+COL_RAISON+(desc?" DESC":"");
			break;
		case ACTIVITE :
			requete = "SELECT DISTINCT "+sqlIgnoreAccents(COL_RAISON)+","+
					sqlIgnoreAccents(COL_ACTIVITE)+","+
					TYPE_TOP+" AS "+COL_TYPE+", "+TYPE_TOP+" FROM "+TBL_TOP+" "+
					"UNION SELECT DISTINCT "+COL_NOM+" as "+COL_RAISON+", "+COL_SECTEUR+" as "+COL_ACTIVITE+", "+TYPE_ENTREPRISE+" AS "+COL_TYPE+", "+TYPE_ENTREPRISE+" from "+TBL_ENTREPRISE+" "+
					"ORDER BY "+COL_ACTIVITE+(desc?" DESC":"")+", "+
					COL_RAISON+(desc?" DESC":"");
			break;
		}

		TreeMap<String, List<String>> tmp;
		// VILLE yields only a raison list with city headers. ACTIVITE adds a type list built with
		// the same headers, so positions in the two lists line up.
		if (sort == VILLE || sort == ACTIVITE)
		{
			tmp  = new TreeMap<String, List<String>>();
			Cursor c = getReadableDatabase().rawQuery(requete, null);
			tmp.put(COL_RAISON, cursorToListWithSeparator(c, COL_RAISON, sort==VILLE?COL_VILLE:COL_ACTIVITE));
			if (sort == ACTIVITE)
				tmp.put(COL_TYPE, cursorToListWithSeparator(c, COL_TYPE, COL_ACTIVITE));
			c.close();
		}
		else
		{
			// RANG is keyed by raison and rang; NOM is keyed by raison and type.
			if (sort == RANG)
				tmp = cursorToTreeMap(getReadableDatabase().rawQuery(requete, null), new String[]{COL_RAISON, COL_RANG});
			else
				tmp = cursorToTreeMap(getReadableDatabase().rawQuery(requete, null), new String[]{COL_RAISON, COL_TYPE});
		}

		return tmp;
	}

	public Cursor getTopData(String nom)
	{
		// Doubling quotes turns l'usine into 'l''usine', so the literal stays closed. The match is
		// on the exact name.
		return getReadableDatabase().rawQuery("SELECT "+COL_RANG+", "+COL_ACTIVITE+", "+COL_VILLE+", "+COL_EFFECTIF_MINUS+", "+COL_DIRIGEANT+", "+COL_TEL_MINUS+", "+COL_WEB_MINUS+" FROM "+TBL_TOP+" WHERE "+COL_RAISON+" = '"+nom.replace("'", "''")+"'", null);
	}

	public List<String> getEntreprises()
	{
		// GROUP BY leaves one row per sector, and the LOCALIZED collation orders them.
		return cursorToList(getReadableDatabase().rawQuery("SELECT "+COL_SECTEUR+" FROM "+TBL_ENTREPRISE+" GROUP BY "+COL_SECTEUR+" ORDER BY "+COL_SECTEUR+" COLLATE LOCALIZED", null),COL_SECTEUR);
	}

	public List<String> getEntreprises(String sect)
	{
		return cursorToList(getReadableDatabase().rawQuery("SELECT "+sqlIgnoreAccents(COL_NOM)+" FROM "+TBL_ENTREPRISE+" WHERE "+COL_SECTEUR+" = '"+sect.replace("'", "''")+"' ORDER BY "+COL_NOM, null), COL_NOM);
	}

	public Cursor getCompanyData(String n)
	{
		return getReadableDatabase().rawQuery("SELECT "+COL_ID+", "+COL_TITRE+", "+COL_PUB+" FROM "+TBL_ENTREPRISE+" WHERE "+TBL_ENTREPRISE+"."+COL_NOM+" = '"+n.replace("'", "''")+"'", null);
	}

	/**
	 * Runs a substring search over three tables; SQLite LIKE ignores ASCII case, so "or" matches
	 * "Nord". UNION ALL keeps every match, so a name found in both top and entreprise appears
	 * twice. Ordering by name and then type puts the top row first. The returned type and tri
	 * lists are parallel: type.get(i) says which table tri.get(i) came from.
	 */
	public TreeMap<String, List<String>> getRecherche(String boutDeMot)
	{
		TreeMap<String, List<String>> tmp = new TreeMap<String, List<String>>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT "+COL_RAISON+" COLLATE LOCALIZED AS "+AS_TRI+", "+RECHERCHE_TOP+" AS "+AS_TYPE+" FROM "+TBL_TOP+" WHERE "+COL_RAISON+" LIKE '%"+boutDeMot.replace("'", "''")+"%' "+
				"UNION ALL SELECT "+COL_NOM+" COLLATE LOCALIZED AS "+AS_TRI+", "+RECHERCHE_ENTREPRISE+" AS "+AS_TYPE+" FROM "+TBL_ENTREPRISE+" WHERE "+COL_NOM+" LIKE '%"+boutDeMot.replace("'", "''")+"%' "+
				"UNION ALL SELECT "+COL_TITRE_MINUS+" COLLATE LOCALIZED AS "+AS_TRI+", "+RECHERCHE_PHOTO+" AS "+AS_TYPE+" FROM "+TBL_PHOTO+" WHERE "+COL_TITRE_MINUS+" LIKE '%"+boutDeMot.replace("'", "''")+"%' "+
				"ORDER BY "+AS_TRI+", "+AS_TYPE, null);

		tmp.put(AS_TYPE, cursorToList(c, AS_TYPE));
		tmp.put(AS_TRI, cursorToList(c, AS_TRI));
		c.close();
		return tmp;
	}
	
	/**
	 * Matches ranked companies whose upper-cased activiteBusiness contains the text. It returns
	 * the same parallel tri and type lists as getRecherche, with every type equal to
	 * RECHERCHE_TOP.
	 */
	public TreeMap<String, List<String>> searchByActivity(String boutDeMot)
	{
		TreeMap<String, List<String>> tmp = new TreeMap<String, List<String>>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT "+COL_RAISON+" COLLATE LOCALIZED AS "+AS_TRI+", "+RECHERCHE_TOP+" AS "+AS_TYPE+" FROM "+TBL_TOP+
					" where upper(activiteBusiness) like '%"+boutDeMot.replace("'", "''")+"%' " +
				" ORDER BY "+COL_RAISON, null);

		tmp.put(AS_TYPE, cursorToList(c, AS_TYPE));
		tmp.put(AS_TRI, cursorToList(c, AS_TRI));
		c.close();
		return tmp;
	}
	

	public Cursor getCompanyDonneesCles(String nom)
	{
		return getReadableDatabase().rawQuery("SELECT "+COL_DATECREA+", "+COL_CA+", "+COL_EFFECTIF+", "+COL_SECTEUR+", "+COL_DIVERS+" FROM "+TBL_ENTREPRISE+" WHERE "+COL_NOM+" = '"+nom.replace("'", "''")+"'", null);
	}	

	public Cursor getCompanyCoords(String nom)
	{
		// Joins adresse to entreprise on adresse.IDE = entreprise.ID. This gives one row per
		// address of the named company, in address ID order, and no rows for an unknown name.
		return getReadableDatabase().rawQuery("SELECT "+TBL_ADRESSE+"."+COL_NOM+", "+COL_ADRESSE+", "+COL_TEL+", "+COL_FAX+", "+COL_MAIL+", "+COL_WEB+", "+COL_LAT+", "+COL_LONG+" FROM "+TBL_ADRESSE+", "+TBL_ENTREPRISE+" WHERE "+TBL_ENTREPRISE+"."+COL_NOM+" = '"+nom.replace("'", "''")+"' AND "+TBL_ENTREPRISE+"."+COL_ID+" = "+TBL_ADRESSE+"."+COL_IDE+" ORDER BY "+TBL_ADRESSE+"."+COL_ID, null);
	}


	public Cursor getCompanyDirigeants(String nom)
	{
		// Leaders of the named company through the same IDE-to-ID join, in ordre order; the caller
		// closes the cursor.
		return getReadableDatabase().rawQuery("SELECT "+TBL_DIRIGEANT+"."+COL_FICHIER+", "+TBL_DIRIGEANT+"."+COL_NOM+", "+TBL_DIRIGEANT+"."+COL_FONCTION+" FROM "+TBL_DIRIGEANT+", "+TBL_ENTREPRISE+" WHERE "+TBL_ENTREPRISE+"."+COL_NOM+" = '"+nom.replace("'", "''")+"' AND "+TBL_DIRIGEANT+"."+COL_IDE+"="+TBL_ENTREPRISE+"."+COL_ID+" ORDER BY ordre", null);
	}

	public Cursor getCompanyQR(String nom)
	{
		return getReadableDatabase().rawQuery("SELECT "+TBL_QR+"."+COL_QUESTION+", "+TBL_QR+"."+COL_REPONSE+" FROM "+TBL_QR+", "+TBL_ENTREPRISE+" WHERE "+TBL_ENTREPRISE+"."+COL_NOM+" = '"+nom.replace("'", "''")+"' AND "+TBL_QR+"."+COL_IDE+"="+TBL_ENTREPRISE+"."+COL_ID+" ORDER BY ordre", null);
	}

	/**
	 * Four lists, one per photo column, all read from the same cursor in query order.
	 */
	public TreeMap<String, List<String>> getPhotos()
	{
		TreeMap<String, List<String>> tmp = new TreeMap<String, List<String>>();
		Cursor c = getReadableDatabase().rawQuery("SELECT "+COL_PHOTO+", "+COL_TITRE_MINUS+", "+COL_DESCRIPTION+", "+COL_PHOTOGRAPHE+" FROM "+TBL_PHOTO, null);
		tmp.put(COL_PHOTO, cursorToList(c, COL_PHOTO));
		tmp.put(COL_TITRE_MINUS, cursorToList(c, COL_TITRE_MINUS));
		tmp.put(COL_DESCRIPTION, cursorToList(c, COL_DESCRIPTION));
		tmp.put(COL_PHOTOGRAPHE, cursorToList(c, COL_PHOTOGRAPHE));
		c.close();
		return tmp;
	}

	/**
	 * Scans in query order until photo equals actual, then steps back one row. With photos a, b
	 * and c, b gives a and a gives null. A name that is not found ends the scan after the last row
	 * and gives null, as does an empty table.
	 */
	public String getPhotosPrev(String actual)
	{
		String s = null;
		Cursor c = getReadableDatabase().rawQuery("SELECT "+COL_PHOTO+" FROM "+TBL_PHOTO, null);
		c.moveToFirst();
		while (!c.isAfterLast() && !c.getString(c.getColumnIndex(COL_PHOTO)).equals(actual))
			c.moveToNext();
		if (!c.isFirst() && !c.isAfterLast())
		{
			c.moveToPrevious();
			s = c.getString(c.getColumnIndex(COL_PHOTO));
		}
		c.close();
		return s;
	}

	/**
	 * Mirror of getPhotosPrev: with a, b and c, b gives c, while c or an unknown name gives null.
	 */
	public String getPhotosNext(String actual)
	{
		String s = null;
		Cursor c = getReadableDatabase().rawQuery("SELECT "+COL_PHOTO+" FROM "+TBL_PHOTO, null);
		c.moveToFirst();
		while (!c.isAfterLast() && !c.getString(c.getColumnIndex(COL_PHOTO)).equals(actual))
			c.moveToNext();
		if (!c.isLast() && !c.isAfterLast())
		{
			c.moveToNext();
			s = c.getString(c.getColumnIndex(COL_PHOTO));
		}
		c.close();
		return s;
	}

	public List<String> getLogos(String nom)
	{
		return cursorToList(getReadableDatabase().rawQuery("SELECT "+TBL_LOGO+"."+COL_FICHIER+" FROM "+TBL_LOGO+", "+TBL_ENTREPRISE+" WHERE "+TBL_ENTREPRISE+"."+COL_NOM+" = '"+nom.replace("'", "''")+"' AND "+TBL_LOGO+"."+COL_IDE+"="+TBL_ENTREPRISE+"."+COL_ID+" ORDER BY ordre", null), COL_FICHIER);
	}

	/**
	 * Returns the position of the first photo whose title equals t exactly, counting from 0;
	 * titles a, b, c with t = c give 2. No match also returns 0, the same as a match on the first
	 * row.
	 */
	public int getPhotoIndex(String t)
	{
		int i = 0;
		Cursor c = getReadableDatabase().rawQuery("SELECT "+sqlIgnoreAccents(COL_TITRE_MINUS)+" FROM "+TBL_PHOTO, null);
		c.moveToFirst();
		while (!c.isAfterLast() && !c.getString(c.getColumnIndex(COL_TITRE_MINUS)).equals(t))
		{
			c.moveToNext();
			i++;
		}
		if (c.isAfterLast() || !c.getString(c.getColumnIndex(COL_TITRE_MINUS)).equals(t))
			i = 0;
		c.close();
		return i;
	}

	public TreeMap<String, List<String>> getPRN()
	{
		return cursorToTreeMap(getReadableDatabase().rawQuery("SELECT "+sqlIgnoreAccents(COL_RAISON)+" FROM "+TBL_PRN+" ORDER BY "+COL_RAISON, null), new String[]{COL_RAISON});
	}

	public Cursor getPRNData(String raison)
	{
		// String.valueOf turns a null raison into the text "null" instead of throwing.
		return getReadableDatabase().rawQuery("SELECT "+COL_VILLE+", "+COL_DIRIGEANT+", "+COL_TEL_MINUS+", "+COL_WEB_MINUS+" FROM "+TBL_PRN+" WHERE "+COL_RAISON+" = '"+String.valueOf(raison).replace("'", "''")+"' ORDER BY "+COL_RAISON, null);
	}

	/**
	 * Flattens column champ into one list, placing before each run of equal sort values a header
	 * made of the &21; prefix and that value. Rows must already be ordered by sort, or a group
	 * appears more than once. Rows Lille/A, Lille/B, Roubaix/C yield &21;Lille, A, B, &21;Roubaix,
	 * C.
	 */
	private List<String> cursorToListWithSeparator(Cursor c, String champ, String sort)
	{
		String last = "";
		List<String> tmp = new ArrayList<String>();
		c.moveToFirst();
		while (!c.isAfterLast())
		{
			if (last == null || last.equals("") || !last.equals(c.getString(c.getColumnIndex(sort))))
			{
				tmp.add("&21;" + c.getString(c.getColumnIndex(sort)));
				last = c.getString(c.getColumnIndex(sort));
			}
			tmp.add(c.getString(c.getColumnIndex(champ)));
			c.moveToNext();
		}
		return tmp;
	}

	private String sqlIgnoreAccents(String champ)
	{
		// Yields, for example, raison COLLATE LOCALIZED AS raison; the alias keeps the original
		// column name, so lookups by that name still work.
		return champ+" COLLATE LOCALIZED AS "+champ;
	}

}
