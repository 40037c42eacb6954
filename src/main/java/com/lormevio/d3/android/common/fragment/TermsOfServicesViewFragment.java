/*
 * Terms of use page shown through SettingsWebViewFragment, which loads the address returned by
 * getURL. On view creation it reports the view through TOSReporting and, under mobile settings,
 * shows a page title before passing on to the superclass.
 */
package com.lormevio.d3.android.common.fragment;

import android.os.Bundle;
import android.view.View;

import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;

public class TermsOfServicesViewFragment extends SettingsWebViewFragment {

	private static final String TAG = TermsOfServicesViewFragment.class.getSimpleName();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// init has to come before getInstance, which otherwise throws IllegalAccessError.
		TOSReporting.init(TAG, this.getActivity());
		TOSReporting.getInstance().reportViewed();
		
		// Display the page title if Mobile Settings is enabled
		if (Toolkit.getInstance().shouldUseMobileSettings(this.getActivity())) {
			super.showPageTitle(TextUtils.getString(getActivity(), R.string.terms_of_use_text));
		}
		
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public String getURL() {
		
		// With the resource manager on, the terms_of_service_url string is used as the key to look
		// up the address; otherwise a fixed built-in address is returned.
		String tosURL = ResourceManager.IS_RESOURCE_MANAGER_ENABLED ? 
				ResourceManager.getResourceString(getActivity(), TextUtils.getString(getActivity(),
						R.string.terms_of_service_url)) : 
						"http://dev.mobile.example/cdn/terms-of-use.html";
		return tosURL;
	}


}
