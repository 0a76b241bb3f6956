package com.dorrivia.coverflow;

/**
 * Told by a Coverflow what the user does with it.
 */
public interface OnImageChangeListener {

	/** The row is being dragged. */
	void onScroll();

	/** Image id was tapped. */
	void onImageClick(int id);

	/** Image id is now the centred one. */
	void onImageChange(int id);
}
