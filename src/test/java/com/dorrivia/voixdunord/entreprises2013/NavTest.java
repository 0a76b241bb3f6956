/*
 * Checks the bottom navigation. Each button opens its screen and marks itself and its label as
 * selected, and the home button empties the fragment back stack. The PRN list, its sheets and the
 * "others" menu start the expected intents. The selection check covers all ten navigation views,
 * so any extra highlighted view fails. Two tests also leave a screen before it loads and expect
 * leaveBeforeItLoads to print as an empty list.
 */
package com.dorrivia.voixdunord.entreprises2013;

import static org.junit.Assert.*;

import android.content.Intent;

import com.dorrivia.voixdunord.entreprises2013.fragments.AccueilFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.ContactFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.FichePRNFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.OthersFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.PRNFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.PhotosFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.RechercheFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.TopFragment;

import org.junit.Test;

import java.util.Arrays;

public class NavTest extends AppTest {

	/**
	 * Exactly the given button and label must be selected; every other view listed here must not
	 * be.
	 */
	private void assertSelected(int button, int label) {
		int[] buttons = { R.id.nav_accueil, R.id.nav_top500, R.id.nav_recherche, R.id.nav_photos, R.id.nav_autre,
				R.id.nav_txt_accueil, R.id.nav_txt_top500, R.id.nav_txt_recherche, R.id.nav_txt_photos, R.id.nav_txt_autre };
		for (int id : buttons)
			assertEquals(id == button || id == label, activity.findViewById(id).isSelected());
	}

	@Test
	public void navButtonsOpenTheirScreensAndAccueilEmptiesTheBackStack() throws Exception {
		start();
		click(R.id.accueil_top500);
		click(R.id.nav_recherche);
		assertTrue(screen() instanceof RechercheFragment);
		assertSelected(R.id.nav_recherche, R.id.nav_txt_recherche);
		click(R.id.nav_photos);
		assertTrue(screen() instanceof PhotosFragment);
		assertSelected(R.id.nav_photos, R.id.nav_txt_photos);
		waitGone(R.id.progress);
		click(R.id.nav_top500);
		assertTrue(screen() instanceof TopFragment);
		assertSelected(R.id.nav_top500, R.id.nav_txt_top500);
		// After home, Top 500, search, photos and Top 500 again, only one entry is on the back
		// stack, so navigation buttons do not pile screens up.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
		click(R.id.nav_autre);
		assertTrue(screen() instanceof OthersFragment);
		assertSelected(R.id.nav_autre, R.id.nav_txt_autre);
		click(R.id.nav_accueil);
		assertTrue(screen() instanceof AccueilFragment);
		assertSelected(R.id.nav_accueil, R.id.nav_txt_accueil);
		// Going home clears the back stack to zero.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

		assertEquals("[]", leaveBeforeItLoads(R.id.nav_photos, R.id.nav_accueil).toString());
	}

	@Test
	public void prnListOpensItsSheet() throws Exception {
		start();
		companies();
		click(R.id.accueil_prn);
		assertTrue(screen() instanceof PRNFragment);
		assertEquals(Arrays.asList("Eta", "Zeta"), rows(null));
		// The PRN list sits under the "others" tab, so that tab is the one highlighted.
		assertSelected(R.id.nav_autre, R.id.nav_txt_autre);
		clickRow(1);
		assertTrue(screen() instanceof FichePRNFragment);
		assertEquals("Zeta", text(R.id.titre));
		assertEquals("Douai", text(R.id.ville));
		assertEquals("Dirigeant : Zoe Zeta", text(R.id.dirigeant));
		click(R.id.ville);
		// The city opens a maps query on the city name.
		assertEquals("http://maps.google.fr/maps?q=Douai", started().getDataString());
		click(R.id.tel);
		assertEquals("tel:0327000001", started().getDataString());
		click(R.id.web);
		// Zeta's link opens over http and Eta's over https below, so the scheme is not forced to
		// one value.
		assertEquals("http://zeta.example", started().getDataString());
		click(R.id.back);
		// Reads the rows again after going back, so the click hits the reloaded list.
		rows(null);
		clickRow(0);
		click(R.id.web);
		assertEquals("https://eta.example", started().getDataString());
		click(R.id.nav_recherche);
		assertTrue(screen() instanceof RechercheFragment);
		assertSelected(R.id.nav_recherche, R.id.nav_txt_recherche);

		assertEquals("[]", leaveBeforeItLoads(R.id.nav_prn, R.id.nav_accueil).toString());
	}

	@Test
	public void othersOpensPrnAndContactWhoseActionsStartIntents() throws Exception {
		start();
		click(R.id.nav_autre);
		click(R.id.prn);
		assertTrue(screen() instanceof PRNFragment);
		click(R.id.nav_autre);
		click(R.id.contact);
		assertTrue(screen() instanceof ContactFragment);
		click(R.id.contact_tel);
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + activity.getString(R.string.contact_tel), dial.getData().toString());
		click(R.id.contact_mail);
		assertEquals("mailto:" + activity.getString(R.string.contact_mail), started().getDataString());
		click(R.id.contact_lien);
		assertEquals("http://" + activity.getString(R.string.contact_lien), started().getDataString());
	}
}
