/*
 * Stores catalog content in a local database through ORMLite DAOs from one shared DatabaseHelper,
 * and reads it back. The write paths take response objects (promoted items, movie lists, the
 * user's queue and history). Each PlayContent is saved with its previews, bonus material, nested
 * child content, and person and category links held in junction tables. The read paths rebuild a
 * PlayContent from those junction rows recursively, or list content filtered by type, queue flag
 * or last-viewed time. Static AsyncTask subclasses run the writes off the main thread through
 * getInstance(), so init must run first. SQLExceptions are caught inside each method, so callers
 * get null, zero or partly saved data rather than an exception.
 */
package com.alroto.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.alroto.android.model.Category;
import com.alroto.android.model.Person;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlayContentArray;
import com.alroto.android.model.PlaybackUserContentHistory;
import com.alroto.android.model.PlaybackUserContentQueue;
import com.alroto.android.model.PromotedItem;
import com.alroto.android.model.PromotedItemArray;
import com.alroto.android.model.StarzImage;
import com.alroto.android.model.junction.ActorPlayContent;
import com.alroto.android.model.junction.CategoryPlayContent;
import com.alroto.android.model.junction.DirectorPlayContent;
import com.alroto.android.model.junction.StuntPlayContent;
import com.alroto.android.service.response.MoviesResponse;
import com.alroto.android.service.response.PromotedItemResponse;
import com.alroto.android.service.response.UserResponse;
import com.alroto.android.util.AppLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Single DAO gateway; each instance owns its own DatabaseHelper, and the static one created by
 * init is the instance that every nested task uses.
 */
public class DatabaseManager {
	private static final String TAG = DatabaseManager.class.getSimpleName();

	private DatabaseHelper helper;

	private static DatabaseManager instance;

	/**
	 * Category links already known to exist, shared by all instances for the life of the process
	 * and never cleared. A TreeSet with no comparator decides membership by CategoryPlayContent's
	 * compareTo, not equals. It is filled from the database per content item and grows as links
	 * are created.
	 */
	private static Set<CategoryPlayContent> categoryPlayContents = new TreeSet<CategoryPlayContent>();

	/**
	 * Only the first call creates the instance; later calls with another name, factory or version
	 * are ignored and the first helper stays in use.
	 */
	public static void init(Context ctx, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		if (instance == null) {
			instance = new DatabaseManager(ctx, databaseName, factory, databaseVersion);
		}
	}

	/**
	 * Throws IllegalStateException until init has run, so the tasks below fail in doInBackground
	 * if started too early.
	 */
	public static DatabaseManager getInstance() {
		if (instance == null) {
			AppLogger.e(TAG, "DatabaseManager instance is null.  You must call init before calling getInstance!!");
			throw new IllegalStateException(
					"DatabaseManager instance is null.  You must call init before calling getInstance!!");
		}

		return instance;
	}

	/**
	 * Builds its own helper; an instance made here directly is not the one getInstance returns.
	 */
	public DatabaseManager(Context ctx, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		helper = new DatabaseHelper(ctx, databaseName, factory, databaseVersion);
	}

	private DatabaseHelper getHelper() {
		return helper;
	}

	public void truncatePromotedItems() {
		try {
			getHelper().truncateTable(PromotedItem.class);
		} catch (SQLException e) {
			AppLogger.e(TAG, "Exception caught while trying to truncate the PromotedItem table");
		}
	}

	/**
	 * Writes the promoted item row, then each image with its parent set to this item, then the
	 * attached play content. A null item does nothing. An SQLException from the item or an image
	 * skips the remaining images and the play content.
	 */
	public void savePromotedItem(PromotedItem promotedItem) {
		if (promotedItem != null) {
			try {
				getHelper().getPromotedItemDao().createOrUpdate(promotedItem);
				Dao<StarzImage, Integer> imageDao = getHelper().getImageDao();
				for (StarzImage image : promotedItem.getImages()) {
					image.setParentPromotedItem(promotedItem);
					imageDao.createOrUpdate(image);
				}
				PlayContent playContent = promotedItem.getPlayContent();
				playContent.setParentPromotedItem(promotedItem);
				// savePlayContent catches its own SQLException, so a failure there is logged there
				// and never reaches the catch below.
				savePlayContent(playContent);
			} catch (SQLException e) {
				AppLogger.e(TAG, "SQLException encountered when saving promotedItem", e);
			}
		}
	}

