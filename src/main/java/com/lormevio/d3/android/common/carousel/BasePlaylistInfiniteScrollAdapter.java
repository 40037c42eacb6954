/*
 * Backs a carousel with the fragment's promoted items and makes it look endless. In landscape,
 * getCount reports Integer.MAX_VALUE, and every position-based lookup folds the adapter position
 * back into the list by modulo through getActualPosition. The constructor takes the item list from
 * the fragment. It also takes the click callbacks from the fragment when the fragment implements
 * the callbacks interface. Subclasses build the views and call those callbacks, and
 * getInitialPosition gives a start near the middle of the range that lands on item 0.
 */
package com.lormevio.d3.android.common.carousel;

import android.content.res.Configuration;
import android.widget.BaseAdapter;

import com.lormevio.d3.android.common.fragment.PromotedContentFragment;
import com.alroto.android.model.PromotedItem;
import com.alroto.android.util.AppLogger;

import java.util.ArrayList;

public abstract class BasePlaylistInfiniteScrollAdapter extends BaseAdapter {
	private static final String TAG = BasePlaylistInfiniteScrollAdapter.class.getSimpleName();

    public static final String TYPE_FEATURED = "FEATURES",
                          TYPE_ORIGINALS = "ORIGINALS";
	
	protected PlaylistInfiniteScrollAdapterCallbacks playlistInfiniteScrollAdapterCallbacks;
	protected PromotedContentFragment parentFragment;
	protected ArrayList<PromotedItem> promotedItems;
    protected String type;
	
    protected BasePlaylistInfiniteScrollAdapter(PromotedContentFragment promotedContentFragment, String type) {
        this.type = type;
		parentFragment = promotedContentFragment;
		try {
			// If the fragment does not implement the interface, the cast throws, and the catch
			// only logs it. The callbacks then stay null until
			// setPlaylistInfiniteScrollAdapterCallbacks is called, and every click handler checks
			// for null.
			playlistInfiniteScrollAdapterCallbacks = (PlaylistInfiniteScrollAdapterCallbacks) promotedContentFragment;
		} catch (Exception e) {
			AppLogger.w(TAG, promotedContentFragment.toString()+" should implement PlaylistInfiniteScrollAdapterCallbacks to receive item callbacks");
		}
        // A null list is swapped for an empty one so that size() calls never meet null.
        promotedItems = (ArrayList<PromotedItem>)promotedContentFragment.getPromotedItems();
        if(promotedItems==null){
            promotedItems = new ArrayList<PromotedItem>();
        }
	}

	public interface PlaylistInfiniteScrollAdapterCallbacks {
		void onItemClicked(PromotedItem item);
		void onMoreInfoClicked(PromotedItem item);
		void onPlayClicked(PromotedItem item);
	}
	
	@Override
	public long getItemId(int position) {
		return promotedItems.get(getActualPosition(position)).getPlayContent().getContentId();
	}

	@Override
	public int getCount() {
		// An empty list gives 0 in both orientations. In portrait, the real size is reported, so
		// there is no wrap-around there.
		return promotedItems.size() == 0 ? 0 : (parentFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Integer.MAX_VALUE : promotedItems.size());
	}
	
	public int getActualCount() {
		return promotedItems.size();
	}

	@Override
	public PromotedItem getItem(int position) {
		return promotedItems.get(getActualPosition(position));
	}
	
	/**
	 * Maps a virtual position into the list, for example size 5 and pos 12 gives 2. It returns 0
	 * when the list is empty.
	 */
	public int getActualPosition(int pos){
		return this.promotedItems.size()>0 ?  (pos % this.promotedItems.size()) : 0;
	}

	public int getInitialPosition(){
		int halfMax = Integer.MAX_VALUE / 2 ;

		// With 5 items, halfMax is 1073741823, and 1073741823 % 5 is 3, so this returns
		// 1073741820, which folds to item 0. It needs a non-empty list, because the modulo divides
		// by the size.
		return halfMax - (halfMax % this.promotedItems.size());
	}

	public void setPlaylistInfiniteScrollAdapterCallbacks (PlaylistInfiniteScrollAdapterCallbacks adapterCallbacks) {
		this.playlistInfiniteScrollAdapterCallbacks = adapterCallbacks;
	}
	
}
