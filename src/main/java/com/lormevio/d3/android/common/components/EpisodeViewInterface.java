/*
 * Contract for an episode row view. Callers use it to feed the view a PlayContent, switch between
 * expanded and collapsed states, set header, thumbnail and separator display, and receive events
 * through an EpisodeViewListener. In EpisodeViewEncore, the display flags affect only the next
 * setDetails call.
 */
package com.lormevio.d3.android.common.components;

import android.widget.TextView;

import com.alroto.android.model.PlayContent;

/**
 * The view for displaying episode details. Shows
 * <ul>
 * <li>Episode ordering</li>
 * <li>Runtime</li>
 * <li>Episode Synopsis</li>
 * </ul>
 * 
 */
public interface EpisodeViewInterface {

	public void setListener(EpisodeViewListener eListener);
	/**
	 * EpisodeViewEncore ignores the boolean and always makes the whole view report detail clicks.
	 */
	public void setListener(EpisodeViewListener eListener, boolean showDetailView);
	public void setDetails(PlayContent contentItem);
	public PlayContent getDetails();
	public int getContentId();
	public void expand();
	public void collapse();
	public void setShowHeader(boolean state);
	public void setShowThumbnail(boolean state);
	public void setShowEpisodeSeparator(boolean state);
	public TextView getStarringTextView();
}
