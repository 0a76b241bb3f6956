/*
 * Turns a plist entry of the kept bundle into a list of string maps. BundleDownloader.readZipFile
 * gives the entry whole in memory, and an XML pull parser walks it once, building one map for each
 * dict.
 */
package com.dorrivia.coverflow;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.dorrivia.bundledownloader.BundleDownloader;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a property list kept in a content bundle.
 */
public class PlistManager {

	/**
	 * The plist's root array of dicts, each value as its text; null when the plist can't be read.
	 */
	public static ArrayList<HashMap<String, String>> readPlist(Context context, String zipName, String plistName) {
		try {
			InputStream in = BundleDownloader.readZipFile(context, zipName, plistName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> dict = null;
			String key = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// A key's text is held until the next value tag inside a dict takes it. Tags
					// outside any dict, such as plist and array, store nothing.
					if (tag.equals("dict"))
						dict = new HashMap<String, String>();
					else if (tag.equals("key"))
						key = parser.nextText();
					else if (dict != null)
						dict.put(key, parser.nextText());
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("dict")) {
					list.add(dict);
					dict = null;
				}
			}
			in.close();
			return list;
		} catch (Exception e) {
			// Any failure, whether a missing bundle or entry or XML that can't be parsed, ends in
			// null rather than a partial list.
			Log.w("PlistManager", "No plist " + plistName + ": " + e);
			return null;
		}
	}
}
