/*
 * Binds PlayContent items to reusable CSItemView rows for a collection screen and sends row taps
 * to playback, a wizard or a detail screen. setItems replaces the backing list and rebuilds a map
 * from top content id to series name, which getInfo later reads to label bonus items. getView
 * reuses or creates a row and hands it to loadViewComponents, which sets click handlers, title,
 * description, info and more text by content type, then loads the thumbnail. The constructor
 * initialises the shared ContributorReporting, which the click handlers call through getInstance
 * to post analytics events.
 */
package com.lormevio.d3.android.common.activity.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.activity.MovieInfoActivity;
import com.lormevio.d3.android.common.activity.WizardActivity;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.FormatUtil;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.RatingsUtil;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Keeps its own playContents list instead of the ArrayAdapter's internal one, so getCount, getItem
 * and getPosition are overridden to read that list; rows added through the inherited add method
 * would not be counted or shown.
 */
public class ContributorCollectionListAdapter extends ArrayAdapter<PlayContent>
{
	private static final String TAG = ContributorCollectionListAdapter.class.getSimpleName();
	/**
	 * Two non-breaking spaces separate the parts of the info line, so the line does not wrap at
	 * those gaps.
	 */
	private static final String SPACING = "\u00A0\u00A0";    
	private List<PlayContent> playContents = new ArrayList<PlayContent>();
	private Date now;
	private Hashtable<String, String> eventproperties;
	private BaseActionBarActivity parentActivity;
    /**
     * Maps top content id to series name for each item of the last setItems call that had a
     * non-empty series name, so a bonus row can show the series name of any item in the same list
     * sharing its top content id.
     */
    private SparseArray<String> seriesNameMap;
	
    /**
     * Besides storing the activity, points the single shared ContributorReporting at this activity
     * and tag; a later adapter's constructor retargets it for all adapters.
     */
    public ContributorCollectionListAdapter(BaseActionBarActivity parentActivity)
    {
        super(parentActivity, R.layout.cs_list_item);
        this.now                = ApplicationHelper.getCurrentDate();
        this.parentActivity     = parentActivity;
        ContributorReporting.init(TAG, this.parentActivity);
        seriesNameMap = new SparseArray<String>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is cast without a type check, so the list must only pass back rows this
        // adapter created.
        CSItemView csItemView   = (CSItemView)convertView;
        
        if (csItemView == null)
        {
            csItemView                = new CSItemView(parentActivity.getApplicationContext());
        }
        
        final PlayContent playContent   = playContents.get(position);
        return loadViewComponents(csItemView, playContent);
    }
    
    
   
    /**
     * 
     * Sets Collections items into ContributorCollectionListAdapter
     *  
     * @param items - Play contents
     */  
    public void setItems(List<PlayContent> items)
    {
        // The list and the series map are both cleared first, so names from an earlier set never
        // reach bonus rows of the new one.
        playContents.clear();
        seriesNameMap.clear();
        
        for (PlayContent item : items)
        {
            if (!android.text.TextUtils.isEmpty(item.getSeriesName()))
            {
                // On duplicate top content ids the last item wins: two items with top id 7 and
                // names A then B leave 7 mapped to B.
                seriesNameMap.put(item.getTopContentId(), item.getSeriesName());
            }
        }
        
        // Copies the elements into playContents, so later changes to the caller's list are not
        // seen until setItems runs again.
        playContents.addAll(items);
        
        notifyDataSetChanged();
    }    
    
