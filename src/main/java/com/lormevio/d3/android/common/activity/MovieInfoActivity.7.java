package com.lormevio.d3.android.common.activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.MediaRouteButton;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.components.EpisodeViewListener;
import com.lormevio.d3.android.common.components.ExtrasView;
import com.lormevio.d3.android.common.components.LoginStateListener;
import com.lormevio.d3.android.common.mediaplayer.CoreMediaPlayer;
import com.lormevio.d3.android.common.mediaplayer.PlaylistController;
import com.lormevio.d3.android.common.mediaplayer.PlaylistEntry;
import com.lormevio.d3.android.common.mediaplayer.PlaylistListener;
import com.lormevio.d3.android.common.mediaplayer.VideoPlayerView;
import com.lormevio.d3.android.common.mediaplayer.closedcaption.ClosedCaptionListener;
import com.lormevio.d3.android.common.reporting.ConvivaHelper;
import com.lormevio.d3.android.common.reporting.MediaPlayerReportingMonitor;
import com.lormevio.d3.android.common.reporting.MovieInfoReportingHelper;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.PreRollManager;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.drm.DrmManagerFactory;
import com.lormevio.d3.coresdk.android.drm.widevine.WidevineDRMException;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.alroto.android.control.PlayListAddRemoveControl;
import com.alroto.android.control.PlayListControl;
import com.alroto.android.dialog.FaceTweetDialog;
import com.alroto.android.model.Category;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.MovieUtil;
import com.alroto.android.util.SocialMediaProps;
import java.util.Iterator;
import java.util.List;

