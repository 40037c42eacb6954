/*
 * Shows a grid of series tiles inside HomeActivity and opens an info screen for the tapped series.
 * onActivityCreated sets up reporting and caches the screen-size and isEncore flags. onStart then,
 * on the UI thread, builds the adapter, loads the series list from AppConfig and fills the
 * adapter. Each tile view carries a ViewHolder as its plain tag and its PlayContent under the
 * R.id.playContent key, which the click handler reads back to start MovieInfoActivity. Each method
 * that needs the host first checks that it is a HomeActivity and skips its work when it is not.
 */
package com.lormevio.d3.android.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.common.activity.MovieInfoActivity;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.reporting.SeriesFragmentReporting;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class SeriesFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Labels this fragment's logs, breadcrumbs and reporting events.
     */
    private static final String TAG = SeriesFragment.class.getSimpleName();

    /**
     * Caches the child views of one grid tile so a recycled tile can be rebound without repeated
     * findViewById lookups; it is stored as the tile's plain tag.
     */
    static class ViewHolder
    {
        ImageView imageView;
        ImageButton playButton;
        TextView textView;
        TextView episodeCount;
    }

    private GridView gridView;
    /**
     * Starts empty and is replaced in onStart by the list from AppConfig; the adapter's getCount
     * and getView read this field, so it sets which tiles are shown.
     */
    private List<PlayContent> contentList = new ArrayList<>();
    private boolean isEncore;
    /**
     * Computed once in onActivityCreated; getView uses it to pick the compact tile layout.
     */
    private boolean isNormalOrSmallScreen;
    private ArrayAdapter<PlayContent> mAdapter;
    private View mMiniControllerPlaceHolder;

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        // Reporting is set up with this fragment's tag and activity before the viewed event is
        // reported below.
        SeriesFragmentReporting.init(TAG, activity);

        isEncore = Providers.isEncore();
        isNormalOrSmallScreen = ApplicationHelper.isNormalScreen(activity) || ApplicationHelper.isSmallScreen(activity);

        SeriesFragmentReporting.getInstance().reportViewed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.series, container, false);
        // The placeholder is looked up only when casting is enabled; otherwise the field stays
        // null, and that null is what gets passed to HomeActivity below.
        if (Toolkit.getInstance().isCastEnabled())
        {
            mMiniControllerPlaceHolder = view.findViewById(R.id.cast_mini_controller_placeholder);
        }
        // Hand the cast mini controller placeholder to HomeActivity
        final HomeActivity homeActivity = getHomeActivity();
        if (homeActivity != null)
        {
            homeActivity.addCastMiniController(mMiniControllerPlaceHolder);
        }
        return view;
    }

    private void setupUI()
    {
        final HomeActivity homeActivity = getHomeActivity();
        if (homeActivity != null)
        {
            final ApplicationHelper appHelper = ((ApplicationHelper) homeActivity.getApplication());

            // Create an ArrayAdapter to hold and show our items
            mAdapter = new ArrayAdapter<PlayContent>(homeActivity, R.layout.activity_featured_info_panel, R.id.heading)
            {
                @Override
                public int getCount()
                {
                    return contentList.size();
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent)
                {
                    if (!appHelper.isLogin() && !AppConfig.getInstance().isDisableBanners() && contentList.get(position).isFree())
                    {
                    }

                    // A null convertView means there is no tile to recycle, so one is inflated and
                    // given a fresh ViewHolder as its tag; recycled tiles already carry one.
                    if (convertView == null)
                    {
                        // Convert layout base on screen size
                        LayoutInflater inflater = LayoutInflater.from(homeActivity.getApplicationContext());
                        View gridItemView;

                        // Normal and small screens use series_gridview_item, and larger screens
                        // use gridview_item.
                        if (isNormalOrSmallScreen)
                        {
                            gridItemView = inflater.inflate(R.layout.series_gridview_item, null);
                        }
                        else
                        {
                            gridItemView = inflater.inflate(R.layout.gridview_item, null);
                        }

                        ViewHolder holder = new ViewHolder();
                        holder.imageView = (ImageView) gridItemView.findViewById(R.id.gridBoxArt);
                        holder.playButton = (ImageButton) gridItemView.findViewById(R.id.playButton);
                        holder.textView = (TextView) gridItemView.findViewById(R.id.gridBoxArtName);
                        holder.episodeCount = (TextView) gridItemView.findViewById(R.id.episodeCount);

                        gridItemView.setTag(holder);
                        convertView = gridItemView;
                    }

                    // New and recycled tiles are both rebound here, so every value the tile shows
                    // has to be set again for the new item.
                    loadViewComponents(convertView, contentList.get(position));

                    return convertView;
                }
            };

            // The grid is looked up in the activity's view hierarchy rather than in this
            // fragment's own view, so R.id.gridview must be reachable from the activity.
            gridView = (GridView) homeActivity.findViewById(R.id.gridview);
            gridView.setAdapter(mAdapter);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setOnItemClickListener(this);
            gridView.setVerticalSpacing(10);
        }
    }

    /**
     * Binds one PlayContent to a tile: its title, its box art and, when isEncore is set, its
     * episode count. Null content is skipped, and a missing HomeActivity is only logged.
     */
    private void loadViewComponents(View view, PlayContent playContent)
    {
        if (playContent != null)
        {
            final HomeActivity homeActivity = getHomeActivity();
            if (homeActivity != null)
            {
                // Stored under a key so it does not replace the ViewHolder kept in the plain tag;
                // onItemClick reads it back.
                view.setTag(R.id.playContent, playContent);
                ViewHolder holder = (ViewHolder) view.getTag();

                holder.textView.setMaxLines(1);
                holder.playButton.setSelected(false);

                // Displays Movie title
                if (holder.textView != null)
                {
                    holder.textView.setText(playContent.getTitle());
                }

                // Load the box art
                if (holder.imageView != null)
                {
                    // Reset to the black placeholder first so a recycled tile does not show the
                    // previous series' art while Picasso loads, or keep it when offline.
                    holder.imageView.setImageResource(R.drawable.black_box);

                    if (D3Utils.isConnectedToInternet(homeActivity))
                    {
                        Picasso.with(homeActivity)
                                .load(ImageHelper.getSeriesLandingURL(playContent.getContentId()))
                                .into(holder.imageView);
                    }
                    else
                    {
                        // This runs for each tile bound while offline, so a full grid can ask
                        // HomeActivity several times to show the connection-lost message.
                        ReportingUtil.leaveBreadcrumb(TAG, "loadViewComponents - ConnectionLost");
                        homeActivity.tryShowConnectionLostMessage();
                    }
                }

                if (isEncore && holder.episodeCount != null)
                {
                    // For example, an episode count of 12 reads "12 " followed by the seriesEps
                    // string.
                    holder.episodeCount.setText(playContent.getEpisodeCount() + " " + TextUtils.getString(homeActivity, R.string.seriesEps));
                    holder.episodeCount.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                AppLogger.e(TAG, "Activity was null, so skipping loadViewComponents");
            }
        }
    }

    /**
     * Returns the host only when the fragment is attached and the host is a HomeActivity;
     * otherwise it returns null, which every caller checks.
     */
    @Nullable
    private HomeActivity getHomeActivity()
    {
        HomeActivity homeActivity = null;
        Activity act = getActivity();
        if (act != null && act instanceof HomeActivity)
        {
            homeActivity = (HomeActivity) act;
        }
        return homeActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        final HomeActivity homeActivity = getHomeActivity();
        if (homeActivity != null)
        {
            // Set in loadViewComponents when this tile was last bound.
            PlayContent playContent = (PlayContent) view.getTag(R.id.playContent);

            Intent intent = new Intent(homeActivity.getApplicationContext(), MovieInfoActivity.class);
            // The extra key is the enum constant's name, so MovieInfoActivity must read it under
            // that same name.
            intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), playContent.getContentId());
            startActivity(intent);

            SeriesFragmentReporting.getInstance().reportSeriesInspected(playContent);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        HomeActivity homeActivity = getHomeActivity();
        if (homeActivity != null)
        {
            // Order inside matters: setupUI creates mAdapter before populateItems uses it, and
            // contentList is replaced before the redraw reads it.
            homeActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    setupUI();

                    contentList = AppConfig.getInstance().getSeries();

                    // Runs every time onStart does, so the adapter and the grid binding are
                    // rebuilt each time the fragment starts.
                    populateItems(mAdapter, contentList);
                }
            });
        }
    }

    @Override
    public void onPause()
    {
        HomeActivity homeActivity = getHomeActivity();
        if (homeActivity != null)
        {
            // Dismisses the host's upgrade-check dialog as the fragment leaves the foreground.
            homeActivity.dismissUpgradeCheckDialog();
        }
        super.onPause();
    }

    /**
     * Clears the adapter, adds each item in order and then notifies the grid, which redraws
     * through getCount and getView reading contentList.
     */
    private void populateItems(ArrayAdapter<PlayContent> adapter, List<PlayContent> playContents)
    {
        adapter.clear();
        for (PlayContent content : playContents)
        {
            adapter.add(content);
        }
        adapter.notifyDataSetChanged();
    }
}
