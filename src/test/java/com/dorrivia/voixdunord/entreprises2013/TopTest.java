/*
 * Tests the Top 500 list. It opens sorted by rank, and a second tap on the active sort header
 * reverses the order. City and activity sorts add group header rows. A row opens either the
 * top-company sheet or the company sheet, whose actions start map, dial and web intents.
 */
package com.dorrivia.voixdunord.entreprises2013;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivia.voixdunord.entreprises2013.fragments.FicheEntrepriseFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.FicheTopFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.TopFragment;

import org.junit.Test;

import java.util.Arrays;

public class TopTest extends AppTest {

	private void openTop() throws Exception {
		start();
		companies();
		click(R.id.accueil_top500);
		assertTrue(screen() instanceof TopFragment);
	}

	@Test
	public void topListSortsByRankAndOpensTheSheet() throws Exception {
		openTop();
		// The default order is by rank: Gamma 1, Alpha 2, Beta 10.
		assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), rows(null));
		assertTrue(activity.findViewById(R.id.top_rang).isSelected());
		ListView list = (ListView) activity.findViewById(R.id.liste);
		assertEquals("10", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.rang_txt)).getText().toString());

		clickRow(1);
		assertTrue(screen() instanceof FicheTopFragment);
		assertEquals("Alpha", text(R.id.titre));
	}

	@Test
	public void aSecondTapOnASortReversesIt() throws Exception {
		openTop();
		rows(null);
		// The rank sort is already active, so this first tap reverses it and the next one restores
		// it.
		assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), rowsAfterClick(R.id.top_rang));
		assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), rowsAfterClick(R.id.top_rang));
		// The name sort lists four companies, Delta included, against three in the rank sort.
		assertEquals(Arrays.asList("Alpha", "Beta", "Delta", "Gamma"), rowsAfterClick(R.id.top_nom));
		// Only the active sort header is selected.
		assertTrue(activity.findViewById(R.id.top_nom).isSelected());
		assertFalse(activity.findViewById(R.id.top_rang).isSelected());
		assertEquals(Arrays.asList("Gamma", "Delta", "Beta", "Alpha"), rowsAfterClick(R.id.top_nom));
	}

	@Test
	public void cityAndActivitySortsHaveHeaderRowsThatOpenNothing() throws Exception {
		openTop();
		rows(null);
		// City headers carry the "&21;" prefix in the row list.
		assertEquals(Arrays.asList("&21;Arras", "Alpha", "&21;Lille", "Beta", "Gamma"), rowsAfterClick(R.id.top_ville));
		ListView list = (ListView) activity.findViewById(R.id.liste);
		// The header row shows the bare city name, without the prefix.
		assertEquals("Lille", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.titre)).getText().toString());
		// Clicking a header row keeps the list on screen.
		clickRow(2);
		assertTrue(screen() instanceof TopFragment);

		assertEquals(Arrays.asList("&21;Commerce", "Alpha", "Delta", "&21;Industrie", "Beta", "Gamma"), rowsAfterClick(R.id.top_activite));
		clickRow(1);
		assertTrue(screen() instanceof FicheTopFragment);
		click(R.id.back);
		// After going back, the list keeps the activity sort, with Delta at row 2.
		assertEquals("Delta", rows(null).get(2));
		clickRow(2);
		assertTrue("an entreprise row opens the company sheet", screen() instanceof FicheEntrepriseFragment);
	}

	@Test
	public void topSheetShowsTheCompanyAndItsActionsStartIntents() throws Exception {
		openTop();
		rows(null);
		clickRow(2);
		assertEquals("Beta", text(R.id.titre));
		assertEquals("Rang : 10", text(R.id.rang));
		assertEquals("Industrie", text(R.id.activite));
		// The city is shown in upper case, yet the maps query uses "Lille".
		assertEquals("LILLE", text(R.id.ville));
		assertEquals("Dirigeant : Bob Beta", text(R.id.dirigeant));
		assertEquals("Effectifs : 90", text(R.id.effectif));
		assertEquals("0320000003", text(R.id.tel));
		click(R.id.ville);
		assertEquals("http://maps.google.fr/maps?q=Lille", started().getDataString());
		click(R.id.tel);
		// The phone action opens the dialler rather than calling: ACTION_DIAL with a tel: URI.
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0320000003", dial.getDataString());
		click(R.id.web);
		assertEquals("http://beta.example", started().getDataString());
		click(R.id.back);
		assertTrue(screen() instanceof TopFragment);
	}
}
