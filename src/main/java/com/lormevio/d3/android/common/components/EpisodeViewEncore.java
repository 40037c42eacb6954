/*
 * Shows one episode or bonus row in a list. It puts the title, number, runtime, synopsis and
 * rating into child views and embeds a play control. The constructor inflates the layout and
 * caches the child views in a Holder, then wires the click handlers that forward to an
 * EpisodeViewListener. setDetails fills the views from a PlayContent, using header and separator
 * flags that must be set before it is called. expand and collapse switch between a full synopsis
 * and a shortened one. Each layout pass recomputes the synopsis ellipsis coefficient so the text
 * leaves room for the "more" button.
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.FormatUtil;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.RatingsUtil;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.lormevio.d3.coresdk.android.util.ScreenUtils;
import com.squareup.picasso.Picasso;
import com.alroto.android.control.PlayListControl;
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
public class EpisodeViewEncore extends RelativeLayout implements EpisodeViewInterface,
		PlayListControl.OnControlClickedListener {

	/**
	 * Used as the tag for the connection-lost breadcrumbs written in setupListeners.
	 */
	private static final String		TAG					= EpisodeViewEncore.class.getName();
	private PlayContent				mPlayContent;
	private Holder					holder;
	/**
	 * May be null; every click handler except the whole-view detail click checks it before
	 * calling.
	 */
	private EpisodeViewListener		listener;
	/**
	 * The synopsis after cleanup in showExtrasInformation; expand and collapse redisplay this
	 * stored text.
	 */
	private String					synopsis;
	private String					runTime;
	private int						contentId;
	/**
	 * showHeader and showEpisodeSeparator are read only inside showExtrasInformation, so changing
	 * them takes effect on the next setDetails.
	 */
	private boolean					showHeader;
	private boolean					showThumbnail;
	private boolean					showEpisodeSeparator;
	private boolean					isExpanded;
	/**
	 * These statics are shared by all instances. The single-argument constructor fills them once
	 * from the first context it gets. The two-argument constructor fills only the season label.
	 */
	private static Drawable			highlightDrawable	= null;
	/**
	 * Set at the end of initializeLayout; true for small or normal screen size classes.
	 */
	private boolean					isHandset			= false;
	private static String			seasonLabel;
	private static String			episodeShortLabel;
	private static String			seasonShortLabel;

	/**
	 * Child views looked up once in initializeLayout. A field stays null when the inflated layout
	 * lacks that id, which is why most uses are null-checked.
	 */
	static class Holder {
		private Button									lessHandle;
		private Button									moreHandle;
		private TextView								txtTitle;
		private TextView								txtEpisodeNumber;
		private TextView								txtEpisodeBonus;
		private TextView								txtRuntime;
		private EllipsizedFontAwareTextView	txtSynopsys;
		private TextView								txtActors;
		private LinearLayout							episodeContainer;
		private ImageView								btnFacebook;
		private ImageView								btnTwitter;
		private EllipsizedFontAwareTextView	txtEpisodeRating;
		private ViewGroup								socialButtons;
		private ImageView								mEpisodeSeparator;
		private ImageView								mSeasonSeparatorLine;
	}

	/**
	 * Instantiates a new episode view.
	 * 
	 * @param context
	 *            The current Context.
	 */
	public EpisodeViewEncore(Context context) {
		super(context);
		// Each instance built by this constructor gets the same fixed view id.
		this.setId(R.id.episodeViewId);
		holder = new Holder();
		initializeLayout(context);

		// TODO the highlight drawable is not used for now
		if (highlightDrawable == null) {
			highlightDrawable = getResources().getDrawable(R.drawable.highlighted_box);
			// An alpha of 20 out of 255 makes the highlight mostly transparent.
			highlightDrawable.setAlpha(20);
		}
		if (seasonLabel == null) {
			// The trailing space lets the season number be appended directly in
			// showExtrasInformation.
			seasonLabel = TextUtils.getString(context, R.string.seriesInfoSeasonLbl) + " ";
		}

		if (episodeShortLabel == null) {
			episodeShortLabel = TextUtils.getString(context, R.string.seriesInfoEpisodeShortLbl);
		}

		if (seasonShortLabel == null) {
			seasonShortLabel = TextUtils.getString(context, R.string.seriesInfoSeasonShortLbl);
		}
	}

	/**
	 * Instantiates a new episode view.
	 * 
	 * @param context
	 *            The current Context.
	 * @param attrs
	 *            The attrs.
	 */
	public EpisodeViewEncore(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = new Holder();
		initializeLayout(context);
		// This path fills only seasonLabel; the short labels and the highlight stay null unless
		// the one-argument constructor has already run.
		if (seasonLabel == null) {
			seasonLabel = TextUtils.getString(context, R.string.seriesInfoSeasonLbl) + " ";
		}
	}

	/**
	 * Initialize the layout
	 * 
	 * @param context
	 *            The current Context.
	 */
	private void initializeLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated directly into this RelativeLayout. The params are then replaced
		// with AbsListView params so the view can act as a list row.
		inflater.inflate(R.layout.episode_view_new, this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		setLayoutParams(params);

		holder.txtTitle = ((TextView) findViewById(R.id.txtEpisodeTitle));
		// Collapsed rows show the title on one line; expand lifts this limit and collapse restores
		// it.
		holder.txtTitle.setMaxLines(1);

		holder.txtEpisodeNumber = ((TextView) findViewById(R.id.txtEpisodeNumber));
		holder.txtEpisodeBonus = ((TextView) findViewById(R.id.txtEpisodeBonus));
		holder.txtRuntime = ((TextView) findViewById(R.id.txtRuntime));
		holder.txtSynopsys = (EllipsizedFontAwareTextView) findViewById(R.id.txtEpisodeSynopsis);

		if (holder.txtSynopsys != null) {
			if (Providers.isEncore()) {
				holder.txtSynopsys.makeRegularCase(true);
			}
			// 0.6 is the starting ellipsis coefficient until onLayout knows real widths and
			// recomputes it.
			holder.txtSynopsys.setEllipseCorrection(0.6f);
		}

		holder.episodeContainer = (LinearLayout) findViewById(R.id.episode_container);

		holder.mEpisodeSeparator = (ImageView) findViewById(R.id.episodeSeparator);
		holder.mSeasonSeparatorLine = (ImageView) findViewById(R.id.seasonSeparatorLine);

		holder.txtActors = ((TextView) findViewById(R.id.txtStarring));

		holder.moreHandle = ((Button) findViewById(R.id.btnMore));
		holder.lessHandle = ((Button) findViewById(R.id.btnLess));
		holder.socialButtons = (LinearLayout) findViewById(R.id.socialButtons);
		holder.btnFacebook = (ImageView) findViewById(R.id.btnFacebook);
		holder.btnTwitter = (ImageView) findViewById(R.id.btnTwitter);

		holder.txtEpisodeRating = ((EllipsizedFontAwareTextView) findViewById(R.id.txtEpisodeRating));
		if (Providers.isEncore()) {
			holder.txtEpisodeRating.makeUpperCase(true);
		}

		// Must run after the holder is filled, because the listeners attach to the cached buttons.
		setupListeners(context);

		isHandset = ScreenUtils.isSmallScreen(context) || ScreenUtils.isNormalScreen(context);
	}

	private void setupListeners(final Context context) {
		if (holder.moreHandle != null) {
			// The "more" handle reports isLess false and the "less" handle reports true; the
			// listener decides whether to expand or collapse.
			holder.moreHandle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onHandleClicked(EpisodeViewEncore.this, false);
					}
				}
			});
		}

		if (holder.lessHandle != null) {
			holder.lessHandle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onHandleClicked(EpisodeViewEncore.this, true);
					}
				}
			});
		}

		if (holder.btnFacebook != null) {
			holder.btnFacebook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// Both social buttons always report true as the isLess argument.
						listener.onFacebookClicked(EpisodeViewEncore.this, true);
					}
				}
			});

			// initialize the background based on resource manager for the
			// facebook session button
			if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED) {
				// When the resource manager is on, the icon URL is resolved from a string key and
				// loaded with Picasso only while online. When offline, a breadcrumb is logged and
				// the connection-lost message is shown, but only if the view's context is a
				// BaseActionBarActivity.
				String facebookButtonIconUrl = ResourceManager.getResourceString(context,
						TextUtils.getString(context, R.string.facebook_icon));
				final Context activity = getContext();
				if (D3Utils.isConnectedToInternet(activity)) {
					Picasso.with(activity).load(facebookButtonIconUrl).into(holder.btnFacebook);
				} else if (activity != null && activity instanceof BaseActionBarActivity) {
					ReportingUtil.leaveBreadcrumb(TAG, "setupListeners - ConnectionLost");
					((BaseActionBarActivity) activity).tryShowConnectionLostMessage();
				}
			}
		}

		if (holder.btnTwitter != null) {
			holder.btnTwitter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTwitterClicked(EpisodeViewEncore.this, true);
					}
				}
			});

			// initialize the background based on resource manager for the
			// twitter session button
			if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED) {
				String twitterButtonIconUrl = ResourceManager.getResourceString(context,
						TextUtils.getString(context, R.string.twitter_icon));
				final Context activity = getContext();
				if (D3Utils.isConnectedToInternet(activity)) {
					Picasso.with(activity).load(twitterButtonIconUrl).into(holder.btnTwitter);
				} else if (activity != null && activity instanceof BaseActionBarActivity) {
					ReportingUtil.leaveBreadcrumb(TAG, "setupListeners 2 - ConnectionLost");
					((BaseActionBarActivity) activity).tryShowConnectionLostMessage();
				}
			}
		}

	}

	/**
	 * Display other episode information from the extras.
	 */
	private void showExtrasInformation(PlayContent playContent) {
		// Called from setDetails; it stores the content and cleaned synopsis that later expand and
		// collapse calls depend on.
		mPlayContent = playContent;
		contentId = playContent.getContentId();
		// A null log line becomes an empty string, so the indexOf checks below never see null.
		synopsis = playContent.getLogLine() == null ? "" : playContent.getLogLine();
		// Besides "' ", the prefix is stripped only when the text also contains "Ep " and the item
		// is an episode.
		if ((playContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE)
				&& (synopsis.indexOf("Ep ") != -1) && (synopsis.indexOf("' ") != -1)) {
			// For episodes, everything up to and including the first "' " is dropped. For example,
			// "Ep 3 'Pilot' He arrives" becomes "He arrives". If "' " is absent, the synopsis is
			// kept as it is.
			synopsis = synopsis.substring(synopsis.indexOf("' ") + 2, synopsis.length()).trim();
		}
		runTime = FormatUtil.getFormattedRunTime(playContent.getRuntime());

		// A new play control is built on each call. Clearing the container first keeps repeated
		// setDetails calls from stacking controls.
		PlayListControl playListControl = new PlayListControl(getContext(), PlayListControl.VIEW_TYPE.OTHER);
		playListControl.setDataProvider(playContent);
		playListControl.setControlClickedListener(this);
		playListControl.setState(PlayListControl.STATE_EPISODE);

		holder.episodeContainer.removeAllViews();
		holder.episodeContainer.addView(playListControl);

		if (holder.txtTitle != null) {
			String title = playContent.getTitle() == null ? "" : playContent.getTitle();
			String seriesName = playContent.getSeriesName();
			// The series name is removed from the front of the title. For series "Show", "Show:
			// Pilot" becomes "Pilot"; the colon search starts after the name, so colons inside the
			// name are skipped. "Show Pilot" has no colon after the name and becomes "Pilot" by
			// cutting the name length and trimming.
			if (seriesName != null
					&& !android.text.TextUtils.isEmpty(seriesName) // make sure
																	// we don't
																	// do
																	// startsWith
																	// null
					&& title.startsWith(seriesName)) {
				int seriesNameLen = seriesName.length();
				int indexOfDelim = title.indexOf(":", seriesNameLen);
				if (indexOfDelim != -1) // the title contains the delimiter
				{
					// get only the title and remove the series name from the
					// title
					title = title.substring(indexOfDelim + 1).trim();
				} else {
					title = title.substring(seriesNameLen).trim();
				}
			}

			holder.txtTitle.setText(title);
		}

		// EPISODE and BONUS fill the same fields, and only BONUS shows the "Bonus" label. Any
		// other type clears the text fields but still shows the rating. The actors text is cleared
		// only in the default case.
		switch (playContent.getContentTypeEnum()) {
		case EPISODE:
			if (holder.txtEpisodeNumber != null) {
				holder.txtEpisodeNumber.setText(String.valueOf(playContent.getOrder()));
			}
			if (holder.txtEpisodeBonus != null) {
				holder.txtEpisodeBonus.setVisibility(View.GONE);
			}
			if (holder.txtRuntime != null) {
				holder.txtRuntime.setText(runTime);
			}
			if (holder.txtSynopsys != null) {
				holder.txtSynopsys.setText(synopsis, 2);
			}
			if (holder.txtEpisodeRating != null) {
				holder.txtEpisodeRating.setText(RatingsUtil.getFormattedRating(playContent.getMpaaRating()));
			}
			break;

		case BONUS:
			if (holder.txtEpisodeNumber != null) {
				holder.txtEpisodeNumber.setText(String.valueOf(playContent.getOrder()));
			}
			if (holder.txtEpisodeBonus != null) {
				holder.txtEpisodeBonus.setVisibility(View.VISIBLE);
				holder.txtEpisodeBonus.setText("Bonus");
			}
			if (holder.txtRuntime != null) {
				holder.txtRuntime.setText(runTime);
			}
			if (holder.txtSynopsys != null) {
				holder.txtSynopsys.setText(synopsis, 2);
			}
			if (holder.txtEpisodeRating != null) {
				holder.txtEpisodeRating.setText(RatingsUtil.getFormattedRating(playContent.getMpaaRating()));
			}
			break;

		default:
			if (holder.txtEpisodeNumber != null) {
				holder.txtEpisodeNumber.setText("");
			}
			if (holder.txtEpisodeBonus != null) {
				holder.txtEpisodeBonus.setVisibility(View.GONE);
			}
			if (holder.txtRuntime != null) {
				holder.txtRuntime.setText("");
			}
			if (holder.txtSynopsys != null) {
				holder.txtSynopsys.setText("");
			}
			if (holder.txtActors != null) {
				holder.txtActors.setText("");
			}
			if (holder.txtEpisodeRating != null) {
				holder.txtEpisodeRating.setText(RatingsUtil.getFormattedRating(playContent.getMpaaRating()));
			}
			break;
		}

		// The season header shows seasonLabel followed by the season number. When the title view
		// exists, the separator line is shown or hidden along with it.
		TextView seasonSeparator = (TextView) findViewById(R.id.txtSeasonTitle);
		if (seasonSeparator != null) {
			if (showHeader) {
				seasonSeparator.setVisibility(View.VISIBLE);
				holder.mSeasonSeparatorLine.setVisibility(View.VISIBLE);
				seasonSeparator.setText(seasonLabel + playContent.getSeasonNumber());
			} else {
				seasonSeparator.setVisibility(View.GONE);
				holder.mSeasonSeparatorLine.setVisibility(View.GONE);
			}
		}

		if (holder.mEpisodeSeparator != null) {
			if (showEpisodeSeparator) {
				holder.mEpisodeSeparator.setVisibility(View.VISIBLE);
			} else {
				holder.mEpisodeSeparator.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void expand() {
		// Expanding needs the synopsis view. It lifts the line limits, shows the full stored
		// synopsis, the actors, the social buttons and the "less" handle, and hides "more".
		if (holder.txtSynopsys != null) {
			// Adds 10dp of bottom padding. collapse removes it.
			setPadding(0, 0, 0, getPx(10));

			holder.txtTitle.setMaxLines(Integer.MAX_VALUE);
			holder.txtSynopsys.setMaxLines(Integer.MAX_VALUE);
			holder.txtSynopsys.setText(synopsis);
			holder.txtActors.setVisibility(View.VISIBLE);
			holder.socialButtons.setVisibility(View.VISIBLE);
			holder.lessHandle.setVisibility(View.VISIBLE);
			holder.moreHandle.setVisibility(View.GONE);

			isExpanded = true;
		}
	}

	@Override
	public void collapse() {
		if (holder.txtSynopsys != null) {
			setPadding(0, 0, 0, 0);
			holder.txtTitle.setMaxLines(1);
			// Collapsing restores the four-argument-count form of the synopsis text set through
			// the custom view's two-argument setText.
			holder.txtSynopsys.setText(synopsis, 4);
			holder.txtActors.setVisibility(View.GONE);
			holder.socialButtons.setVisibility(View.GONE);
			holder.lessHandle.setVisibility(View.GONE);
			holder.moreHandle.setVisibility(View.VISIBLE);
		}
		// Unlike expand, the flag is cleared even when there is no synopsis view.
		isExpanded = false;
	}

	/**
	 * Always returns an empty string.
	 */
	public String getMedia() {
		return "";
	}

	@Override
	public void setListener(EpisodeViewListener eListener) {
		listener = eListener;
	}

	@Override
	public void setListener(EpisodeViewListener eListener, boolean showDetailView) {
		listener = eListener;

		// The showDetailView flag is not read. A tap anywhere on the row is reported as
		// onEpisodeDetailClicked, and the listener is not null-checked here.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onEpisodeDetailClicked(EpisodeViewEncore.this);
			}
		});
	}

	@Override
	public void setDetails(PlayContent contentItem) {
		// showExtrasInformation assigns mPlayContent again, so either assignment alone gives the
		// same result.
		mPlayContent = contentItem;
		showExtrasInformation(contentItem);
	}

	private final int getPx(int dip) {
		// Converts dp to pixels and truncates; for example, 10dp at density 2.0 gives 20 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	@Override
	public void setShowThumbnail(boolean state) {
		// Stored only; nothing shown here reads it.
		showThumbnail = state;
	}

	@Override
	public void setShowHeader(boolean state) {
		showHeader = state;
	}

	@Override
	public void setShowEpisodeSeparator(boolean state) {
		showEpisodeSeparator = state;
	}

	@Override
	public int getContentId() {
		// Reads the id from the content last passed to setDetails, not from the contentId field.
		return mPlayContent.getContentId();
	}

	@Override
	public TextView getStarringTextView() {
		return holder.txtActors;
	}

	@Override
	public PlayContent getDetails() {
		return mPlayContent;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child widths are known only after layout, so the ellipsis coefficient is recomputed on
		// every layout pass.
		super.onLayout(changed, l, t, r, b);

		// correcting ellipsize
		resetSynopsisEllipseCorrection();
	}

	private void resetSynopsisEllipseCorrection() {
		// The views are looked up again if the cached reference is null.
		if (holder.txtSynopsys == null) {
			holder.txtSynopsys = (EllipsizedFontAwareTextView) findViewById(R.id.txtEpisodeSynopsis);
		}
		if (holder.moreHandle == null) {
			holder.moreHandle = (Button) findViewById(R.id.btnMore);
		}
		if (holder.txtSynopsys != null) {
			int moreWidth = holder.moreHandle.getWidth();
			int synopsisWidth = holder.txtSynopsys.getWidth();
			float correctionCoeff = 0.6f;

			// by default, ellipsized width is set at 60% of the synopsis box.
			// once both widths are known, the ellipses coefficient is set so
			// that it leaves enough space for the more button
			if (moreWidth > 0 && synopsisWidth > 0 && synopsisWidth > moreWidth) {
				// The coefficient is the share of the synopsis width left beside the button,
				// reduced by 0.1 when it is above 0.4. For example, synopsis 600 px and button 120
				// px give 480/600 = 0.8, then 0.7. With 600 and 400 px the result is 0.333, kept
				// as is. Unknown or too-small widths keep 0.6.
				correctionCoeff = ((float) (synopsisWidth - moreWidth)) / synopsisWidth;
				if (correctionCoeff > 0.4f) {
					correctionCoeff -= 0.1f;
				}
			}
			holder.txtSynopsys.setEllipseCorrection(correctionCoeff);
		}
	}

	@Override
	public void onControlClicked(PlayContent playContent, int availableActions, PlayListControl.VIEW_TYPE viewType) {
		// Every play-control click is forwarded as a play event; availableActions and viewType are
		// ignored.
		if (listener != null) {
			listener.onEpisodePlayClicked(this);
		}
	}

}
