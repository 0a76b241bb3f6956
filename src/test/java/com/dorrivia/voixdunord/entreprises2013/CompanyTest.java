/*
 * Drives the company sheet from end to end. A company with a logo, leaders, questions, key figures
 * and addresses is written to the database, and its images are put in the kept bundle. The test
 * opens the sheet from the top list. It then checks the ad screen shown before the sheet, each
 * sub-screen, and the intents that the address rows start.
 */
package com.dorrivia.voixdunord.entreprises2013;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrivia.voixdunord.entreprises2013.fiche_e.CoordonneesFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.FicheEntrepriseFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.PubFragment;

import org.junit.Test;

import java.time.Duration;

public class CompanyTest extends AppTest {

	/** Epsilon has a logo, an ad, two leaders (one photo), two questions, key figures and two addresses. */
	private void openSheet(Object... ads) throws Exception {
		start();
		// HTML in the key figures, such as the italics and the euro entity, is expected to show as
		// plain text on the key figures screen.
		sql("INSERT INTO entreprise VALUES (7, 'Epsilon', 'Toujours plus loin', 'pub_e.png', 'Services', '<i>1987</i>', '<b>5</b> M&euro;', '120', 'Cotée')",
				"INSERT INTO logo (IDE, FICHIER, ordre) VALUES (7, 'logo_e.png', 1)",
				"INSERT INTO dirigeant (IDE, FICHIER, NOM, FONCTION, ordre) VALUES (7, 'dir_e.png', 'Paul Premier', 'PDG', 1), (7, 'absent.png', 'Sara Second', 'DG', 2)",
				"INSERT INTO qr (IDE, QUESTION, REPONSE, ordre) VALUES (7, 'Vos projets ?', 'Grandir.', 1), (7, 'Votre force ?', 'L''équipe.', 2)",
				"INSERT INTO adresse (ID, IDE, NOM, ADRESSE, TEL, FAX, MAIL, WEB, lat, long) VALUES"
						+ " (1, 7, 'Siège', '1 rue Une', '0320000007', '', 'info@epsilon.example', 'epsilon.example', '50.6', '3.06'),"
						+ " (2, 7, 'Usine', '2 rue Deux', '', '0320000008', '', '', '', '')");
		// Only logo_e.png and dir_e.png are bundled, and absent.png is left out on purpose. The ad
		// files come from the caller, so each test picks which ad names exist.
		Object[] entries = new Object[] { "logo_e.png", png(5, 3), "dir_e.png", png(4, 4) };
		Object[] all = new Object[entries.length + ads.length];
		System.arraycopy(entries, 0, all, 0, entries.length);
		System.arraycopy(ads, 0, all, entries.length, ads.length);
		bundle(activity, all);
		click(R.id.accueil_top500);
		// rows(null) waits until the list has any adapter, so the later clicks find a loaded list.
		// The name sort is then clicked before the first row is opened.
		rows(null);
		rowsAfterClick(R.id.top_nom);
		clickRow(0);
	}

