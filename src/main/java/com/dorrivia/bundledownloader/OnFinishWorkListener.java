package com.dorrivia.bundledownloader;

/**
 * Told by BundleDownloader.download, on the download's own thread, how the download ended.
 */
public interface OnFinishWorkListener {

	/**
	 * newVersion is false when the server answered that the kept bundle is still current.
	 */
	void onFinishWork(boolean newVersion);

	void onFailWork();
}
