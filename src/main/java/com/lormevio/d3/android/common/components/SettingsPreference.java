/*
 * A preference row that uses a custom header layout and adjusts its title before the row is bound.
 * Depending on the Providers check and the ApplicationHelper check, the title is switched to lower
 * case or given its own background drawable. Both changes happen before super.onBindView sets the
 * title text. Either branch casts the title view to EllipsizedFontAwareTextView.
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.program.R;

public class SettingsPreference extends Preference {

    private Context mContext;

    public SettingsPreference(Context context) {
        super(context);
        mContext = context;
        setLayoutResource(R.layout.mobile_setting_activity_header_items);
    }

    @Override
    protected void onBindView(View view) {

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);

        // Setting the lower-case flag before super binds the title means the text arrives already
        // configured for it.
        if (Providers.isMovieplex()) {
            EllipsizedFontAwareTextView titleTextView = (EllipsizedFontAwareTextView) view.findViewById(android.R.id.title);
            titleTextView.makeLowerCase(true);
        }

        if (ApplicationHelper.isNook()) {
            EllipsizedFontAwareTextView titleTextView = (EllipsizedFontAwareTextView) view.findViewById(android.R.id.title);
            titleTextView.setBackgroundResource(R.drawable.nook_prefs_item_bg);
        }
        
        // Called last so the standard binding of title and summary runs on views that have already
        // been adjusted.
        super.onBindView(view);
    }
}