    /**
     * 
     * Instantiate the items into CSItemView view
     *  
     * @param csItemView - Cs list view item
     */ 
    public View loadViewComponents(CSItemView csItemView, final PlayContent playContent)
    {
        // The free sash shows only for signed-out users, with banners not disabled, on an item
        // marked free; signed-in users never see it.
        boolean isFree = !((ApplicationHelper)parentActivity.getApplication()).isLogin() &&
                (!AppConfig.getInstance().isDisableBanners()) && playContent.isFree();

    	// Playable types share one listener on thumbnail and play button; the other branches clear
    	// the thumbnail listener so a recycled row does not keep the handler of the item it showed
    	// before.
    	switch (playContent.getContentTypeEnum())
        {
	        case MOVIE:
	        case EPISODE:
	        case BONUS:
	            csItemView.setInfoVisibility(View.VISIBLE);
	            csItemView.showPlay();
                View.OnClickListener l = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // A signed-out user tapping a non-free item is reported as a play
                            // initiation and sent to the wizard with the content id and request
                            // code 1; every other tap goes to startPlayback.
                            if (!((ApplicationHelper)parentActivity.getApplication()).isLogin() && !playContent.isFree())
                            {
                                ContributorReporting.getInstance().reportPlayInitated(playContent);

                                Intent intent = new Intent(parentActivity, WizardActivity.class);
                                intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), playContent.getContentId());
                                parentActivity.startActivityForResult(intent, 1);                              
                            }
                            else                                                      
                            {                                
                                startPlayback(playContent); 
                            }
                        }
                        catch (SQLException e)
                        {
                           // A SQLException from startPlayback is only logged, so the tap then has
                           // no visible effect.
                           AppLogger.e(TAG, "", e);
                        }
                    }
                };

	            csItemView.getThumbnailImageView().setOnClickListener(l);
                csItemView.setPlayOnClickListener(l);
                csItemView.showFreeSash(isFree);
	            break;
	        case SERIES:
	        case SERIES_WITH_SEASON:
	            csItemView.showMultiEpisode();
	            csItemView.getThumbnailImageView().setOnClickListener(null);
	            csItemView.getThumbnailImageView().setClickable(false);
	            csItemView.showFreeSash(false);
	            break;
	        default:
	            csItemView.setInfoVisibility(View.GONE);
	            csItemView.showNone();
	            csItemView.getThumbnailImageView().setOnClickListener(null);
	            break;
        }

        // Set Description Text Data
        if (playContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE)
        {
            // For one provider the description is the trimmed text after the last dash: "Show - Ep
            // 3 - Lost keys" gives "Lost keys", and a log line without a dash is used whole.
            // Episodes need a non-null log line, since it is read directly on both paths.
            if(Providers.isMovieplex())
            {
                if (playContent.getLogLine().lastIndexOf("-") == -1)
                {
                    csItemView.setDescriptionText(playContent.getLogLine());
                }
                else
                {
                    // Keep only the text after the last dash.
                    csItemView.setDescriptionText(playContent.getLogLine().substring(playContent.getLogLine().lastIndexOf("-") + 1,playContent.getLogLine().length()).trim());
                }
            }
            else
            {
                // Log lines containing "Ep" and "' " keep only the text after the first "' ", e.g. "S1 Ep 2
                // 'Pilot' A new start" becomes "A new start".
                if (playContent.getLogLine().indexOf("Ep") != -1 && playContent.getLogLine().indexOf("' ") != -1)
                {
                    // Keep only the text after the first "' ".
                    csItemView.setDescriptionText(playContent.getLogLine().substring(
                            playContent.getLogLine().indexOf("' ") + 2,
                            playContent.getLogLine().length()).trim());
                }
                else
                {
                    csItemView.setDescriptionText(playContent.getLogLine());
                }
            }

            // A null title becomes empty so the startsWith check below has a string to test.
            String epTitle = (playContent.getTitle() == null ? "" : playContent.getTitle());
            String seriesName = playContent.getSeriesName();
            if (seriesName != null && !TextUtils.isEmpty(seriesName))
            {
                // A title starting with the series name loses that prefix: with series "Show",
                // "Show: Part 1" and "Show Part 1" both become "Part 1".
                if (epTitle.startsWith(seriesName))
                {
                    int seriesNameLen = seriesName.length();
                    // The colon is searched from the end of the series name onward, so text before
                    // any later colon is dropped too: "Show Night: A" becomes "A".
                    int firstColon = epTitle.indexOf(":", seriesNameLen);
                    if (firstColon != -1)
                    {
                        epTitle = epTitle.substring(firstColon + 1).trim();
                    }
                    else
                    {
                        epTitle = epTitle.substring(seriesNameLen).trim();
                    }
                }
            }
            csItemView.setTitleText(epTitle);
        }
        else
        {
            // Non-episode rows show title and log line unchanged.
            csItemView.setTitleText(playContent.getTitle());
            csItemView.setDescriptionText(playContent.getLogLine());
        }
                
        // Set Info Area Data
        csItemView.setInfoText(getInfo(playContent));
        
        /**
         * Set More Info Area Data
         */
        csItemView.setMoreText(getMore(playContent));
        csItemView.showCaret();
        
        // The thumbnail URL comes from the item's own content id, not its top content id.
        String thumbUrl = ImageHelper.getSearchResult(playContent.getContentId());
        
        if (parentActivity != null)
        {
	        // The thumbnail loads only while online. Offline, the thumbnail is cleared, a breadcrumb
	        // is left and the activity may show its connection-lost message.
	        if (D3Utils.isConnectedToInternet(parentActivity))
	        {
                // Picasso ties the request to the image view, so a recycled row's earlier load is
                // replaced by this one.
                Picasso.with(parentActivity).load(thumbUrl).into(csItemView.getThumbnailImageView());
	        }
	        else if(parentActivity instanceof BaseActionBarActivity)
	        {
	            // Cancelling keeps an earlier request from filling the cleared image when it
	            // completes.
	            Picasso.with(parentActivity).cancelRequest(csItemView.getThumbnailImageView());
	            csItemView.getThumbnailImageView().setImageDrawable(null);
	            ReportingUtil.leaveBreadcrumb(TAG, "loadViewComponents - ConnectionLost");
	        	parentActivity.tryShowConnectionLostMessage();
	        }
        }
        
        
        // Set OnClickListener for More Info
        View.OnClickListener clickMoreInfo = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {                
                // Each tap on the row or the more button reports a title inspection before opening
                // the detail screen.
                ContributorReporting.getInstance().reportTitleInspected(playContent);

            	// A top content id of 0 means no parent, so the item's own id is used: top 0 with
            	// id 42 opens 42, top 7 opens 7.
            	int contentId = (playContent.getTopContentId() == 0) ? playContent
                        .getContentId() : playContent.getTopContentId();   
            	
            	AppConfig.getInstance().getPlayContent(contentId);
            	
                Intent movieInfoIntent = new Intent(parentActivity, MovieInfoActivity.class);

                movieInfoIntent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), contentId);

                // On small and normal screens, episodes also pass their own id.
                if (ApplicationHelper.isSmallOrNormal() && playContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE)
                {
                    movieInfoIntent.putExtra(MovieInfoActivity.EXTRAS.EPISODE_ID.name(), playContent.getContentId());
                }
                
            	parentActivity.startActivity(movieInfoIntent);
            }
        };
        
        // One listener serves both the more button and the whole row, so both lead to the same
        // detail screen.
        csItemView.setMoreOnClickListener(clickMoreInfo);
        csItemView.setItemRootClickListener(clickMoreInfo);
        
        return csItemView;
    }
    
    /**
     * 
     * startPlayback launches the activity MovieInfoActivity for the resumeplay 
     * and Autoplay feature.
     * 
     * @param playContent
     *            The required access play content object :
     *            {@link PlayContent}
     * 
     * @throws SQLException if an error occurs
     */
    private void startPlayback(PlayContent playContent) throws SQLException
    {
      
        // The extra play-initiated report is sent only when the feedback platform type is anything
        // other than "handset", compared without case.
        if(!Platform.getTypeForFeedback(parentActivity).equalsIgnoreCase("handset")){
            ContributorReporting.getInstance().reportPlayInitiated1(playContent);
        }
        
         

        // Same parent rule as the more-info listener: a top content id of 0 falls back to the
        // item's own id.
        int contentId = (playContent.getTopContentId() == 0) ? playContent
            .getContentId() : playContent.getTopContentId();

        Intent movieInfoIntent = new Intent(parentActivity, MovieInfoActivity.class);

        movieInfoIntent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(),
            contentId);    
        
        // The page name tells the detail screen that the collection screen launched it.
        movieInfoIntent.putExtra(MovieInfoActivity.EXTRAS.PAGENAME.name(),
        	ReportingEventHelper.ReportingEventPageName.collection.getValue());

        // The autoplay extras carry the item's own id, a true flag and a size of 1, while
        // CONTENT_ID may hold the parent's id.
        movieInfoIntent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_CONTENT_ID.name(), playContent.getContentId());        
        movieInfoIntent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_FLAG.name(), true);
        movieInfoIntent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_SIZE.name(), 1);        
        parentActivity.startActivity(movieInfoIntent);
    }  
    
    /**
     * 
     * Gets the Formatted Info text
     * 
     * @param playContent PlayContent from which to create the formatted info text.
     * @return info - Formatted Info text
     */
    private String getInfo(PlayContent playContent)
    {   
        // Joins parts with SPACING: a movie gives rating, formatted run time and release year;
        // types other than movie, episode and bonus get an empty string.
        String info = "";        
    	switch (playContent.getContentTypeEnum())
        {
        case MOVIE:        	
        	info += RatingsUtil.getFormattedRating(playContent.getMpaaRating());
        	info += SPACING + FormatUtil.getFormattedRunTime(playContent.getRuntime());
        	info += SPACING + playContent.getReleaseYear();
            break;
        case EPISODE:
        	// Episodes start with their own series name and pass true to the rating formatter,
        	// unlike movies and bonus items.
        	info  = FormatUtil.getFormattedName(playContent.getSeriesName());
            info += SPACING + RatingsUtil.getFormattedRating(playContent.getMpaaRating(), true);
            info += SPACING + FormatUtil.getFormattedRunTime(playContent.getRuntime());
            break;
        case BONUS:
        	String seriesPrefix = "";
            // Bonus items read the series name from the map; with 7 mapped to "Show" a bonus with
            // top id 7 reads Bonus, Show, rating, run time, and with no entry the name is left
            // out.
            String seriesName = seriesNameMap.get(playContent.getTopContentId());
        	if (seriesName != null)
        		seriesPrefix = seriesName  + SPACING;
            info  = "Bonus";
            info += SPACING + seriesPrefix + RatingsUtil.getFormattedRating(playContent.getMpaaRating());
            info += SPACING + FormatUtil.getFormattedRunTime(playContent.getRuntime());
            break;
        default:
            break;
        }
    	    	
    	return info;
    }
    
    /**
     * 
     * Gets the Formatted More text
     * 
     * @param playContent PlayContent from which to create the formatted more text.
     * @return more 
     */
    private String getMore(PlayContent playContent)
    {  	
    	// SERIES without a season falls to the default and gets no more text, unlike
    	// SERIES_WITH_SEASON and SEASON; every type not listed returns an empty string.
    	String more = ""; 
    	switch (playContent.getContentTypeEnum())
        {
        case MOVIE:   
            more = com.lormevio.d3.android.common.util.TextUtils.getString(parentActivity, R.string.collectionsMoreText_Feature);        
            break;
        case EPISODE:
            more = com.lormevio.d3.android.common.util.TextUtils.getString(parentActivity, R.string.moreInfo);        
            break;
        case SERIES_WITH_SEASON:
            more = com.lormevio.d3.android.common.util.TextUtils.getString(parentActivity, R.string.collectionsMoreText_Series);        
            break;
        case SEASON:
            more = com.lormevio.d3.android.common.util.TextUtils.getString(parentActivity, R.string.collectionsMoreText_Season);        
            break;
        default:
            break;
        } 
    	
    	return more;
    }

    @Override
    public int getCount()
    {
        return playContents.size();
    }
  
    
    @Override
    public PlayContent getItem(int position)
    {
        return playContents.get(position);
    }
    
    @Override
    public int getPosition(PlayContent item)
    {
        // indexOf relies on PlayContent.equals and returns the first match, or -1 when the item is
        // not in the list.
        return playContents.indexOf(item);
    }

}
