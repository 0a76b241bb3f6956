package com.dorrivia.database;

/**
 * Told by a Database around each openDataBase and close.
 */
public interface DatabaseListener {

	void onOpening();

	void onOpened();

	void onClosing();

	void onClosed();
}