	/**
	 * A null collection is a no-op; because savePlayContent swallows errors, one failed item does
	 * not stop the rest from being saved.
	 */
	public void savePlayContents(Collection<PlayContent> playContents) {
		if (playContents != null) {
			for (PlayContent playContent : playContents) {
				savePlayContent(playContent);
			}
		}
	}

	/**
	 * Walks the child tree depth first. Each child is linked to its parent, flagged as a child,
	 * and saved with its own relations before its children are visited. For a series with season S
	 * holding episodes E1 and E2, the order is S, E1, E2. The top-level item itself is saved
	 * afterwards by savePlayContent.
	 */
	private synchronized void saveChildContent(PlayContent playContent) throws SQLException {
		Collection<PlayContent> childContents = playContent.getChildContent();
		if (childContents != null) {
			for (PlayContent child : childContents) {
				child.setParentPlayContent(playContent);
				child.setChild(true);
				savePlayContentNoChild(child);
				saveChildContent(child);
			}
		}
	}

	/**
	 * Saves one item and its relations but not its child content. Previews and bonus items get
	 * only their flag and parent, and go straight through createOrUpdate, so their own people and
	 * categories are not stored. The item row is written last.
	 */
	private synchronized void savePlayContentNoChild(PlayContent playContent) throws SQLException {
		Dao<PlayContent, Integer> playContentDao = getHelper().getPlayContentDao();
		// save the previews
		Collection<PlayContent> previews = playContent.getPreviews();
		if (previews != null) {
			for (PlayContent preview : previews) {
				preview.setParentPlayContent(playContent);
				preview.setPreview(true);
				playContentDao.createOrUpdate(preview);
			}
		}

		// save the bonus content
		Collection<PlayContent> bonusContents = playContent.getBonusMaterials();
		if (bonusContents != null) {
			for (PlayContent bonus : bonusContents) {
				bonus.setParentPlayContent(playContent);
				bonus.setBonus(true);
				playContentDao.createOrUpdate(bonus);
			}
		}
		Dao<Person, Integer> personDao = getHelper().getPersonDao();
		Dao<ActorPlayContent, Integer> actorPlayContentDao = getHelper().getActorPlayContentDAO();
		// save cast
		Collection<Person> actors = playContent.getActors();
		// Existing actor links are read once before the loop and not updated inside it, so
		// duplicates are checked only against rows stored before this call.
		List<ActorPlayContent> currentActors = actorPlayContentDao.queryForEq("contentId",
				playContent.getContentId());
		ActorPlayContent apc = null;
		if (actors != null) {
			for (Person actor : actors) {
				personDao.createOrUpdate(actor);
				apc = new ActorPlayContent();
				apc.setPersonId(actor.getId());
				apc.setContentId(playContent.getContentId());
				// List.contains uses ActorPlayContent.equals; a link row is inserted only when no
				// equal row already exists for this contentId, so re-saving the same item adds no
				// duplicates.
				if (currentActors == null || !currentActors.contains(apc)) {
					actorPlayContentDao.create(apc);
				}
			}
		}
		// Save Directors
		Dao<DirectorPlayContent, Integer> directorPlayContentDao = getHelper().getDirectorPlayContentDAO();
		List<DirectorPlayContent> currentDirectors = directorPlayContentDao.queryForEq("contentId",
				playContent.getContentId());
		Collection<Person> directors = playContent.getDirectors();
		DirectorPlayContent dpc = null;
		if (directors != null) {
			for (Person director : directors) {
				personDao.createOrUpdate(director);
				dpc = new DirectorPlayContent();
				dpc.setPersonId(director.getId());
				dpc.setContentId(playContent.getContentId());
				// Same rule as for actors: insert the director link only if no equal row was found
				// before the loop.
				if (currentDirectors == null || !currentDirectors.contains(dpc)) {
					directorPlayContentDao.create(dpc);
				}
			}
		}
		Dao<Category, String> categoryDao = getHelper().getCategoryDao();
		Dao<CategoryPlayContent, String> catPCDao = getHelper().getCategoryPlayContentDAO();
		// save Categories
		categoryPlayContents.addAll(catPCDao.queryForEq("contentId", playContent.getContentId()));
		Collection<Category> categories = playContent.getCategories();
		CategoryPlayContent cpc = null;
		if (categories != null) {
			for (Category category : categories) {
				categoryDao.createOrUpdate(category);
				cpc = new CategoryPlayContent();
				cpc.setCategoryId(category.getCode());
				cpc.setContentId(playContent.getContentId());
				// Example: item 7 listing category A twice. The first pass creates (A,7) and adds
				// it to the set; the second finds it there and skips the insert.
				if (!categoryPlayContents.contains(cpc)) {
					catPCDao.create(cpc);
					categoryPlayContents.add(cpc);
				}
			}
		}
		Dao<StuntPlayContent, String> stuntPCDao = getHelper().getStuntPlayContentDAO();
		List<StuntPlayContent> currentStunts = stuntPCDao.queryForEq("contentId", playContent.getContentId());
		// save stuntCategories
		Collection<Category> stunts = playContent.getStuntCategories();
		StuntPlayContent spc = null;
		if (stunts != null) {
			for (Category stunt : stunts) {
				categoryDao.createOrUpdate(stunt);
				spc = new StuntPlayContent();
				spc.setCategoryId(stunt.getCode());
				spc.setContentId(playContent.getContentId());
				// Stunt links follow the actor rule: compared with equals against the rows read
				// before the loop.
				if (currentStunts == null || !currentStunts.contains(spc)) {
					stuntPCDao.create(spc);
				}
			}
		}
		// finally save the playcontent itself
		playContentDao.createOrUpdate(playContent);
	}

