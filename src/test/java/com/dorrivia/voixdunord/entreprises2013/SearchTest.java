/*
 * Tests the search screen, whose single list mixes photos, ranked companies and other companies,
 * each with its own icon and each opening its own screen. type writes into the filter field and
 * returns the new rows, or null when the list's adapter was left unchanged. icon builds one row
 * and returns the drawable resource its type icon came from.
 */
package com.dorrivia.voixdunord.entreprises2013;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorrivia.voixdunord.entreprises2013.fragments.FicheEntrepriseFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.FicheTopFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.PhotosFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class SearchTest extends AppTest {

	private void openSearch() throws Exception {
		start();
		bundle(activity, "p1.jpg", png(2, 2), "p2.jpg", png(2, 2));
		companies();
		// The doubled quote stores the name L'Atelier with a single apostrophe.
		sql("INSERT INTO photo VALUES ('p1.jpg', 'Beffroi', 'Le beffroi', 'Ph. Un'), ('p2.jpg', 'Alpes', 'Les Alpes', 'Ph. Deux')",
				"INSERT INTO top (raison, rang) VALUES ('L''Atelier', '4')");
		click(R.id.accueil_recherche);
	}

	private List<String> type(String text) throws Exception {
		EditText field = (EditText) activity.findViewById(R.id.filtre);
		ListAdapter old = ((ListView) activity.findViewById(R.id.liste)).getAdapter();
		field.setText(text);
		// A null result means the edit kept the old adapter; otherwise the old adapter is handed
		// to rows.
		return old != null && ((ListView) activity.findViewById(R.id.liste)).getAdapter() == old ? null : rows(old);
	}

	private int icon(int position) {
		ListView list = (ListView) activity.findViewById(R.id.liste);
		View row = list.getAdapter().getView(position, null, list);
		return shadowOf(((ImageView) row.findViewById(R.id.type)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void searchListsTopCompaniesCompaniesAndPhotosThatEachOpenTheirScreen() throws Exception {
		openSearch();
		// "l" matches in any case and at any position. The hits come in name order whatever their
		// kind: photo Alpes, top company Alpha, company Delta.
		assertEquals(Arrays.asList("Alpes", "Alpha", "Delta", "L'Atelier"), type("l"));
		assertEquals(R.drawable.photos, icon(0));
		assertEquals(R.drawable.statistics, icon(1));
		assertEquals(R.drawable.check, icon(2));

		// The soft keyboard is shown first, so the row click can be seen to hide it.
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(activity.findViewById(R.id.filtre), 0);
		clickRow(1);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertTrue(screen() instanceof FicheTopFragment);
		assertEquals("Alpha", text(R.id.titre));
		click(R.id.back);

		// The query is typed again after each return, so the list holds the same four rows.
		type("l");
		clickRow(2);
		assertTrue(screen() instanceof FicheEntrepriseFragment);
		click(R.id.back);

		type("l");
		clickRow(0);
		assertTrue(screen() instanceof PhotosFragment);
		// The gallery must load before the chosen photo is centred, hence the wait for its title.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Alpes".equals(text(R.id.titre));
			}
		});
		assertEquals("Ph. Deux", text(R.id.pg));
	}

	@Test
	public void blankEditsKeepTheListAndApostrophesMatch() throws Exception {
		openSearch();
		// A query containing an apostrophe still matches.
		assertEquals(Arrays.asList("L'Atelier"), type("L'At"));
		assertNull("a blank edit keeps the list", type("   "));
		// Three blanks leave the one-row list from the previous query in place.
		assertEquals(1, ((ListView) activity.findViewById(R.id.liste)).getAdapter().getCount());
	}
}