	private int shownWidth(int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void companySheetShowsItsAdOnceThenItsDataAndSubScreens() throws Exception {
		openSheet("pub_e@2x.png", png(2, 1), "pub_e.png", png(1, 1));
		assertTrue(screen() instanceof PubFragment);
		// Both ad files are bundled, with widths 2 and 1, so width 2 shows that the @2x name is
		// tried before the plain one.
		assertEquals("the @2x ad first", 2, shownWidth(R.id.fiche_e_pub));
		click(R.id.fiche_e_pub_close);
		assertTrue(screen() instanceof FicheEntrepriseFragment);
		assertEquals(5, shownWidth(R.id.image));
		assertEquals("Toujours plus loin", text(R.id.slogan));

		click(R.id.dirigeants);
		ViewGroup leaders = (ViewGroup) activity.findViewById(R.id.liste);
		// Each leader takes a photo, a name and a function, with a bar between leaders: 3 + 1 + 3
		// = 7 children.
		assertEquals("photo, name, function, bar, photo, name, function", 7, leaders.getChildCount());
		assertTrue(((ImageView) leaders.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		assertEquals("Paul Premier", ((TextView) leaders.getChildAt(1)).getText().toString());
		assertEquals("PDG", ((TextView) leaders.getChildAt(2)).getText().toString());
		// The second leader's photo, absent.png, is not in the bundle, so the row falls back to
		// the R.drawable.id resource.
		assertEquals(R.drawable.id, shadowOf(((ImageView) leaders.getChildAt(4)).getDrawable()).getCreatedFromResId());
		click(R.id.back);
		assertTrue("the ad does not come back", screen() instanceof FicheEntrepriseFragment);

		click(R.id.interview);
		ViewGroup qr = (ViewGroup) activity.findViewById(R.id.liste);
		assertEquals(4, qr.getChildCount());
		for (int row = 0; row < 4; row += 2) {
			View q = ((ViewGroup) qr.getChildAt(row)).getChildAt(0);
			Rect shown = new Rect();
			assertTrue(q.getGlobalVisibleRect(shown));
			// A visible height equal to the full height means nothing clips the question.
			assertEquals("the question shows whole", q.getHeight(), shown.height());
		}
		CharSequence question = ((TextView) ((ViewGroup) qr.getChildAt(2)).getChildAt(0)).getText();
		assertEquals("Votre force ?", question.toString());
		assertEquals(android.graphics.Typeface.BOLD, ((Spanned) question).getSpans(0, 1, StyleSpan.class)[0].getStyle());
		assertEquals("L'équipe.", ((TextView) qr.getChildAt(3)).getText().toString());
		click(R.id.back);

		click(R.id.donneesCles);
		assertEquals("1987", text(R.id.contenu_creat));
		assertEquals("5 M€", text(R.id.contenu_ca));
		assertEquals("120", text(R.id.contenu_eff));
		assertEquals("Services", text(R.id.contenu_act));
		assertEquals("Cotée", text(R.id.contenu_divers));
		click(R.id.back);

		click(R.id.coordonnees);
		assertTrue(screen() instanceof CoordonneesFragment);
		assertEquals(5, shownWidth(R.id.imageLogo));
		ViewGroup blocks = (ViewGroup) activity.findViewById(R.id.cont);
		assertEquals(2, blocks.getChildCount());
		ViewGroup siege = (ViewGroup) blocks.getChildAt(0), usine = (ViewGroup) blocks.getChildAt(1);
		assertEquals("Siège", ((TextView) siege.getChildAt(0)).getText().toString());
		// Children of an address block run name, address, phone, fax, mail, web. The Siège block
		// has an empty fax, so index 3 is hidden.
		assertEquals("an empty fax is hidden", View.GONE, siege.getChildAt(3).getVisibility());
		siege.getChildAt(1).performClick();
		assertEquals("geo:?q=50.6,3.06", started().getDataString());
		siege.getChildAt(2).performClick();
		assertEquals("tel:0320000007", started().getDataString());
		siege.getChildAt(4).performClick();
		assertEquals("mailto:info@epsilon.example", started().getDataString());
		siege.getChildAt(5).performClick();
		assertEquals("http://epsilon.example", started().getDataString());
		usine.getChildAt(3).performClick();
		assertEquals("tel:0320000008", started().getDataString());
		assertEquals(View.GONE, usine.getChildAt(2).getVisibility());
		usine.getChildAt(1).performClick();
		// The Usine block has empty lat and long, so tapping its address starts nothing.
		assertNull("no coordinates, no map", started());
		click(R.id.back);
		assertTrue(screen() instanceof FicheEntrepriseFragment);
	}

	@Test
	public void theAdFallsBackToItsPlainNameAndClosesAfterFiveSeconds() throws Exception {
		openSheet("pub_e.png", png(1, 1));
		assertEquals(1, shownWidth(R.id.fiche_e_pub));
		// Five seconds of main-looper time pass with no tap, which must close the ad on its own
		// and show the navigation bar again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(screen() instanceof FicheEntrepriseFragment);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nav).getVisibility());
	}
}
