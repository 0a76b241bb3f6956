package com.dorrivia.voixdunord.entreprises2013.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares the app's store page through Facebook's share page, with no SDK.
 */
public class ShareTool {

	private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.dorrivia.voixdunord.entreprises2013";

	public static void shareToFacebook(Activity activity) {
		Uri uri = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
				.appendQueryParameter("u", STORE_LINK).build();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
