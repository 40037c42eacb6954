/*
 * Callbacks an episode view raises. EpisodeViewEncore passes isLess as true from its "less" handle
 * and false from "more", and always passes true from its social buttons.
 */
package com.lormevio.d3.android.common.components;

/**
 * Listener for events raised by an episode view.
 */
public interface EpisodeViewListener 
{
	public void onHandleClicked(EpisodeViewInterface view, boolean isLess);
	public void onFacebookClicked(EpisodeViewInterface view, boolean isLess);
	public void onTwitterClicked(EpisodeViewInterface view, boolean isLess);
	public void onEpisodeDetailClicked(EpisodeViewInterface view);
	public void onEpisodePlayClicked(EpisodeViewInterface view);
}