public class MovieInfoActivity extends BaseActionBarActivity implements PlaylistListener, ExtrasView.ExtrasViewListener,
		EpisodeViewListener, ClosedCaptionListener, MediaPlayer.OnPreparedListener,
		MediaPlayerReportingMonitor.MediaPlayerReportingMonitorDataSource, LoginStateListener,
		CastMediaDialogFactory.DialogListener, PlayListAddRemoveControl.OnPlayListAddRemoveListener,
		PlayListControl.OnControlClickedListener {
	class NameValue {
		public String name;
		public String value;

		public NameValue(String aName, String aValue) {
			name = aName;
			value = aValue;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public enum EXTRAS {
		CONTENT_ID, EPISODE_ID, 
		AUTOPLAY_CONTENT_ID, AUTOPLAY_FLAG, AUTOPLAY_SIZE, PAGENAME,
		IS_COLLECTION, RESUME_POINT
	}

	private enum DeviceException {
		SBR_UNSUPPORTED,
		PLAYBACK_UNSUPPORTED
	}

	private ListView episodeList;
	private ViewGroup episodeListHeader;
	private PlayContent mPlayContent;
	private PlayContent mCurrentRequestedPlayContent;

	private ToggleButton ccToggleButton;

	private boolean isNormalOrSmallScreen;
	public static int MINIMIZED_PLAYER = 0;

	private boolean retryModeUsingSBR;

	public static boolean isPlayerVisible = false;
	private CoreMediaPlayer mCoreMediaPlayer = null;
	private PlaylistController playlistController;
	private PreRollManager preRollManager;
	private ConvivaHelper convivaHelper;
	private VideoPlayerView mVideoView;
	private Spinner mSeasonFilter;
	private String sessionId;

	private int bufferingCount = 0;
	private String selectedSeasonFilter = "All";
	private int duration = 0;
	
	private EpisodeListContainer episodeListContainer = new EpisodeListContainer();
	/**
	 * -1 means the user has made no season selection yet.
	 */
	private int selectedSeasonFilterPosition = -1;
	
	private RelativeLayout floatingPlayer;
	private String playbackURL;
	private ViewGroup rootView, newView;
	private MediaRouteButton playerMediaRouteButton;

	@Override
	public void onPreparePlayitem(PlaylistEntry playlistEntry) {
		AppLogger.d(TAG, "On Prepared Play " + playlistEntry.playbackURL);

		// Feature items end any preroll tracking before the Conviva session is attached to the
		// video view. Prerolls are reported by a name derived from their URL.
		if (!playlistEntry.isPreRoll) {
			ReportingManagerFactory.getInstance().tryPostStartEvent();				
			convivaHelper.stopPreroll();
			convivaHelper.attachSession(mVideoView);			

			MovieInfoReportingHelper.getInstance().reportStarted(mCurrentRequestedPlayContent,
					mPlayContent);
		} else {
			convivaHelper.startPreroll();
			
			MovieInfoReportingHelper.getInstance().reportPreRollStarted(mPlayContent, 
					preRollManager.getPreRollNameFromEndpoint(playlistEntry.playbackURL));
		}

		// The dialog shown here is dismissed in onStartedPlayitem or onPlayItemError.
		showLoadingDialog();
	}

	@Override
	public void onRetryPlayItem(PlaylistEntry playlistEntry) {
		showLoadingDialog();
	}

	@Override
	public void onStartedPlayitem(PlaylistEntry playlistEntry) {
		AppLogger.d(TAG, "On Started Play " + playlistEntry.playbackURL);
		dismissLoadingDialog();

		/**
		 * Resetting the duration to the actual feature content duration
		 */
		if (!playlistEntry.isPreRoll) {
			// A preroll also reaches this callback. Only the feature item overwrites duration, so
			// onPlaylistComplete's fallback uses the feature length, not the preroll's.
			if (mVideoView != null) {
				duration = mVideoView.getDuration();
			}
			ReportingManagerFactory.getInstance().tryPostStartEvent();
		}

		// Forced SBR is stored app-wide only after a non-preroll item has actually started in
		// retry mode, so a retry that fails leaves the setting untouched.
		if (!playlistEntry.isPreRoll && retryModeUsingSBR && !((ApplicationHelper) this.getApplication()).isForcedSBR()) {
			AppLogger.d(TAG, "Setting Forced SBR");
			((ApplicationHelper) this.getApplication()).setForcedSBR(true);
		}
	}

	@Override
	public void onCompletePlayitem(PlaylistEntry playlistEntry) {
		AppLogger.d(TAG, "On Completed Play " + playlistEntry.playbackURL);

		if (!playlistEntry.isPreRoll)
			stopConvivaSession();
	}

	/**
	 * All Play items have completed.
	 */
	@Override
	public void onPlaylistComplete() {
		// On normal and small screens the activity goes back to portrait before the player is
		// minimised and hidden.
		if (isNormalOrSmallScreen)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		resizeVideoPlayer(MINIMIZED_PLAYER);
		showVideoPlayer(false);

		int timePlayed = calculateTimePlayed();
		// The cap is 5 hours in seconds: 3,600,000 ms / 1000 * 5 = 18,000. A zero or larger value
		// falls back to the feature length, e.g. duration 5,400,000 ms gives 5,400 s.
		if (timePlayed == 0 || timePlayed > DateUtils.HOUR_IN_MILLIS / 1000L * 5)
			timePlayed = duration / 1000;
		MovieInfoReportingHelper.getInstance().reportPlaybackStopped(mCurrentRequestedPlayContent, mPlayContent,
				timePlayed, Integer.toString(100), bufferingCount);
		dismissLoadingDialog();
	}

	@Override
	public void onPlayItemError(final PlaylistEntry playlistEntry, final Exception plException) { 
		AppLogger.d(TAG, "Obtained Error playing "+playlistEntry.playbackURL+ "    "+"playlistEntry.sessionId - "+playlistEntry.sessionId);

		dismissLoadingDialog();

		// A failed preroll is replaced by the default preroll when there is one. If there is none,
		// nothing is queued from here.
		if(playlistEntry.isPreRoll) {
			PlaylistEntry preRollObj = preRollManager.getDefaultPreRoll();
			if(preRollObj != null)
				playlistController.playNext(preRollObj);
		} else if (isABRUnsupportedException(plException)) {
			// If HLS stream fails on a Widevine device, attempt playback by forcing SBR.
			//
			showLoadingDialog();
			AppLogger.d(TAG, "Native Widevine playback failed... attempt to play by forcing SBR");
			// This must be set before the retry starts. A later error reads it to choose the
			// SBR_UNSUPPORTED message, and a later successful start reads it to persist forced
			// SBR.
			retryModeUsingSBR = true;

            // If this callback is already on the UI thread the runnable runs at once. Otherwise it
            // is queued and may run after startPlayback below has begun.
            runOnUiThread(new Runnable() {
                public void run() {
                    stopConvivaSession();
                }
            });
            startPlayback(mCurrentRequestedPlayContent, true);
		} else {
			boolean preventWidevinePlayback = false;
			if (isABRUnsupportedException(plException) && !DrmManagerFactory.deviceSupportsAppDrm(this))
				preventWidevinePlayback = true;
			
			((ApplicationHelper) getApplication()).setPlaybackAllowed(!preventWidevinePlayback);

            // Conviva reporting and the dialogs below are posted to the UI thread, whichever
            // thread reported the error.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (convivaHelper != null) 
                        convivaHelper.sendError(plException.getMessage());
                    
                    stopConvivaSession();
                }
            });
            
            AppLogger.i(TAG, "deviceSupportsAppDrm " + DrmManagerFactory.deviceSupportsAppDrm(this));
            // A device that lacks app DRM and has already failed in SBR retry mode gets the
            // unsupported-device message. Every other case gets the generic playback error.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (retryModeUsingSBR && !DrmManagerFactory.deviceSupportsAppDrm(MovieInfoActivity.this)) {
                        showUnsupportedDeviceException(DeviceException.SBR_UNSUPPORTED);                  
                    } else {
                        showPlaybackError(plException);
                    }
                }
            });
		}
	}

	/**
	 * Only a WidevineDRMException with error code 2028 counts. The SBR retry path in
	 * onPlayItemError depends on this exact test.
	 */
	private boolean isABRUnsupportedException(Exception plException) {
		return plException instanceof WidevineDRMException
				&& ((WidevineDRMException) plException).getErrorCode() == 2028;
	}

	private void showVideoPlayer(boolean showPlayer) {
		AppLogger.i(TAG, "showVideo Player " + showPlayer);
		// This is a static field, so it is shared by every instance of this activity.
		MovieInfoActivity.isPlayerVisible = showPlayer;

		// With an episode list header, the player box lives inside the header. Without one, the
		// player box and studio art share a slot and are toggled opposite each other.
		if (episodeListHeader != null) 
			setVisibility(episodeListHeader.findViewById(R.id.playerBox), showPlayer ? View.VISIBLE : View.GONE);
		else {			
			setVisibility(findViewById(R.id.playerBox), showPlayer ? View.VISIBLE : View.GONE);
			setVisibility(findViewById(R.id.studioArtBox), showPlayer ? View.GONE : View.VISIBLE);
		}

		View titleBar = findViewById(R.id.titleBar);
		if (titleBar != null) {
			ViewGroup.LayoutParams params = titleBar.getLayoutParams();
			if (params instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) params;
			}
			titleBar.setLayoutParams(params);
		}
		floatingPlayer.setVisibility(showPlayer ? View.VISIBLE : View.GONE);
		if (showPlayer) {
			// This brings the floating player in front of its siblings in rootView so it draws on
			// top.
			rootView.bringChildToFront(floatingPlayer);
			// The action bar is hidden only while the player is both visible and full screen.
			if (isFullScreen())
				getSupportActionBar().hide();
			else
				getSupportActionBar().show();
		} else {
			dismissLoadingDialog();
			getSupportActionBar().show();
		}
	}

	@Override
	public void restartActivity() {
		// The autoplay extras are cleared so the relaunched activity does not start playback again
		// with the same intent.
		Intent intent = getIntent();
		intent.putExtra(EXTRAS.AUTOPLAY_CONTENT_ID.name(), "");
		intent.putExtra(EXTRAS.AUTOPLAY_FLAG.name(), false);
		intent.putExtra(EXTRAS.AUTOPLAY_SIZE.name(), "");
		finish();
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AppLogger.d(TAG, "onConfigurationChanged isPlayerVisible::" + isPlayerVisible + " " + newConfig);
		super.onConfigurationChanged(newConfig);
		// CC state is saved before createUI rebuilds the views, so the toggle can be restored from
		// getCCState.
		saveCCState(ccToggleButton);

		// A null mPlayContent means the load begun in onStart has not finished. The UI is built
		// once it arrives.
		if (mPlayContent == null) {
			AppLogger
					.d(TAG,
							"onConfigurationChanged called while operation obtaining playContent started in onStart is still in progress, after which createUI will be called");
		} else {
			createUI();
			initializePlaylistControl();
		}
	}

	private void showWebFacebookDialog(String title, String description) {
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		FaceTweetDialog faceTweetDialog = new FaceTweetDialog();
		faceTweetDialog.setDescription(description);
		faceTweetDialog.setTitle(title);

		faceTweetDialog.setPlayContent(mPlayContent);

		faceTweetDialog.setType(101);
		// Both dialogs use the same fragment tag. commitAllowingStateLoss lets the commit go ahead
		// after the state is saved instead of throwing, at the cost of the dialog not being
		// restored.
		ft.add(faceTweetDialog, "com.alroto.android.dialog.FaceTweetDialog");
		ft.commitAllowingStateLoss();
	}

	private void showWebTweetDialog(String message, String title, String contentLink) {
		
		String tweet = MovieUtil.getTwitterMessageWithProperLength(message, title, contentLink);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		FaceTweetDialog tweetDialog = new FaceTweetDialog();
		tweetDialog.setType(102);
		tweetDialog.setTweet(tweet);

		ft.add(tweetDialog, "com.alroto.android.dialog.FaceTweetDialog");
		ft.commitAllowingStateLoss();
	}

	/**
	 * This is a depth-first search in this order: the node itself, previews, bonus materials,
	 * children. The first match wins, and a null node gives null. The local mPlayContent hides the
	 * field, which is not changed here.
	 */
	private PlayContent fetchPlayableContent(PlayContent aPlayContent, int contentId) {
		PlayContent mPlayContent = null;

		if (isPlayContentMatch(aPlayContent, contentId)) {
			mPlayContent = aPlayContent;
		} else if (aPlayContent != null) {
			// Check previews
			mPlayContent = fetchPlayableContent(aPlayContent.getPreviewsList(), contentId);
			if (mPlayContent != null)
				return mPlayContent;

			// Check bonus material
			mPlayContent = fetchPlayableContent(aPlayContent.getBonusMaterialsList(), contentId);
			if (mPlayContent != null)
				return mPlayContent;

			// Check children
			mPlayContent = fetchPlayableContent(aPlayContent.getChildContentList(), contentId);
			if (mPlayContent != null)
				return mPlayContent;
		}
		return mPlayContent;
	}

	/**
	 * A null or empty list gives null.
	 */
	private PlayContent fetchPlayableContent(List<PlayContent> aPlayContentList, int contentId) {
		PlayContent mPlayContent;
		if (aPlayContentList != null) {
			for (PlayContent pc : aPlayContentList) {
				mPlayContent = fetchPlayableContent(pc, contentId);
				if (mPlayContent != null)
					return mPlayContent;
			}
		}
		return null;
	}

	private boolean isPlayContentMatch(PlayContent aPlayContent, int contentId) {
		return aPlayContent != null && aPlayContent.getContentId() == contentId;
	}

	public void setupSpinner() {
		// NameValue.toString returns name, so the spinner shows names while the selection listener
		// reads value.
		ArrayAdapter<NameValue> seasonAdapter = new ArrayAdapter<NameValue>(this, R.layout.spinner_item);
		seasonAdapter.setDropDownViewResource(R.layout.dropdown_item);
		mSeasonFilter.setAdapter(seasonAdapter);
		mSeasonFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedSeasonFilterPosition = position;
				selectedSeasonFilter = ((NameValue) parent.getItemAtPosition(position)).value;
				filterEpisodes();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private void filterEpisodes() {
		// The container is replaced by the filtered result before the list is repopulated from it.
		episodeListContainer = filterEpisodes(selectedSeasonFilter);
		populateEpisodes(episodeListContainer.episodeList, episodeListContainer.newSections);
	}

	public void setupListener() {
		ImageView btnTweet;
		if (episodeListHeader != null)
			btnTweet = (ImageView) episodeListHeader.findViewById(R.id.btnTwitter);
		else
			btnTweet = (ImageView) findViewById(R.id.btnTwitter);

		AppLogger.e(TAG, "Tweet " + btnTweet);
		// The layout must contain btnTwitter; the same applies to btnFacebook below.
		btnTweet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MovieInfoReportingHelper.getInstance().reportTwitterShareButton(mPlayContent);

				String results = getTxtStr(R.string.twitter_share);
				results = results.replace(getTxtStr(R.string.search_replace_title), mPlayContent.getTitle());
				String linkUrl = MovieUtil.getFacebookLinkUrl(SocialMediaProps.getShortUrl(MovieInfoActivity.this),
						mPlayContent);

				showWebTweetDialog(results, mPlayContent.getTitle(), linkUrl);
			}
		});

		ImageView btnFacebook;
		if (episodeListHeader != null)
			btnFacebook = (ImageView) episodeListHeader.findViewById(R.id.btnFacebook);
		else
			btnFacebook = (ImageView) findViewById(R.id.btnFacebook);

		btnFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MovieInfoReportingHelper.getInstance().reportFacebookShareButtonClick(mPlayContent);
				showWebFacebookDialog(
						Html.fromHtml(
								"<a href=\"" + SocialMediaProps.getShortUrl(MovieInfoActivity.this) + "\">"
										+ mPlayContent.getTitle() + "</a> ").toString(),
						mPlayContent.getLogLine());
			}
		});
		
		if (newView.findViewById(R.id.btnAltPlay) != null) {
			newView.findViewById(R.id.btnAltPlay).setOnClickListener(new View.OnClickListener() {
				public void onClick(View aView) {
					tryPlayMedia();
				}
			});
		}
		
		// Only the first stunt category is used as the collection target, both here and for the
		// collection label below.
		if (mPlayContent.getStuntCategories() != null && !mPlayContent.getStuntCategories().isEmpty() && findViewById(R.id.btnCollection) != null) {
			final Button btnCollection = (Button) findViewById(R.id.btnCollection);
			if (btnCollection != null) {
				setVisibility(R.id.btnCollection, View.VISIBLE);
				btnCollection.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Iterator<Category> stuntCategories = mPlayContent.getStuntCategories().iterator();
						Category stuntCategory = stuntCategories.next();

						if (stuntCategory != null) {
							Intent intent = new Intent(MovieInfoActivity.this, CollectionsActivity.class);
							intent.putExtra(CollectionsActivity.EXTRAS.COLLECTION_CODE.name(), stuntCategory.getCode());
							intent.putExtra(CollectionsActivity.EXTRAS.COLLECTION_NAME.name(), stuntCategory.getName());
							intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), mPlayContent.getContentId());
							startActivity(intent);
						}
					}
				});
			}
		} else {
			setVisibility(R.id.btnCollection, View.INVISIBLE);
		}

		if (mPlayContent.getStuntCategories() != null && !mPlayContent.getStuntCategories().isEmpty() && findViewById(R.id.collection) != null) {
			setVisibility(R.id.collections, View.VISIBLE);
			EllipsizedFontAwareTextView collection = (EllipsizedFontAwareTextView) findViewById(R.id.collection);
			if (collection != null) {
				collection.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Iterator<Category> stuntCategories = mPlayContent.getStuntCategories().iterator();
						Category stuntCategory = stuntCategories.next();
						if (stuntCategory != null) {
							MovieInfoReportingHelper.getInstance().reportTitleInspected(mPlayContent);

							Intent intent = new Intent(MovieInfoActivity.this, CollectionsActivity.class);
							intent.putExtra(CollectionsActivity.EXTRAS.COLLECTION_CODE.name(), stuntCategory.getCode());
							intent.putExtra(CollectionsActivity.EXTRAS.COLLECTION_NAME.name(), stuntCategory.getName());
							intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), mPlayContent.getContentId());
							startActivity(intent);
						}
					}
				});
			}
		} else {
			setVisibility(R.id.collection, View.INVISIBLE);
		}

		if (ccToggleButton != null) {
			// Set Listener for the Toggle button
			ccToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Turning captions off also clears any caption text already on screen.
					displayCCButton();
					if (isChecked) {
						MovieInfoReportingHelper.getInstance().reportCaptionsEnabled(mCurrentRequestedPlayContent,
								mPlayContent);
						mCoreMediaPlayer.startCaptioning();
					} else {
						mCoreMediaPlayer.stopCaptioning();
						setCaptionText("");
					}
				}
			});

			// setChecked is called after the listener is attached. A restored "on" state therefore
			// starts captioning, because the listener fires when the checked state changes.
			ccToggleButton.setChecked(getCCState());
		}
		
		if (playerMediaRouteButton != null && SecondScreenController.isInstantiated()) {
			SecondScreenController.getInstance().addMediaRouteButton(playerMediaRouteButton, CastMediaDialogFactory.class);
			((CastMediaDialogFactory) playerMediaRouteButton.getDialogFactory()).setListener(this);
			// The cast button shows only in full screen. When no second screen is available it is
			// INVISIBLE there, so it keeps its layout space.
			if (!isFullScreen()) 
				playerMediaRouteButton.setVisibility(View.GONE);
			else
				playerMediaRouteButton.setVisibility(SecondScreenController.getInstance().isSecondScreenAvailable() ? View.VISIBLE : View.INVISIBLE);
		} else {
			playerMediaRouteButton.setVisibility(View.GONE);
		}
	}
}
