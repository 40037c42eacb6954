/*
 * Marquee adapter fixed to the "ORIGINALS" type; it passes the parent fragment to the base marquee
 * adapter.
 */
package com.lormevio.d3.android.common.carousel;

import com.lormevio.d3.android.common.fragment.PromotedContentFragment;

public class OriginalsMarqueeAdapter extends MarqueeCarouselItemAdapter {
	
	public OriginalsMarqueeAdapter(PromotedContentFragment parentFragment) {		
		super(parentFragment, "ORIGINALS");
	}
}
