/*
 * Stand-in for the Twitter kit's tweet composer, a share service that is not rebuilt here: show()
 * opens the web composer with the text and the link.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

	public static class Builder {
		private final Context context;
		private String text = "";
		private URL url;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public Builder url(URL url) {
			this.url = url;
			return this;
		}

		/** The web composer takes no image. */
		public Builder image(Uri imageUri) {
			return this;
		}

		public void show() {
			Uri.Builder uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
					.appendQueryParameter("text", text);
			if (url != null)
				uri.appendQueryParameter("url", url.toString());
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
		}
	}
}