	/**
	 * Entry point for saving one item: children first, then the item. Synchronized on the
	 * instance, as are the two private savers, so concurrent tasks cannot interleave saves. The
	 * monitor is reentrant, so the nested calls do not block.
	 */
	public synchronized void savePlayContent(PlayContent playContent) {
		try {

			// first handle any of the child content
			saveChildContent(playContent);
			// then handle this item
			savePlayContentNoChild(playContent);

		} catch (SQLException e) {
			AppLogger.e(TAG, "SQLException encountered when saving playContent", e);
		}
	}

	/**
	 * A null response, array or list at any level means nothing is saved.
	 */
	private void saveMovies(MoviesResponse response) {
		if (response != null) {
			PlayContentArray pca = response.getPlayContentArray();
			if (pca != null) {
				List<PlayContent> contents = pca.getPlayContents();
				if (contents != null) {
					savePlayContents(contents);
				}
			}
		}
	}

	/**
	 * Counts rows whose topContentId equals the given id and whose completed flag is true; for
	 * example, three such rows give 3. Returns 0 on error as well as when none match.
	 */
	public int getNumberOfWatchedEpisodes(int playContentId) {
		int result = 0;
		try {
			Dao<PlayContent, Integer> pcDao = getHelper().getPlayContentDao();
			Map<String, Object> fieldValues = new HashMap<String, Object>();
			fieldValues.put(TOP_CONTENT_ID, Integer.valueOf(playContentId));
			fieldValues.put(COMPLETED, Boolean.valueOf(true));
			List<PlayContent> pContents = pcDao.queryForFieldValues(fieldValues);
			result = pContents.size();
		} catch (SQLException sqlE) {
			AppLogger.e(TAG, "Exception retrieving number of watched episodes:", sqlE);
		}
		return result;
	}
	
	/**
	 * Looks up the row by primary key and then fills its relations. A missing id makes queryForId
	 * return null, which the overload passes straight through.
	 */
	public PlayContent getPlayContent(int playContentId) {
		PlayContent result = null;
		try {
			Dao<PlayContent, Integer> playContentDao = getHelper().getPlayContentDao();
			result = playContentDao.queryForId(Integer.valueOf(playContentId));
			result = getPlayContent(result);
		} catch (SQLException e) {
			AppLogger.e(TAG, "SQLException caught retrieving a play content", e);
		}
		return result;
	}

