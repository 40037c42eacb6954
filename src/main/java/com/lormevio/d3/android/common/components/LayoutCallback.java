package com.lormevio.d3.android.common.components;

/**
 * A simple call back interface to configure the {@link android.view.View#onLayout(boolean, int, int, int, int)}
 * callback method.
 */
public interface LayoutCallback {
	/**
	 * The {@link android.view.View#onLayout(boolean, int, int, int, int)} method
	 * trigger by the layout callback view. Implement this method in the layout
	 * aware class to perform the post layout functionality.
	 *
	 * @param changed
	 *            This is a new size or position for this view.
	 * @param leftX
	 *            Left position, relative to parent.
	 * @param topY
	 *            Top position, relative to parent.
	 * @param rightX
	 *            Right position, relative to parent.
	 * @param bottomY
	 *            Bottom position, relative to parent.
	 */
	void onLayoutCallback(boolean changed, int leftX, int topY, int rightX,
			int bottomY);
}
