/*
 * Binds a list of MvpdAffiliate entries to grid rows that show either a provider name or its logo.
 * getView reuses or inflates a row and caches its views in a ViewHolder. It shrinks the row height
 * on screens 320 px wide or narrower, shows the text label, and calls loadImage for entries that
 * have a logo URL. When online, loadImage swaps the text for the image and loads the logo with
 * Picasso. When offline, it asks a BaseActionBarActivity host to show a connection-lost message.
 * The holder field is shared by getView and loadImage, so loadImage always works on the row being
 * bound.
 */
package com.lormevio.d3.android.common.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.StringUtil;

import java.util.ArrayList;

public class AffiliateAdapter extends ArrayAdapter<MvpdAffiliate> {

    /**
     * Id of the entry that stands for a reload action. A row with this id shows only its text
     * label.
     */
    public static final String RELOAD_MVPDS_MVPD_ID = "ReloadMVPDs";

    private static final String TAG = AffiliateAdapter.class.getName();
    private ArrayList<MvpdAffiliate> affiliates;
    /**
     * Holds the views of the row currently being bound. getView sets it and loadImage reads it, so
     * it is only meaningful during a getView call.
     */
    private ViewHolder holder;

    static class ViewHolder {
        TextView txtView;
        ImageView imgView;
    }

    public AffiliateAdapter(FragmentActivity fragmentActivity, ArrayList<MvpdAffiliate> affiliates) {
        super(fragmentActivity, R.layout.adobe_affiliate, affiliates);
        // This is the same list object passed to super, kept so getView can index into it
        // directly.
        this.affiliates = affiliates;

        for (MvpdAffiliate mvpdAffiliate : affiliates) {
            AppLogger.println(TAG + " primary affilate is : " + mvpdAffiliate.getMvpdName());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        MvpdAffiliate mvpd = affiliates.get(position);

        LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated and tagged with its holder. Recycled rows get their holder back
        // from the tag just below.
        if (rowView == null) {
            rowView = mLayoutInflater.inflate(R.layout.adobe_affiliate, parent, false);
            holder = new ViewHolder();
            holder.txtView = (TextView) rowView.findViewById(R.id.txt_affiliate);
            holder.imgView = (ImageView) rowView.findViewById(R.id.img_affiliate);
            rowView.setTag(holder);
        }

        holder = (ViewHolder) rowView.getTag();
        holder.txtView.setText(mvpd.getDisplayName());
        String urlToLoad = StringUtil.removeHttpsFromURL(mvpd.getLogoUrl());

        // This assumes the context is an Activity. If the cast or the layout params fail, the
        // exception is swallowed and the row keeps its default height.
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // For example, a 320 px wide display gets the small item height, while a 321 px
            // display keeps the height from the layout.
            if (displaymetrics.widthPixels <= 320) {
                ViewGroup.LayoutParams params = rowView.getLayoutParams();
                int smallHeight = (int) getContext().getResources().getDimension(R.dimen.affiliate_griditem_small_height);
                params.height = smallHeight;
            }
        } catch (Exception e) {
        }

        // Both branches first show the text and hide the image, which resets a recycled row. Only
        // a non-reload entry with a logo URL can then switch to the image.
        if (mvpd.getId().equalsIgnoreCase(RELOAD_MVPDS_MVPD_ID)) {
            holder.txtView.setVisibility(View.VISIBLE);
            holder.imgView.setVisibility(View.INVISIBLE);
        } else {
            holder.txtView.setVisibility(View.VISIBLE);
            holder.imgView.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(mvpd.getLogoUrl())) {
                // A RuntimeException from loading is logged and the load is retried once. A second
                // failure is logged, and the row keeps showing its text label.
                try {
                    loadImage(urlToLoad);
                } catch (RuntimeException ise) {
                    try {
                        AppLogger.e(TAG, "Illegal State on trying to set Image to view. Trying once more. ", ise);
                        loadImage(urlToLoad);
                    } catch (RuntimeException sise) {
                        AppLogger.e(TAG, "Illegal State  on setting image again. ", sise);
                    }
                }
            }
        }
        return rowView;
    }

    private void loadImage(final String loginURL) throws RuntimeException {
        // Visibilities switch only in the online branch, so an offline row keeps its text label.
        if (D3Utils.isConnectedToInternet(getContext())) {
            holder.txtView.setVisibility(View.INVISIBLE);
            holder.imgView.setVisibility(View.VISIBLE);
            Picasso.with(getContext())
                    .load(loginURL)
                    .into(holder.imgView);
        } else {
            Context activity = getContext();
            if (activity != null && activity instanceof BaseActionBarActivity) {
                ReportingUtil.leaveBreadcrumb(TAG, "loadImage - ConnectionLost");
                ((BaseActionBarActivity) activity).tryShowConnectionLostMessage();
            }
        }
    }
}
