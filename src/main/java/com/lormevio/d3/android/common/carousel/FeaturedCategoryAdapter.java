/*
 * A category carousel adapter fixed to the featured cell. Its interned literal "FEATURES" matches
 * TYPE_FEATURED under the reference comparison in getView.
 */
package com.lormevio.d3.android.common.carousel;

import com.lormevio.d3.android.common.fragment.PromotedContentFragment;

public class FeaturedCategoryAdapter extends CategoryCarouselItemAdapter {

	public FeaturedCategoryAdapter(PromotedContentFragment promotedContentFragment) {
		super(promotedContentFragment, "FEATURES");
	}


}
