/*
 * Category carousel adapter fixed to the "ORIGINALS" type; it passes the parent fragment to the
 * base adapter.
 */
package com.lormevio.d3.android.common.carousel;

import com.lormevio.d3.android.common.fragment.PromotedContentFragment;

public class OriginalsCategoryAdapter extends CategoryCarouselItemAdapter {
	
	public OriginalsCategoryAdapter(PromotedContentFragment parentFragment) {		
		super(parentFragment, "ORIGINALS");
	}	
}
