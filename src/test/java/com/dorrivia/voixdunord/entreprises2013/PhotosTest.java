package com.dorrivia.voixdunord.entreprises2013;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorrivia.coverflow.Coverflow;
import com.dorrivia.voixdunord.entreprises2013.fragments.PhotosFragment;
import com.dorrivia.voixdunord.entreprises2013.fragments.PhotosZoomFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** A screen wide enough to show the photos beside the centred one. */
@Config(qualifiers = "w900dp-h1000dp")
public class PhotosTest extends AppTest {

	/** Three photos, the third only as @2x, 30, 60 and 90 pixels wide (a third once decoded). */
	private void openPhotos() throws Exception {
		start();
		// Column order is file, title, description, photographer, matching the titre, desc and pg
		// views.
		sql("INSERT INTO photo VALUES ('p1.png', 'Un', 'Premier', 'Ph. A'), ('p2.png', 'Deux', 'Second', 'Ph. B'), ('p3.png', 'Trois', 'Dernier', 'Ph. C')");
		bundle(activity, "p1.png", png(30, 30), "p2.png", png(60, 30), "p3@2x.png", png(90, 30));
		click(R.id.nav_photos);
		waitGone(R.id.progress);
	}

	/**
	 * One second of main-looper time lets the row finish sliding before the texts are read.
	 */
	private static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void touch(int action, float x) {
		Coverflow c = (Coverflow) activity.findViewById(R.id.coverflow);
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state; y is the
		// middle of the view.
		c.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, c.getHeight() / 2f, 0));
	}

	/** Taps the coverflow this many images right of its centre. */
	private void tap(int images) {
		// Each image step is 430 px from the centre, so tap(1) lands 430 px right of it and tap(0)
		// lands on the centred photo.
		float x = activity.findViewById(R.id.coverflow).getWidth() / 2f + images * 430;
		touch(MotionEvent.ACTION_DOWN, x);
		touch(MotionEvent.ACTION_UP, x);
	}

	private int shownWidth(int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void galleryShowsThePhotosAndASecondTapOnTheCentredOneOpensTheZoom() throws Exception {
		// popup is a static field, so reflection sets it on null to make the popup view show on
		// this run.
		Field popup = PhotosFragment.class.getDeclaredField("popup");
		popup.setAccessible(true);
		popup.set(null, true);
		openPhotos();
		// The cached third picture is 30 wide: the 90 of the @2x file divided by three.
		assertEquals(30, PhotosFragment.bitmaps.get("p3.png").getWidth());
		assertEquals("Un", text(R.id.titre));
		assertEquals("Premier", text(R.id.desc));
		assertEquals("Ph. A", text(R.id.pg));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.popup).getVisibility());
		click(R.id.popup_ok);
		assertEquals(View.GONE, activity.findViewById(R.id.popup).getVisibility());

		// Right after the tap the texts still describe the first photo; they change once the row
		// has slid.
		tap(1);
		assertEquals("the texts follow once the photo is centred", "Un", text(R.id.titre));
		later();
		assertEquals("Deux", text(R.id.titre));
		assertEquals("Ph. B", text(R.id.pg));
		assertTrue(screen() instanceof PhotosFragment);
		// A tap on the centred photo opens the zoom, and idle() runs the pending work before the
		// check.
		tap(0);
		idle();
		assertTrue(screen() instanceof PhotosZoomFragment);
		// The second photo is a 60 px file, shown 20 px wide.
		assertEquals(20, shownWidth(R.id.photo));

		click(R.id.fermer);
		click(R.id.nav_accueil);
		click(R.id.nav_photos);
		// Once dismissed, the popup stays hidden on a later visit in the same run.
		assertEquals("the popup stays closed", View.GONE, activity.findViewById(R.id.popup).getVisibility());
	}

	@Test
	public void zoomStepsThroughTheGalleryAndCloseCentresTheLastPhotoSeen() throws Exception {
		openPhotos();
		tap(0);
		idle();
		assertEquals(10, shownWidth(R.id.photo));
		// Prev is hidden on the first photo and next is hidden on the last, as the checks below
		// confirm at both ends.
		assertEquals("opened on the first photo", View.GONE, activity.findViewById(R.id.photo_prev).getVisibility());
		click(R.id.photo_next);
		later();
		assertEquals(20, shownWidth(R.id.photo));
		click(R.id.photo_next);
		later();
		assertEquals(30, shownWidth(R.id.photo));
		assertEquals(View.GONE, activity.findViewById(R.id.photo_next).getVisibility());
		// Two quick prev taps with no wait already land on the first photo.
		click(R.id.photo_prev);
		click(R.id.photo_prev);
		assertEquals(10, shownWidth(R.id.photo));
		assertEquals(View.GONE, activity.findViewById(R.id.photo_prev).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_next).getVisibility());
		click(R.id.photo_next);
		click(R.id.photo_next);
		// Closing after reaching the third photo leaves the gallery centred on "Trois".
		click(R.id.fermer);
		assertTrue(screen() instanceof PhotosFragment);
		assertEquals("Trois", text(R.id.titre));
		tap(0);
		idle();
		assertEquals("opened on the last photo", View.GONE, activity.findViewById(R.id.photo_next).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_prev).getVisibility());
		click(R.id.fermer);

		click(R.id.nav_accueil);
		click(R.id.nav_photos);
		// Returning to the gallery starts again on the first photo, and waitUntil covers the time
		// it takes to load.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Un".equals(text(R.id.titre));
			}
		});
	}

	@Test
	public void aDragMovesTheRowAndCentresTheNearestPhoto() throws Exception {
		openPhotos();
		float centre = activity.findViewById(R.id.coverflow).getWidth() / 2f;
		touch(MotionEvent.ACTION_DOWN, centre);
		touch(MotionEvent.ACTION_MOVE, centre - 100);
		// The drag ends 700 px left of the centre. That is 700 / 430, about 1.6 images, which
		// rounds to two, so the third photo is centred.
		touch(MotionEvent.ACTION_MOVE, centre - 700);
		touch(MotionEvent.ACTION_UP, centre - 700);
		later();
		assertEquals("Trois", text(R.id.titre));
		// A drag on its own does not open the zoom.
		assertTrue(screen() instanceof PhotosFragment);
	}
}
