/*
 * Holds process-wide app state in one lazily created instance: catalog lists, UI flags and an
 * index of every PlayContent by content id. Each list setter passes its items to setPlayContent,
 * which puts them, their children, previews and bonus items into allPlayContent. The playlist,
 * history and episode queries then scan that index rather than the stored lists. savePlayListInfo
 * writes a user's history and queue onto items that are already indexed, so the catalog must be
 * loaded first; entries for ids not yet indexed are dropped.
 */
package com.alroto.android.util;

import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.alroto.android.model.MessageOuter;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlaybackUserContentHistory;
import com.alroto.android.model.PlaybackUserContentQueue;
import com.alroto.android.model.PromotedItem;
import com.alroto.android.model.dto.DeepLinkDTO;
import com.alroto.android.service.response.UserResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppConfig {
	/**
	 * Keyed by content id; a later put with the same id replaces the earlier object, so whichever
	 * list is loaded last decides which instance the queries see.
	 */
	private Map<Integer, PlayContent> allPlayContent = new HashMap<Integer, PlayContent>();
	private static AppConfig instance;
	private List<PlayContent> series;
	private List<PlayContent> movies;
	private List<PromotedItem> featured;
	private List<PromotedItem> originals;
	private int originalTabIndex;
	private boolean testHarness;
	private boolean deleteMessage;
	private boolean fromPlayList;
	private boolean devMode;
	private DeepLinkDTO deepLinkDTO;
	private ArrayList<MvpdAffiliate> affiliates;
	private boolean disableBanners;
	private MessageOuter currentMessage;
	private boolean hasShownChromecastDialog;
	private String playAuthHost;

	private AppConfig() {
	}

	public boolean isHasShownChromecastDialog() {
		return hasShownChromecastDialog;
	}

	public void setHasShownChromecastDialog(boolean hasShownChromecastDialog) {
		this.hasShownChromecastDialog = hasShownChromecastDialog;
	}

	public ArrayList<MvpdAffiliate> getAffiliates() {
		return affiliates;
	}

	public void setAffiliates(ArrayList<MvpdAffiliate> affiliates) {
		this.affiliates = affiliates;
	}

	public boolean isDisableBanners() {
		return disableBanners;
	}

	public void setDisableBanners(boolean disableBanners) {
		this.disableBanners = disableBanners;
	}

	public DeepLinkDTO getDeepLinkDTO() {
		return deepLinkDTO;
	}

	public void setDeepLinkDTO(DeepLinkDTO deepLinkDTO) {
		this.deepLinkDTO = deepLinkDTO;
	}

	public List<PromotedItem> getFeatured() {
		return featured;
	}

	/**
	 * Stores the list and indexes each item's play content; a null play content is ignored by
	 * setPlayContent's null check.
	 */
	public void setFeatured(List<PromotedItem> featured) {
		this.featured = featured;
		if (featured != null) {
			for (PromotedItem item : featured) {
				setPlayContent(item.getPlayContent());
			}
		}
	}

	public List<PromotedItem> getOriginals() {
		return originals;
	}

	public void setOriginals(List<PromotedItem> originals) {
		this.originals = originals;
		if (originals != null) {
			for (PromotedItem item : originals) {
				setPlayContent(item.getPlayContent());
			}
		}
	}

	public List<PlayContent> getMovies() {
		return movies;
	}

	/**
	 * Ignores the stored movies list and filters the whole index, so movies reached only through
	 * featured, originals or child content are included too. TITLE sorts with TitleComparator and
	 * STARTDATE with OrderComparator. Any other value, null included, leaves HashMap iteration
	 * order, which is unspecified.
	 */
	public List<PlayContent> getMovies(PlayContent.TitlesSortOrder ascendingOrder) {
		List<PlayContent> result = new ArrayList<>();
		Iterator<PlayContent> it = this.allPlayContent.values().iterator();
		while (it.hasNext()) {
			PlayContent currContent = it.next();
			if (currContent.getContentTypeEnum() == PlayContent.ContentType.MOVIE) {
				result.add(currContent);
			}
		}
		if (PlayContent.TitlesSortOrder.TITLE == ascendingOrder) {
			Collections.sort(result, new PlayContent.TitleComparator());
		} else if (PlayContent.TitlesSortOrder.STARTDATE == ascendingOrder) {
			Collections.sort(result, new PlayContent.OrderComparator());

		}
		return result;
	}

	public void setMovies(List<PlayContent> movies) {
		this.movies = movies;

		if (movies != null) {
			for (PlayContent pc : movies) {
				setPlayContent(pc);
			}
		}
	}

	public List<PlayContent> getSeries() {
		return series;
	}

	public PlayContent getPlayContent(int id) {
		return allPlayContent.get(id);
	}

	/**
	 * Recurses through child content, so a series, its seasons and their episodes are all indexed.
	 * Previews and bonus materials are indexed one level deep only; their own children are not
	 * walked. A null argument does nothing.
	 */
	public void setPlayContent(PlayContent pc) {
		if (pc != null) {
			allPlayContent.put(pc.getContentId(), pc);

			if (pc.getChildContent() != null) {
				for (Iterator<PlayContent> iter = pc.getChildContent().iterator(); iter.hasNext(); ) {
					setPlayContent(iter.next());
				}
			}

			if (pc.getPreviews() != null) {
				for (Iterator<PlayContent> iter = pc.getPreviews().iterator(); iter.hasNext(); ) {
					PlayContent currContent = iter.next();
					allPlayContent.put(currContent.getContentId(), currContent);
				}

			}

			if (pc.getBonusMaterials() != null) {
				for (Iterator<PlayContent> iter = pc.getBonusMaterials().iterator(); iter.hasNext(); ) {
					PlayContent currContent = iter.next();
					allPlayContent.put(currContent.getContentId(), currContent);
				}
			}
		}
	}

	public void setSeries(List<PlayContent> series) {
		this.series = series;

		if (series != null) {
			for (PlayContent pc : series) {
				setPlayContent(pc);
			}
		}
	}

	/**
	 * Resets the per-user fields on every indexed item, so values from an earlier user response do
	 * not linger when a new one is applied.
	 */
	public void clearPlayListInfo() {
		Iterator<PlayContent> it = this.allPlayContent.values().iterator();
		while (it.hasNext()) {
			PlayContent pl = it.next();
			pl.setInQueue(false);
			pl.setResumeSeconds(0);
			pl.setLastViewed(null);
			pl.setIsCompleted(false);
		}
	}

	public String getTitle(int playContentId) {
		String result = null;
		PlayContent pc = getPlayContent(playContentId);
		if (pc != null) {
			result = pc.getTitle();
		}
		return result;
	}

    /**
     * Order comes from each queue entry's order value, which savePlayListInfo copies onto the
     * item.
     */
    public List<PlayContent> getQueueItems() {
        List<PlayContent> result = new ArrayList<>();
        Iterator<PlayContent> it = this.allPlayContent.values().iterator();
        while (it.hasNext()) {
            PlayContent currContent = it.next();
            if (currContent.isInQueue()) {
                result.add(currContent);
            }
        }
        Collections.sort(result, new PlayContent.OrderComparator());
        return result;
    }

	/**
	 * Takes the first item after sorting with LastViewedComparator. If that item has a top content
	 * id, the series' most important episode is returned instead. When no episodes resolve,
	 * getMostImportantEpisode returns the id it was given, so the series item itself comes back.
	 * Null when nothing has been viewed.
	 */
	public PlayContent getOneRecentlyWatchedPlayContent() {
		PlayContent result = null;
		List<PlayContent> historyItems = new ArrayList<>();
		if (allPlayContent != null) {
			Iterator<PlayContent> it = this.allPlayContent.values().iterator();
			while (it.hasNext()) {
				PlayContent currContent = it.next();
				if (currContent.getLastViewed() != null) {
					historyItems.add(currContent);
				}
			}
		}

		if (historyItems.size() > 0) {
			Collections.sort(historyItems, new PlayContent.LastViewedComparator());
			result = historyItems.get(0);
		}

		if (result != null && result.getTopContentId() > 0) {
			// for an episode, show the most important episode of its series
			result = getPlayContent(getMostImportantEpisode(result.getTopContentId()));
		}

		return result;
	}

	/**
	 * Collapses history to one entry per series: the first viewed episode of a series marks its
	 * top id as seen, and that series' most recent episode is added in its place. Standalone items
	 * are added as they are. The result is capped at 25 as a subList view and is null, not empty,
	 * when nothing was viewed.
	 */
	public List<PlayContent> getAllRecentlyWatchedPlayContent() {
		List<PlayContent> result = null;
		List<PlayContent> historyItems = new ArrayList<>();
		HashMap<Integer, PlayContent> addedSeries = new HashMap<>();
		if (allPlayContent != null) {
			Iterator<PlayContent> it = this.allPlayContent.values().iterator();
			while (it.hasNext()) {
				PlayContent currContent = it.next();
				if (currContent.getLastViewed() != null) {
					int topContentId = currContent.getTopContentId();
					if (topContentId > 0) {
						if (!addedSeries.containsKey(topContentId)) {
							PlayContent series = getPlayContent(topContentId);
							addedSeries.put(topContentId, series);
							PlayContent mostRecentEpisode = getMostRecentEpisode(series);
							historyItems.add(mostRecentEpisode);
						}

					} else {
						historyItems.add(currContent);
					}
				}
			}
		}

		if (historyItems.size() > 0) {
			Collections.sort(historyItems, new PlayContent.LastViewedComparator());
			result = historyItems;
			if (result.size() > 25) {
				result = result.subList(0, 25);
			}
		}

		return result;
	}

	/**
	 * A null response leaves all state untouched. Otherwise everything is cleared first, so items
	 * absent from this response end up unqueued and unviewed.
	 */
	public void savePlayListInfo(UserResponse ur) {
		if (ur != null) {
			clearPlayListInfo();
			List<PlaybackUserContentHistory> history = ur.getPlaybackUserContentHistory();
			List<PlaybackUserContentQueue> queue = ur.getPlaybackUserContentQueue();
			if (history != null) {
				for (Iterator<PlaybackUserContentHistory> iter = history.iterator(); iter.hasNext(); ) {
					PlaybackUserContentHistory plh = iter.next();
					PlayContent pc = getPlayContent(plh.getPlayContentId());
					if (pc != null) {
						pc.setIsCompleted(plh.isCompleted());
						pc.setLastViewed(plh.getLastViewed());
						pc.setResumeSeconds(plh.getResumeSeconds());
					}
				}
			}

			if (queue != null) {
				for (Iterator<PlaybackUserContentQueue> iter = queue.iterator(); iter.hasNext(); ) {
					PlaybackUserContentQueue pcq = iter.next();
					PlayContent pc = getPlayContent(pcq.getContentId());
					if (pc != null) {
						pc.setInQueue(true);
						pc.setOrder(pcq.getOrder());
					}
				}
			}


		}
	}



	/**
	 * Counts every indexed item whose top content id equals the argument and that has a
	 * last-viewed time. For example, series 10 with three indexed episodes, two of them viewed,
	 * gives 2.
	 */
	public int getNumberOfWatchedEpisodes(int playContentId) {
		int result = 0;
		Collection<PlayContent> allContent = this.allPlayContent.values();
		for (PlayContent pc : allContent) {
			if (pc.getTopContentId() == playContentId) {
				if (pc.getLastViewed() != null) {
					result++;
				}
			}
		}

		return result;
	}

	/**
	 * Changes only the local queue flag; the stored order value is kept.
	 */
	public void removeFromPlayList(int playContentId) {
		PlayContent pc = getPlayContent(playContentId);
		pc.setInQueue(false);
	}

	public void addToPlayList(int playContentId) {
		PlayContent pc = getPlayContent(playContentId);
		pc.setInQueue(true);
	}

	/**
	 * Resolves the id to its series: the item's top content, or the item itself when its top id is
	 * 0 or its own id. Episodes are ranked twice. If the first episode by last-viewed has no view
	 * time, nothing was watched and the first in ReverseOrderComparator order is chosen. An
	 * unfinished episode is resumed. A finished one moves to the next in that order, or stays if
	 * it is last: with [E1, E2, E3], finished E2 gives E3. An unknown id or a series without
	 * episodes returns the input id.
	 */
	public int getMostImportantEpisode(int playContentId) {
		int result = playContentId;
		PlayContent pc = getPlayContent(playContentId);
		PlayContent series = null;

		if (pc != null) {
			int topId = pc.getTopContentId();
			if (topId > 0 && topId != playContentId) {
				series = getPlayContent(topId);
			} else {
				series = pc;
			}
		}

		List<PlayContent> allEpisodes = series != null ? getAllEpisodes(series) : null;

		if (allEpisodes != null && allEpisodes.size() > 0) {

			List<PlayContent> orderedEpisodes = new ArrayList<>(allEpisodes);
			Collections.sort(orderedEpisodes, new PlayContent.ReverseOrderComparator());

			Collections.sort(allEpisodes, new PlayContent.LastViewedComparator());
			pc = allEpisodes.get(0);
			if (pc.getLastViewed() == null) {
				//The user did not watch any episode, the most important episode is the first episode
				result = orderedEpisodes.get(0).getContentId();
			} else if (!pc.isCompleted()) {
				result = pc.getContentId();
			} else {
				int i = orderedEpisodes.indexOf(pc);
				if (i == orderedEpisodes.size() - 1) {
					result = pc.getContentId();
				} else {
					result = orderedEpisodes.get(i + 1).getContentId();
				}
			}
		}

		return result;

	}

	/**
	 * Flattens two levels: the series' children are treated as seasons, and each season
	 * contributes its children. A season without children counts as an episode itself. A series
	 * with no children yields an empty list.
	 */
	private List<PlayContent> getAllEpisodes(PlayContent series) {
		List<PlayContent> allEpisodes = new ArrayList<>();
		Collection<PlayContent> seasons = series.getChildContent();
		if (seasons != null) {
			for (PlayContent season : seasons) {
				Collection<PlayContent> episodes = season.getChildContent();
				if (episodes != null && !episodes.isEmpty()) {
					allEpisodes.addAll(episodes);
				} else {
					allEpisodes.add(season);
				}
			}
		}

		return allEpisodes;
	}

	/**
	 * Falls back to the series item itself when it has no seasons or episodes.
	 */
	private PlayContent getMostRecentEpisode(PlayContent series) {
		PlayContent result = series;
		List<PlayContent> allEpisodes = getAllEpisodes(series);
		if (!allEpisodes.isEmpty()) {
			Collections.sort(allEpisodes, new PlayContent.LastViewedComparator());
			result = allEpisodes.get(0);
		}
		return result;
	}

	public int getOriginalTabIndex() {
		return originalTabIndex;
	}

	public void setOriginalTabIndex(int originalTabIndex) {
		this.originalTabIndex = originalTabIndex;
	}

	public boolean isFromPlayList() {
		return fromPlayList;
	}

	public void setFromPlayList(boolean fromPlayList) {
		this.fromPlayList = fromPlayList;
	}

	public boolean isDeleteMessage() {
		return deleteMessage;
	}

	public void setDeleteMessage(boolean deleteMessage) {
		this.deleteMessage = deleteMessage;
	}

	public boolean isTestHarness() {
		return testHarness;
	}

	public void setTestHarness(boolean testHarness) {
		this.testHarness = testHarness;
	}

	public boolean isDevMode() {
		return devMode;
	}

	public MessageOuter getCurrentMessage() {
		return currentMessage;
	}

	public void setCurrentMessage(MessageOuter currentMessage) {
		this.currentMessage = currentMessage;
	}

	public String getPlayAuthHost() {
		return playAuthHost;
	}

	public void setPlayAuthHost(String messageAPIEnvironment) {
		this.playAuthHost = messageAPIEnvironment;
	}

	public void setDevMode(boolean devMode) {
		this.devMode = devMode;
	}

	/**
	 * Creation runs inside a class lock, so concurrent first calls still share one instance.
	 */
	public static AppConfig getInstance() {
		synchronized (AppConfig.class) {
			if (instance == null) {
				instance = new AppConfig();
			}
		}
		return instance;
	}
}