	/**
	 * Rebuilds an item's relations from the database. Junction tables give the actor and director
	 * person ids and the category and stunt codes. The playContent_id column plus a flag selects
	 * previews, bonus material and children. Every lookup uses the item's contentId. If an
	 * SQLException occurs partway, the partly populated object is still returned.
	 */
	private PlayContent getPlayContent(PlayContent playContent) {
		PlayContent result;
		if (playContent == null) {
			result = null;
		} else {
			result = playContent;
			int playContentId = result.getContentId();
			try {
				Dao<PlayContent, Integer> playContentDao = getHelper().getPlayContentDao();
				Dao<ActorPlayContent, Integer> actorPCDao = getHelper().getActorPlayContentDAO();
				Dao<DirectorPlayContent, Integer> directorPCDao = getHelper().getDirectorPlayContentDAO();
				List<ActorPlayContent> actorPcs = actorPCDao.queryForEq(CONTENT_ID, Integer.valueOf(playContentId));
				List<DirectorPlayContent> directorPcs = directorPCDao.queryForEq(CONTENT_ID,
						Integer.valueOf(playContentId));
				Dao<Person, Integer> personDao = getHelper().getPersonDao();
				List<Person> actors = new ArrayList<Person>();
				for (ActorPlayContent apc : actorPcs) {
					// Each junction row yields one queryForId lookup; if no person row has that
					// id, a null entry is added to the list.
					actors.add(personDao.queryForId(Integer.valueOf(apc.getPersonId())));
				}
				result.setActors(actors);
				List<Person> directors = new ArrayList<Person>();
				for (DirectorPlayContent dpc : directorPcs) {
					directors.add(personDao.queryForId(Integer.valueOf(dpc.getPersonId())));
				}
				result.setDirectors(directors);
				Dao<CategoryPlayContent, String> categoryPCDao = getHelper().getCategoryPlayContentDAO();
				Dao<StuntPlayContent, String> stuntPCDao = getHelper().getStuntPlayContentDAO();
				List<CategoryPlayContent> cats = categoryPCDao.queryForEq(CONTENT_ID, Integer.valueOf(playContentId));
				List<StuntPlayContent> stunts = stuntPCDao.queryForEq(CONTENT_ID, Integer.valueOf(playContentId));
				List<Category> categories = new ArrayList<Category>();
				Dao<Category, String> catDao = getHelper().getCategoryDao();
				for (CategoryPlayContent pc : cats) {
					// Categories are matched by code with queryForEq, so one link can add zero,
					// one or several Category rows.
					categories.addAll(catDao.queryForEq(CODE, pc.getCategoryId()));
				}
				result.setCategories(categories);
				List<Category> stuntCats = new ArrayList<Category>();
				for (StuntPlayContent pc : stunts) {
					stuntCats.addAll(catDao.queryForEq(CODE, pc.getCategoryId()));
				}
				result.setStuntCategories(stuntCats);
				QueryBuilder<PlayContent, Integer> queryBldr = playContentDao.queryBuilder();
				// Same column with a different flag selects previews here, bonus material below,
				// and child rows after that, each as a fresh query builder.
				queryBldr.where().eq(PLAY_CONTENT_ID, Integer.valueOf(playContentId)).and().eq(PREVIEW, Boolean.TRUE);
				result.setPreviews(playContentDao.query(queryBldr.prepare()));
				queryBldr = playContentDao.queryBuilder();
				queryBldr.where().eq(PLAY_CONTENT_ID, Integer.valueOf(playContentId)).and().eq(BONUS, Boolean.TRUE);
				result.setBonusMaterials(playContentDao.query(queryBldr.prepare()));
				queryBldr = playContentDao.queryBuilder();
				queryBldr.where().eq(PLAY_CONTENT_ID, Integer.valueOf(playContentId)).and().eq(CHILD, Boolean.TRUE);
				List<PlayContent> shallowchildren = playContentDao.query(queryBldr.prepare());
				PlayContent pc = null;
				PlayContent populated = null;
				List<PlayContent> populatedChildren = new ArrayList<PlayContent>();
				// The for-update clause appends each child after its body runs, so every child is
				// added in its fully populated form. Recursion goes as deep as the child nesting.
				for (Iterator<PlayContent> iterator = shallowchildren.iterator(); iterator.hasNext(); populatedChildren
						.add(populated)) {
					pc = iterator.next();
					populated = getPlayContent(pc);
				}
				result.setChildContent(populatedChildren);

			} catch (SQLException e) {
				AppLogger.e(TAG, "SQLException caught retrieving a play content", e);
			}

		}
		return result;
	}

