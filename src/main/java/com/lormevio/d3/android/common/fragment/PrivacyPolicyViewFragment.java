/*
 * Privacy policy settings page that reports a view each time its view is created and supplies the
 * address its web view base class loads.
 */
package com.lormevio.d3.android.common.fragment;

import android.os.Bundle;
import android.view.View;

import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;

/**
 * This Fragment loads the Privacy Policy view. It loads the Privacy policy URL in a WebView and
 * displays there.
 */
public class PrivacyPolicyViewFragment extends SettingsWebViewFragment {

    private static final String TAG = PrivacyPolicyViewFragment.class.getSimpleName();


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // init replaces the stored activity and tag on each view creation, so the report is built
        // from the current activity.
        PrivacyPolicyReporting.init(TAG, getActivity());
        PrivacyPolicyReporting.getInstance().reportViewed();

        if (Toolkit.getInstance().shouldUseMobileSettings(getActivity())) {
            // The page title is shown only when the mobile settings layout is in use, and it is
            // set before the base class handles the view.
            super.showPageTitle(TextUtils.getString(getActivity(), R.string.privacy_policy_text));
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getURL() {
        // With the resource manager enabled, the address is resolved from the string resource key;
        // otherwise a fixed fallback address is returned.
        return ResourceManager.IS_RESOURCE_MANAGER_ENABLED ? ResourceManager.getResourceString(getActivity(),
                TextUtils.getString(getActivity(), R.string.privacyPolicy_url)) : "http://dev.mobile.example/cdn/privacy-policy.html";
    }
}
