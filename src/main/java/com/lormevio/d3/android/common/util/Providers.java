package com.lormevio.d3.android.common.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.fragment.FeaturedFragment;
import com.lormevio.d3.android.common.fragment.MoviesFragment;
import com.lormevio.d3.android.common.fragment.OriginalsFragment;
import com.lormevio.d3.android.common.fragment.SeriesFragment;
import com.lormevio.d3.android.program.BuildConfig;
import com.lormevio.d3.android.program.R;

/**
 * The provider this build is for (its flavor: starz, encore or movieplex) and what differs by
 * provider.
 */
public class Providers {

    private static final String STARZ = "starz";
    private static final String ENCORE = "encore";
    private static final String MOVIEPLEX = "movieplex";

    public static String getProvider() {
        return BuildConfig.FLAVOR;
    }

    public static boolean isStarz() {
        return STARZ.equalsIgnoreCase(getProvider());
    }

    public static boolean isEncore() {
        return ENCORE.equalsIgnoreCase(getProvider());
    }

    public static boolean isMovieplex() {
        return MOVIEPLEX.equalsIgnoreCase(getProvider());
    }

    /**
     * The Adobe Pass resource id that authorization is asked for.
     */
    public static String getProviderAuth(Context context) {
        return TextUtils.getString(context, R.string.providerAuth);
    }

    /**
     * Adds the home tabs (Featured, Originals, Movies, Series) and records their number as the
     * default tab count, which the playlist tab is added after.
     */
    public static void setActionBarTabs(BaseActionBarActivity activity, ActionBar actionBar) {
        actionBar.addTab(actionBar.newTab().setText(activity.getString(R.string.featured))
                .setTabListener(new TabListener<FeaturedFragment>(activity, FeaturedFragment.class)));
        actionBar.addTab(actionBar.newTab().setText(activity.getString(R.string.originals))
                .setTabListener(new TabListener<OriginalsFragment>(activity, OriginalsFragment.class)));
        actionBar.addTab(actionBar.newTab().setText(activity.getString(R.string.movies))
                .setTabListener(new TabListener<MoviesFragment>(activity, MoviesFragment.class)));
        actionBar.addTab(actionBar.newTab().setText(activity.getString(R.string.series))
                .setTabListener(new TabListener<SeriesFragment>(activity, SeriesFragment.class)));
        ((ApplicationHelper) activity.getApplication()).setDefaultTabCount(actionBar.getTabCount());
    }

    /**
     * Shows a new fragment of its class in the content view when its tab is selected. The
     * activity's own tab callbacks still run, so the selected tab index is kept as for the
     * playlist tab. Replacing the content also removes the playlist fragment.
     */
    private static class TabListener<T extends Fragment> implements ActionBar.TabListener {

        private final BaseActionBarActivity mActivity;
        private final Class<T> mClass;

        TabListener(BaseActionBarActivity activity, Class<T> clz) {
            mActivity = activity;
            mClass = clz;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            mActivity.onTabSelected(tab, ft);
            Fragment fragment = Fragment.instantiate(mActivity, mClass.getName());
            ft.replace(android.R.id.content, fragment, mClass.getSimpleName());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            mActivity.onTabUnselected(tab, ft);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            mActivity.onTabReselected(tab, ft);
        }
    }
}
