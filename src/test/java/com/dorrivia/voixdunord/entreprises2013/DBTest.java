/*
 * Checks the query methods behind the screens against the rows from companies(). getTopOld returns
 * parallel "raison" and "rang" lists. getEntreprises lists sectors, or the companies of one
 * sector. searchByActivity returns parallel "tri" and "type" lists.
 */
package com.dorrivia.voixdunord.entreprises2013;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class DBTest extends AppTest {

	/**
	 * Reads one sort from getTopOld and compares both lists, so names and ranks must stay aligned
	 * index by index.
	 */
	private static void assertTop(int sort, boolean desc, List<String> names, List<String> ranks) {
		TreeMap<String, List<String>> top = MainActivity.db.getTopOld(sort, desc);
		assertEquals(names, top.get("raison"));
		assertEquals(ranks, top.get("rang"));
	}

	@Test
	public void getTopOldSortsByEachKeyWithRanksAlongside() {
		start();
		companies();
		// Ranks come out as 1, 2, 10, which is numeric order; compared as text, "10" would sort
		// before "2".
		assertTop(DB.RANG, false, Arrays.asList("Gamma", "Alpha", "Beta"), Arrays.asList("1", "2", "10"));
		assertTop(DB.NOM, true, Arrays.asList("Gamma", "Beta", "Alpha"), Arrays.asList("1", "10", "2"));
		// City and activity sorts put a group header, prefixed "&21;", at the same index in both
		// lists, followed by that group's companies.
		assertTop(DB.VILLE, false, Arrays.asList("&21;Arras", "Alpha", "&21;Lille", "Beta", "Gamma"),
				Arrays.asList("&21;Arras", "2", "&21;Lille", "10", "1"));
		assertTop(DB.ACTIVITE, true, Arrays.asList("&21;Industrie", "Gamma", "Beta", "&21;Commerce", "Alpha"),
				Arrays.asList("&21;Industrie", "1", "10", "&21;Commerce", "2"));
	}

	@Test
	public void sectorsAreListedOnceInLocalOrderWithTheirCompanies() {
		start();
		companies();
		sql("INSERT INTO entreprise (NOM, SECTEUR) VALUES ('École B', 'éducation'), ('École A', 'éducation'),"
				+ " ('Forge', 'Industrie'), ('Théâtre', 'Arts d''été')");
		// "éducation" falls between "Commerce" and "Industrie", so the sector order ignores case
		// and accents. The doubled quote in the insert becomes a single apostrophe.
		assertEquals(Arrays.asList("Arts d'été", "Commerce", "éducation", "Industrie"), MainActivity.db.getEntreprises());
		assertEquals(Arrays.asList("Théâtre"), MainActivity.db.getEntreprises("Arts d'été"));
		// "École A" comes first even though "École B" was inserted first.
		assertEquals(Arrays.asList("École A", "École B"), MainActivity.db.getEntreprises("éducation"));
	}

	@Test
	public void searchByActivityFindsTheWordInTheTopCompaniesBusiness() {
		start();
		companies();
		TreeMap<String, List<String>> found = MainActivity.db.searchByActivity("ACIER");
		// The upper-case word still finds two companies, and each is tagged "1".
		assertEquals(Arrays.asList("Beta", "Gamma"), found.get("tri"));
		assertEquals(Arrays.asList("1", "1"), found.get("type"));
	}
}