	/**
	 * Returns rows flagged inQueue, ordered by PlayContent.OrderComparator. Returns null, not an
	 * empty list, when the query fails.
	 */
	public List<PlayContent> getQueueItems() {
		List<PlayContent> result = null;
		try {
			Dao<PlayContent, Integer> playContentDao = getHelper().getPlayContentDao();
			result = playContentDao.queryForEq(IN_QUEUE, Boolean.valueOf(true));
			Collections.sort(result, new PlayContent.OrderComparator());
		} catch (SQLException e) {
			AppLogger.e(TAG, "SQLException caught retrieving a play content", e);
		}
		return result;
	}

	/**
	 * Loads every row into memory and keeps those with a lastViewed value. Returns the first in
	 * LastViewedComparator order, or null when no row has one.
	 */
	public PlayContent getOneRecentlyWatchedPlayContent() {
		PlayContent result = null;
		try {
			Dao<PlayContent, Integer> playContentDao = getHelper().getPlayContentDao();
			List<PlayContent> allPlayContent = playContentDao.queryForAll();
			List<PlayContent> historyItems = new ArrayList<PlayContent>();
			if (allPlayContent != null) {
				for (PlayContent pc : allPlayContent) {
					if (pc.getLastViewed() != null) {
						historyItems.add(pc);
					}
				}
			}
			if (historyItems.size() > 0) {
				Collections.sort(historyItems, new PlayContent.LastViewedComparator());
				result = historyItems.get(0);
			}
		} catch (SQLException e) {
			AppLogger.e(TAG, "SQLException caught retrieving a play content", e);
		}
		return result;
	}

	/**
	 * Same filter and sort as above, capped at 25 entries. Returns null rather than an empty list
	 * when nothing has been viewed. The capped result is a subList view over the sorted list.
	 */
	public List<PlayContent> getAllRecentlyWatchedPlayContent() {
		List<PlayContent> result = null;
		try {
			Dao<PlayContent, Integer> playContentDao = getHelper().getPlayContentDao();
			List<PlayContent> allPlayContent = playContentDao.queryForAll();
			List<PlayContent> historyItems = new ArrayList<PlayContent>();
			if (allPlayContent != null) {
				for (PlayContent pc : allPlayContent) {
					if (pc.getLastViewed() != null) {
						historyItems.add(pc);
					}
				}
			}
			if (historyItems.size() > 0) {
				Collections.sort(historyItems, new PlayContent.LastViewedComparator());
				result = historyItems;
				// only allow 25
				if (result.size() > 25) {
					result = result.subList(0, 25);
				}
			}
		} catch (SQLException e) {
			AppLogger.e(TAG, "SQLException caught retrieving a play content", e);
		}
		return result;
	}

