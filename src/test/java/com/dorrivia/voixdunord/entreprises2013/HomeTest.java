package com.dorrivia.voixdunord.entreprises2013;

import static org.junit.Assert.*;

import android.view.View;

import com.dorrivia.voixdunord.entreprises2013.fragments.AccueilFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

public class HomeTest extends AppTest {

	@Test
	public void startShowsHomeAndCopiesTheDatabase() throws Exception {
		start();
		assertTrue(screen() instanceof AccueilFragment);
		assertEquals(View.GONE, activity.findViewById(R.id.nav).getVisibility());
		assertTrue(activity.getDatabasePath(DB.DB_NAME).exists());
		sql("INSERT INTO top (raison, rang) VALUES ('Alpha', '1')");
		assertEquals("Alpha", MainActivity.db.getTop(DB.RANG, false).get("raison").get(0));
		// no bundle server: the download fails and the bar hides
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.loading).getVisibility() == View.GONE;
			}
		});
	}
}
