/*
 * Opens one sheet of each kind: a top company, a company from the name-sorted top list, and a PRN
 * entry. For each, it checks that Twitter and Facebook both share the store link, and that the
 * tweet ends on the company name.
 */
package com.dorrivia.voixdunord.entreprises2013;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

public class ShareTest extends AppTest {

	private static final String STORE = "https://play.google.com/store/apps/details?id=com.dorrivia.voixdunord.entreprises2013";

	/** Twitter and Facebook on the sheet shown. */
	private void assertShares(String name) {
		click(R.id.twitter);
		Intent tweet = started();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertEquals("twitter.com", tweet.getData().getHost());
		// The tweet text uses a typographic apostrophe before "entreprise".
		assertTrue(tweet.getData().getQueryParameter("text").endsWith("l’entreprise " + name));
		assertEquals(STORE, tweet.getData().getQueryParameter("url"));
		click(R.id.facebook);
		Uri share = started().getData();
		assertEquals("www.facebook.com", share.getHost());
		assertEquals(STORE, share.getQueryParameter("u"));
	}

	@Test
	public void theThreeSheetsShareTheCompanyAndTheStoreLink() throws Exception {
		start();
		companies();
		click(R.id.accueil_top500);
		rows(null);
		clickRow(0);
		assertShares("Gamma");
		click(R.id.nav_top500);
		rows(null);
		rowsAfterClick(R.id.top_nom);
		// Under the name sort, row 2 is Delta, after Alpha and Beta.
		clickRow(2);
		assertShares("Delta");
		click(R.id.nav_prn);
		rows(null);
		clickRow(0);
		assertShares("Eta");
	}
}