	/**
	 * Returns null when no row has this id or the lookup throws; the attached play content is not
	 * refreshed here, unlike getPromotedItems.
	 */
	public PromotedItem getPromotedItem(int promotedItemId) {
		PromotedItem promotedItem = null;
		try {
			getHelper().getPromotedItemDao().queryBuilder();
			promotedItem = getHelper().getPromotedItemDao().queryForId(Integer.valueOf(promotedItemId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return promotedItem;
	}

	/**
	 * Selects promoted items by promotionType value and refreshes each one's play content from its
	 * table so its fields are loaded. Returns null if the query fails.
	 */
	private List<PromotedItem> getPromotedItems(String promotionType) {
		List<PromotedItem> promotedItems = null;
		try {
			Dao<PlayContent, Integer> playContentDao = getHelper().getPlayContentDao();
			promotedItems = getHelper().getPromotedItemDao().queryForEq(PROMOTION_TYPE, promotionType);
			for (PromotedItem item : promotedItems) {
				playContentDao.refresh(item.getPlayContent());
			}
		} catch (SQLException e) {
			AppLogger.e(TAG, "SQLException caught while getting Promoted Items", e);
		}

		return promotedItems;
	}

	public List<PromotedItem> getFeaturedItems() {
		return getPromotedItems("FEATURES");
	}

	public List<PromotedItem> getOriginals() {
		return getPromotedItems("ORIGINALS");
	}

	/**
	 * Filters on the Movie content type. Sorts by StartDateComparator when STARTDATE is requested;
	 * any other value, including null, uses TitleSortComparator.
	 */
	public List<PlayContent> getMovies(PlayContent.TitlesSortOrder sortField) {
		List<PlayContent> movies = null;
		try {
			Dao<PlayContent, Integer> playContentDao = getHelper().getPlayContentDao();
			QueryBuilder<PlayContent, Integer> queryBuilder = playContentDao.queryBuilder();
			queryBuilder.where().eq(CONTENT_TYPE, MOVIE);
			movies = playContentDao.query(queryBuilder.prepare());
			Collections.sort(movies, sortField == PlayContent.TitlesSortOrder.STARTDATE ? new PlayContent.StartDateComparator() : new PlayContent.TitleSortComparator());
		} catch (SQLException e) {
			AppLogger.e(TAG, "SQLException caught trying to retrieve MovieContent from db", e);
		}
		return movies;
	}

	/**
	 * The OR clause matches both the Series and Series with Season content types; the results are
	 * sorted with TitleComparator.
	 */
	public List<PlayContent> getSeries() {
		List<PlayContent> series = null;
		try {
			Dao<PlayContent, Integer> playContentDao = getHelper().getPlayContentDao();
			QueryBuilder<PlayContent, Integer> queryBuilder = playContentDao.queryBuilder();
			Where<PlayContent, Integer> where = queryBuilder.where();
			where.eq(CONTENT_TYPE, SERIES);
			where.or().eq(CONTENT_TYPE, SERIES_SEASON);
			series = playContentDao.query(queryBuilder.prepare());
			Collections.sort(series, new PlayContent.TitleComparator());
		} catch (SQLException e) {
			AppLogger.e(TAG, "SQLException caught trying to retrieve MovieContent from db", e);
		}
		return series;
	}

	/**
	 * Uses the first matching row's title; returns null when no row matches or the query fails.
	 */
	public String getTitle(int contentId) {
		String result = null;
		try {
			Dao<PlayContent, Integer> playContentDao = getHelper().getPlayContentDao();
			List<PlayContent> pcList = playContentDao.queryForEq(CONTENT_ID, Integer.valueOf(contentId));
			if (pcList != null && pcList.size() > 0) {
				PlayContent pc = pcList.get(0);
				result = pc.getTitle();
			}
		} catch (SQLException e) {
			AppLogger.e(TAG, "Exception caught while getting title", e);
		}
		return result;
	}

	/**
	 * No where clause, so every PlayContent row is reset. The queue flag becomes false, resume
	 * seconds 0, last viewed null and completed false. The order column is left as is.
	 */
	private void clearPlaylistInfo() {
		try {
			Dao<PlayContent, Integer> pcDao = getHelper().getPlayContentDao();
			UpdateBuilder<PlayContent, Integer> updateBuilder = pcDao.updateBuilder();
			updateBuilder.updateColumnValue(IN_QUEUE, Boolean.valueOf(false));
			updateBuilder.updateColumnValue(RESUME_SECONDS, Integer.valueOf(0));
			updateBuilder.updateColumnValue(LAST_VIEWED, null);
			updateBuilder.updateColumnValue(COMPLETED, Boolean.valueOf(false));
			updateBuilder.update();
		} catch (SQLException e) {
			AppLogger.e(TAG, "SQLException caught while clearing userData: ", e);
		}
	}

	/**
	 * Sets the queue flag on the row with this primary key and returns the number of rows changed:
	 * 1 when found, 0 when absent or on error.
	 */
	private int addToPlayList(int contentId) {
		int result = 0;
		try {
			Dao<PlayContent, Integer> pcDao = getHelper().getPlayContentDao();
			UpdateBuilder<PlayContent, Integer> updateBuilder = pcDao.updateBuilder();
			updateBuilder.updateColumnValue(IN_QUEUE, Boolean.valueOf(true));
			updateBuilder.where().idEq(Integer.valueOf(contentId));
			result = updateBuilder.update();
		} catch (SQLException sqlE) {
			AppLogger.e(TAG, "SQLException caught while addingToPlaylist", sqlE);
		}
		return result;
	}

	/**
	 * Mirror of addToPlayList: clears the queue flag on the row with this key and returns the
	 * changed-row count.
	 */
	private int removeFromPlayList(int contentId) {
		int result = 0;
		try {
			Dao<PlayContent, Integer> pcDao = getHelper().getPlayContentDao();
			UpdateBuilder<PlayContent, Integer> updateBuilder = pcDao.updateBuilder();
			updateBuilder.updateColumnValue(IN_QUEUE, Boolean.valueOf(false));
			updateBuilder.where().idEq(Integer.valueOf(contentId));
			result = updateBuilder.update();
		} catch (SQLException sqlE) {
			AppLogger.e(TAG, "SQLException caught while addingToPlaylist", sqlE);
		}
		return result;
	}

	/**
	 * Callback that SavePlaylistTask invokes from onPostExecute, which AsyncTask runs on the main
	 * thread.
	 */
	public static interface StatusRequester {
		void onComplete();
	}

	/**
	 * Replaces local queue and history state with the contents of one UserResponse. Without
	 * exactly one argument it changes nothing but still reports success.
	 */
	public static class SavePlaylistTask extends AsyncTask<UserResponse, Void, Boolean> {
		private StatusRequester requester;

		public SavePlaylistTask() {
		}

		public SavePlaylistTask(StatusRequester requester) {
			this.requester = requester;
		}

		@Override
		protected Boolean doInBackground(UserResponse... params) {
			if (params != null && params.length == 1) {
				DatabaseManager dbMgr = getInstance();
				// Clearing must come first. Items absent from the response end up unqueued with no
				// history, and clearing afterwards would wipe the values written below.
				dbMgr.clearPlaylistInfo();
				List<PlaybackUserContentHistory> history = params[0].getPlaybackUserContentHistory();
				List<PlaybackUserContentQueue> queue = params[0].getPlaybackUserContentQueue();
				if (queue != null) {
					for (PlaybackUserContentQueue q : queue) {
						try {
							Dao<PlayContent, Integer> playContentDao = dbMgr.getHelper().getPlayContentDao();
							UpdateBuilder<PlayContent, Integer> updateBuilder = playContentDao.updateBuilder();
							updateBuilder.updateColumnValue(IN_QUEUE, Boolean.valueOf(true));
							// Each queue entry sets the flag and its order on the row keyed by
							// contentId; a failed entry is logged and the loop continues.
							updateBuilder.updateColumnValue(ORDER, Integer.valueOf(q.getOrder()));
							updateBuilder.where().idEq(Integer.valueOf(q.getContentId()));
							updateBuilder.update();
						} catch (SQLException sqlE) {
							AppLogger.e(TAG, "Exception saving playlist queue", sqlE);
						}
					}
				}
				if (history != null) {
					for (PlaybackUserContentHistory histItem : history) {
						try {
							Dao<PlayContent, Integer> playContentDao = dbMgr.getHelper().getPlayContentDao();
							UpdateBuilder<PlayContent, Integer> updateBuilder = playContentDao.updateBuilder();
							// History entries set resume position, last viewed and completion on
							// the row keyed by playContentId; the queue flag set above is
							// untouched.
							updateBuilder.updateColumnValue(RESUME_SECONDS, histItem.getResumeSeconds());
							updateBuilder.updateColumnValue(LAST_VIEWED, histItem.getLastViewed());
							updateBuilder.updateColumnValue(COMPLETED, histItem.isCompleted());
							updateBuilder.where().idEq(Integer.valueOf(histItem.getPlayContentId()));
							updateBuilder.update();
						} catch (SQLException sqlE) {
							AppLogger.e(TAG, "Exception saving playlist history", sqlE);
						}
					}
				}

			}
			// Returns true whether or not individual updates failed.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			// The requester is optional; the no-argument constructor leaves it null, so no
			// callback fires.
			if (requester != null)
				requester.onComplete();
		}

	}

	/**
	 * Runs clearPlaylistInfo in the background, resetting queue and history fields on every row;
	 * its result carries no meaning.
	 */
	public static class ClearUserInfoTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			DatabaseManager dbMgr = getInstance();
			dbMgr.clearPlaylistInfo();
			return null;
		}
	}

	/**
	 * Saves each non-null promoted item one at a time. Without exactly one response argument it
	 * does nothing but still returns true.
	 */
	public static class SavePromotedItemsTask extends AsyncTask<PromotedItemResponse, Void, Boolean> {

		@Override
		protected Boolean doInBackground(PromotedItemResponse... params) {
			if (params != null && params.length == 1) {
				PromotedItemArray pia = params[0].getPromotedItemArray();
				if (pia != null) {
					List<PromotedItem> piList = pia.getPromotedItems();
					if (piList != null) {
						for (PromotedItem pi : piList) {
							if (pi != null) {
								getInstance().savePromotedItem(pi);
							}
						}
					}
				}
			}
			return true;
		}
	}

	/**
	 * Hands the single MoviesResponse to saveMovies, which tolerates nulls at each level.
	 */
	public static class SaveMoviesTask extends AsyncTask<MoviesResponse, Void, Boolean> {

		@Override
		protected Boolean doInBackground(MoviesResponse... params) {
			if (params != null && params.length == 1) {
				getInstance().saveMovies(params[0]);
			}
			return true;
		}

	}

	/**
	 * Reports success only when exactly one row changed. params[0] is unboxed to int, so at least
	 * one non-null argument is required.
	 */
	public static class RemoveFromPlayListTask extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			int result = getInstance().removeFromPlayList(params[0]);
			return result == 1;
		}

	}

	/**
	 * Same contract as RemoveFromPlayListTask: true only when exactly one row was flagged as
	 * queued.
	 */
	public static class AddToPlayListTask extends AsyncTask<Integer, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			int result = getInstance().addToPlayList(params[0]);
			return result == 1;
		}
	}

	/**
	 * Saves only the first list passed; any further lists in params are ignored.
	 */
	public static class SavePlayContents extends AsyncTask<List<PlayContent>, Void, Boolean> {
		@Override
		protected Boolean doInBackground(List<PlayContent>... params) {
			getInstance().savePlayContents(params[0]);
			return true;
		}

	}

	/**
	 * Column names passed to ORMLite queries and updates. They must match the column names
	 * declared on the model classes, with the case written here.
	 */
	private static final String CODE = "code";
	private static final String CONTENT_TYPE = "contenttype";
	private static final String PLAY_CONTENT_ID = "playContent_id";
	private static final String CONTENT_ID = "contentId";
	private static final String TOP_CONTENT_ID = "topContentId";
	private static final String ORDER = "order";
	private static final String LAST_VIEWED = "LastViewed";
	private static final String RESUME_SECONDS = "ResumeSeconds";
	private static final String COMPLETED = "completed";
	private static final String IN_QUEUE = "inQueue";
	private static final String BONUS = "bonus";
	private static final String PREVIEW = "preview";
	private static final String CHILD = "child";
	private static final String PROMOTION_TYPE = "promotionType";
	/**
	 * Values compared against the contenttype column to tell movies from series.
	 */
	private static final String SERIES_SEASON = "Series with Season";
	private static final String MOVIE = "Movie";
	private static final String SERIES = "Series";

}
