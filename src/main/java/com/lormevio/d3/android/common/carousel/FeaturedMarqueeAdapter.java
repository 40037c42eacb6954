/*
 * A marquee adapter fixed to the featured type through the interned literal "FEATURES", which
 * matches TYPE_FEATURED by reference.
 */
package com.lormevio.d3.android.common.carousel;

import com.lormevio.d3.android.common.fragment.PromotedContentFragment;

public class FeaturedMarqueeAdapter extends MarqueeCarouselItemAdapter {

	public FeaturedMarqueeAdapter(PromotedContentFragment promotedContentFragment) {
		super(promotedContentFragment, "FEATURES");
	}

}
