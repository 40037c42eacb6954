/*
 * Binds a list of PlayContent items to grid item rows that show box art and title, plus release
 * year, rating and runtime on normal or small screens, and lets a fast-scroll list jump by the
 * first letter of the title. The constructor builds the letter index once from the list it is
 * given. getPositionForSection and getSectionForPosition answer from that index, so later changes
 * to the list are not reflected in it. Row and play button clicks are passed to the listeners set
 * through setListener and setPlayButtonListener.
 */
package com.lormevio.d3.android.common.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.components.FontAwareTextView;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.FormatUtil;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.common.util.RatingsUtil;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.model.PlayContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MovieListAdapter extends ArrayAdapter<PlayContent> implements SectionIndexer {

    private Context ctx; // Parent Context.
    private List<PlayContent> playContents = null;
    /**
     * Maps an uppercase first letter to the first position whose title starts with it.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Those letters in sorted order, as returned by getSections.
     */
    private String[] sections;
    /**
     * First position of each letter, in list order.
     */
    private Integer[] sectionIndexes;
    private MovieListItemClicked listener;
    private PlayButtonClicked playButtonListener;

    @SuppressLint("DefaultLocale")
	public MovieListAdapter(Context ctx, ArrayList<PlayContent> playContents) {
        super(ctx, android.R.layout.simple_list_item_1, playContents);

        this.ctx = ctx;
        this.playContents = playContents;

        this.alphaIndexer = new HashMap<String, Integer>();
        this.sectionIndexes = new Integer[] {};
        ArrayList<Integer> sectionIdxList = new ArrayList<Integer>();

        // Example: titles Alpha, Beta, apple, Cars give A→0, B→1, C→3, sectionIndexes [0,1,3] and
        // sections [A,B,C]; apple adds nothing because its letter is already indexed. Every title
        // must be non-empty, or substring throws.
        for (int i = 0; i < playContents.size(); i++) {
            String title = playContents.get(i).getTitle().substring(0, 1).toUpperCase();
            if (!alphaIndexer.containsKey(title)) {
                alphaIndexer.put(title, i);
                sectionIdxList.add(i);
            }
        }

        sectionIndexes = sectionIdxList.toArray(new Integer[sectionIdxList.size()]);

        Set<String> sectionLetters = alphaIndexer.keySet();

        // create a list from the set to sort
        Iterator<String> keys = sectionLetters.iterator();

        ArrayList<String> sectionList = new ArrayList<String>();
        while (keys.hasNext()) {
            String key = keys.next();
            sectionList.add(key);
        }
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sectionList.toArray(sections);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final PlayContent playContent = playContents.get(position);
        ViewHolderItem holder2 = null;

        if (row == null) {
            // ctx must be an Activity, since both the inflater and the screen-size checks cast it.
            row = ((Activity) ctx).getLayoutInflater().inflate(R.layout.gridview_item, parent, false);
            holder2 = new ViewHolderItem();

            // Assigned only when the row is inflated, so on a recycled row it can name an earlier
            // item; the listeners below capture playContent directly instead.
            holder2.playContent = playContent;

            holder2.imageView = (ImageView) row.findViewById(R.id.gridBoxArt);
            holder2.freeSash = (ImageView) row.findViewById(R.id.freeSash);

            holder2.txtTitle = (EllipsizedFontAwareTextView) row.findViewById(R.id.gridBoxArtName);

            holder2.txtReleaseYear = (FontAwareTextView) row.findViewById(R.id.infoViewReleaseYr);

            holder2.txtRating = (FontAwareTextView) row.findViewById(R.id.infoViewRating);

            holder2.txtRuntime = (FontAwareTextView) row.findViewById(R.id.infoViewRuntime);
            
            holder2.playButton = (ImageButton) row.findViewById(R.id.playButton);

            holder2.playButton.setClickable(true);

            row.setTag(holder2);
        }
        else {
            holder2 = (ViewHolderItem) row.getTag();
        }

        // Set again on every bind so a recycled row reports the item it now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onMovieListItemClicked(playContent, v);
                }

            }
        });

        if (null != playContent) {
            // Larger screens get a single title line, and their year, rating and runtime fields
            // are left untouched.
            if (ApplicationHelper.isNormalScreen((Activity) ctx) || ApplicationHelper.isSmallScreen((Activity) ctx)) {
                holder2.txtTitle.setMaxLines(2);
                holder2.txtReleaseYear.setText(playContent.getReleaseYear());
                holder2.txtRating.setText(RatingsUtil.getFormattedRating(playContent.getMpaaRating()));
                holder2.txtRuntime.setText(FormatUtil.getFormattedRunTime(playContent.getRuntime()));
            } else
                holder2.txtTitle.setMaxLines(1);

            if (holder2.playButton != null) {
            	holder2.playButton.setSelected(false);
            	holder2.playButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (getPlayButtonListener() != null) {
                            getPlayButtonListener().onPlayButtonClicked(playContent);
                        }

                    }
                });
            }

            holder2.txtTitle.setText(playContent.getTitle());

            String imgUrl = ImageHelper.getPlayListSmall(playContent.getContentId());

            // Offline, no load is started and a recycled ImageView has its pending load and previous image cleared.
            if (D3Utils.isConnectedToInternet(ctx)) {
            	// Picasso replaces any pending load on the same ImageView, so a recycled row does
            	// not end up with the previous item's art.
            	Picasso.with(ctx).load(imgUrl).into(holder2.imageView);
            } else {
            	Picasso.with(ctx).cancelRequest(holder2.imageView);
            	holder2.imageView.setImageDrawable(null);
            }
        }

        return row;
    }

    static class ViewHolderItem {
        PlayContent playContent;
        ImageView imageView, freeSash;
        EllipsizedFontAwareTextView txtTitle;
        FontAwareTextView txtReleaseYear;
        FontAwareTextView txtRating;
        FontAwareTextView txtRuntime;
        ImageButton playButton;
    }

    /**
     * Sections past the end map to the last position, which is -1 for an empty list. With the
     * example above, section 1 looks up B and returns 1.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section > sections.length - 1) {
            return playContents.size() - 1;
        }
        String letter = sections[section];
        return alphaIndexer.get(letter);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the last section whose start is at or before the position. Example with [0,1,3]:
        // position 2 stops at i=1 because 3 > 2, and position 5 passes every check and returns 2.
        // These starts follow list order while sections is sorted, so the two agree only when the
        // list is ordered by first letter.
        for (int i = 0; i < sectionIndexes.length - 1; i++) {
            if (sectionIndexes[i + 1] > position) {
                return i;
            }
        }
        return sectionIndexes.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    public MovieListItemClicked getListener() {
        return listener;
    }

    public void setListener(MovieListItemClicked listener) {
        this.listener = listener;
    }

    public PlayButtonClicked getPlayButtonListener() {
        return playButtonListener;
    }

    public void setPlayButtonListener(PlayButtonClicked playButtonListener) {
        this.playButtonListener = playButtonListener;
    }
    
    /**
     * Receives the item and the tapped row view when a row is clicked.
     */
    public interface MovieListItemClicked {

        public void onMovieListItemClicked(PlayContent playContent, View v);
    }
    
    /**
     * Receives the item when its play button is clicked.
     */
    public interface PlayButtonClicked {
    	public void onPlayButtonClicked(PlayContent playContent);
    }
}
