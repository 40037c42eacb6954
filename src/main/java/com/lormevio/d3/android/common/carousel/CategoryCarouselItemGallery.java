/*
 * A Gallery that remembers the last position passed to setSelection or setCurrentPosition and
 * exposes it through getCurrentPosition. It also reports every fling to an optional callback
 * before letting the Gallery handle the fling itself.
 */
package com.lormevio.d3.android.common.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CategoryCarouselItemGallery extends Gallery {
	
	public interface CategoryCarouselItemGalleryCallbacks {
		void onFlingTriggered(MotionEvent e1,MotionEvent e2,float vx, float vy);
	}
	private int currentPos;
	private CategoryCarouselItemGalleryCallbacks carouselItemGalleryCallbacks;

	public CategoryCarouselItemGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CategoryCarouselItemGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CategoryCarouselItemGallery(Context context) {
		super(context);
	}
	
	public void setCarouselItemGalleryCallbacks(CategoryCarouselItemGalleryCallbacks callbacks) {
		this.carouselItemGalleryCallbacks = callbacks;
	}
	@Override
	public void setSelection(int position, boolean animate) {
		super.setSelection(position, animate);
		// The position is stored after the superclass call, in both overloads, so
		// getCurrentPosition reflects the selection that was just requested.
		currentPos = position;
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		currentPos = position;
	}
	
	public int getCurrentPosition() {
		return currentPos;
	}
	
	public void setCurrentPosition(int currentPos) {
		this.currentPos = currentPos;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// The callback only observes the fling. Returning super's result keeps the normal fling
		// scrolling, with or without a callback.
		if (carouselItemGalleryCallbacks!=null) {
			carouselItemGalleryCallbacks.onFlingTriggered(e1, e2, velocityX, velocityY);
		}
		
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
}
