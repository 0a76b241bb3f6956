/*
 * Drives the home screen. A plain start shows the home fragment with the bottom navigation hidden,
 * no ad, and a copied database file. A start with a bundle of three ads shows one of them for five
 * seconds. Each ad's picture width equals its number, so a test can tell which ad was drawn and
 * check that a click opens the matching link. The tiles and the two partner buttons are each
 * checked for the screen or link they open.
 */
package com.dorrivia.voixdunord.entreprises2013;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dorrivia.voixdunord.entreprises2013.fragments.AccueilFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.ContactFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.PRNFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.PhotosFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.RechercheFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.TopFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class HomeTest extends AppTest {

	@Test
	public void startShowsHomeAndCopiesTheDatabase() throws Exception {
		start();
		assertTrue(screen() instanceof AccueilFragment);
		assertEquals(View.GONE, activity.findViewById(R.id.nav).getVisibility());
		assertNull("no plist, no ad", activity.findViewById(R.id.accueil_pub));
		assertTrue(activity.getDatabasePath(DB.DB_NAME).exists());
		// A row written straight into the copied file is read back through getTop, so the app
		// queries that same file.
		sql("INSERT INTO top (raison, rang) VALUES ('Alpha', '1')");
		assertEquals("Alpha", MainActivity.db.getTop(DB.RANG, false).get("raison").get(0));
		// no bundle server: the download fails and the bar hides
		waitGone(R.id.loading);
	}

	private static String ad(int i) {
		return "<dict><key>photo</key><string>pub" + i + ".png</string><key>lien</key><string>http://ad" + i + ".example/</string></dict>";
	}

	/** Three ads whose pictures are 1, 2 and 3 pixels wide. */
	private void startWithAds() throws Exception {
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array>" + ad(1) + ad(2) + ad(3) + "</array></plist>";
		// The plist and the three pictures go into the bundle before start(), so the home screen
		// has them on its first show.
		bundle(RuntimeEnvironment.getApplication(), MainActivity.PLISTNAME, plist.getBytes("UTF-8"),
				"pub1.png", png(1, 4), "pub2.png", png(2, 4), "pub3.png", png(3, 4));
		start();
	}

	@Test
	public void oneAdOfTheBundleShowsAndOpensItsOwnLink() throws Exception {
		startWithAds();
		ImageView pub = (ImageView) activity.findViewById(R.id.accueil_pub);
		int shown = ((BitmapDrawable) pub.getDrawable()).getBitmap().getWidth();
		pub.performClick();
		assertEquals("http://ad" + shown + ".example/", started().getDataString());

		// The close button removes both views rather than hiding them, since both lookups come
		// back null.
		click(R.id.accueil_pub_close);
		assertNull(activity.findViewById(R.id.accueil_pub));
		assertNull(activity.findViewById(R.id.accueil_pub_close));
	}

	@Test
	public void theAdGoesAfterFiveSecondsAndDoesNotComeBack() throws Exception {
		startWithAds();
		// At 4.9 s the ad is still there; the next 0.1 s reaches the five-second mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNotNull(activity.findViewById(R.id.accueil_pub));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNull(activity.findViewById(R.id.accueil_pub));

		// Going to another screen and back must not bring the ad back.
		click(R.id.accueil_contact);
		click(R.id.nav_accueil);
		assertTrue(screen() instanceof AccueilFragment);
		assertNull(activity.findViewById(R.id.accueil_pub));
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		start();
		int[] tiles = { R.id.accueil_top500, R.id.accueil_recherche, R.id.accueil_photos, R.id.accueil_prn, R.id.accueil_contact };
		Class<?>[] screens = { TopFragment.class, RechercheFragment.class, PhotosFragment.class, PRNFragment.class, ContactFragment.class };
		// tiles[i] and screens[i] are paired by index, so both arrays must keep the same order and
		// length.
		for (int i = 0; i < tiles.length; i++) {
			click(tiles[i]);
			assertEquals(screens[i], screen().getClass());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.nav).getVisibility());
			// Waits for the progress bar to go before returning home, so each screen has finished
			// loading first.
			waitGone(R.id.progress);
			click(R.id.nav_accueil);
		}
		click(R.id.lvm);
		assertEquals("http://www.partner-one.example/", started().getDataString());
		click(R.id.cci);
		assertEquals("http://www.partner-two.example/", started().getDataString());
	}
}
