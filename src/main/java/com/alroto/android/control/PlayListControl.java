/*
 * Builds one horizontal row that shows a PlayContent item as an image card, with a play button
 * and, depending on state, a progress bar, a free sash, titles and a chevron. The constructor
 * records the device type and screen size. setDataProvider must be called before setState:
 * setState picks a small or large image and calls loadImage, which asks Picasso for a resized
 * bitmap and does nothing while the data provider is null. When the bitmap arrives, the Picasso
 * target sets padding and background for the state and calls one of three draw methods. Each draw
 * method builds a RelativeLayout header and adds it to this control. Clicks on the header, the
 * play button and the chevron forward their integer tag, the data item and the view type to the
 * registered listener.
 */
package com.alroto.android.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.lormevio.d3.coresdk.android.util.ScreenUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.ImageUtil;

public class PlayListControl extends BaseControl implements View.OnClickListener {

  /**
   * Taken from the runtime class, so a subclass logs under its own simple name.
   */
  private final String TAG = getClass().getSimpleName();

  /**
   * The only states setState acts on; any other value is logged and loads no image.
   */
  public static final int STATE_PLAY_LIST_SEEKBAR_HIDDEN = 102;
  public static final int STATE_PLAY_LIST = 103;
  public static final int STATE_MOVIE_DETAILS = 104;
  public static final int STATE_SERIES_DETAILS = 105;
  public static final int STATE_EPISODE = 106;

  /**
   * Internal switches for loadImage that choose the URL helper; they never leave this class.
   */
  private static final int LARGE_IMAGE = 1111;
  private static final int SMALL_IMAGE = 1112;

  /**
   * Stored as view tags on the clickable children and passed unchanged to the listener as _tag.
   */
  public static final int PLAY_CLICKED = 30;
  public static final int CHEVRON_CLICKED = 31;
  public static final int HEADER_CLICKED = 32;

  private PlayContent dataProvider;

  private RelativeLayout header;
  private ImageView itemImage;
  private ImageView freeSash;
  private EllipsizedFontAwareTextView titleText;
  private TextView title2Text;
  private ImageView playBtn;
  private ProgressBar progressBar;
  private ImageView chevron;
  private OnControlClickedListener controlClickedListener;

  /**
   * Passed back with every click, so one listener shared by rows from several lists can tell them
   * apart.
   */
  private VIEW_TYPE viewType;

  private Context ctx;
  private int state;
  /**
   * Screen size class from ScreenUtils; the code treats 3 as a small tablet and sometimes branches
   * on values up to 3.
   */
  private int screenSize;
  /**
   * Set to true by loadImage for large images and never reset here; only getImageSize reads it,
   * and only for the movie details height.
   */
  private boolean isLargeImage;
  private boolean isTab = false;
  public PlayListControl.VIEW_TYPE getViewType() {
    return viewType;
  }

  /**
   * Receives the bitmap from loadImage. Only a successful load builds the visible row, so until
   * then the control has no children.
   */
  private Target target = new Target() {
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    @Override
    public void onBitmapLoaded(Bitmap _bitmap, Picasso.LoadedFrom from) {
      // The size is recomputed from the current state; the pair holds the height first, so a
      // height of 100 gives a width of 200.
      Pair<Integer, Integer> sizeData = getImageSize(getState());
      int cardHeight = sizeData.first;
      int cardWidth = sizeData.second;
      switch (getState()) {
        case STATE_PLAY_LIST_SEEKBAR_HIDDEN: {
          int white = ctx.getResources().getColor(android.R.color.transparent);
          // On a screen size of 3 only the padding changes and no background rect is drawn.
          if (screenSize == 3) { //small tablet
            setPadding(5, 5, 10, 5);
          } else {
            setPadding(5, 20, 5, 15);
            setUpCellBackBackground(PlayListControl.this, cardWidth, cardHeight, white);
          }
          drawPlayListState(_bitmap, true);
        }
        break;
        case STATE_PLAY_LIST: {
          int white = ctx.getResources().getColor(android.R.color.transparent);
          // Tablets with a screen size up to 3 get padding only; larger tablets and all phones
          // also get a transparent rect sized to the card.
          if (isTab) {
            if (screenSize <= 3) {
              setPadding(5, 5, 10, 5);
            } else {
              setPadding(5, 15, 5, 5);
              setUpCellBackBackground(PlayListControl.this, cardWidth, cardHeight, white);
            }
          } else {
            setPadding(5, 15, 5, 5);
            setUpCellBackBackground(PlayListControl.this, cardWidth, cardHeight, white);
          }
          drawPlayListState(_bitmap, false);
        }
        break;
        case STATE_MOVIE_DETAILS: {
          int white;
          // The details states always draw a solid rect, with one colour resource on tablets and
          // another on phones.
          if (isTab) { //Tablet case solid background
            white = ctx.getResources().getColor(R.color.white5);
          } else {
            white = ctx.getResources().getColor(R.color.black_opaque);
          }
          setUpCellBackBackground(PlayListControl.this, cardWidth, cardHeight, white);
          drawMovieDetailsState(_bitmap, false);
        }
        break;
        case STATE_SERIES_DETAILS: {
          int white;
          if (isTab) { //Tablet case solid background
            white = ctx.getResources().getColor(R.color.white5);
          } else {
            white = ctx.getResources().getColor(R.color.black_opaque);
          }
          setUpCellBackBackground(PlayListControl.this, cardWidth, cardHeight, white);
          // Series details pass true, so the progress bar is never drawn even when resume seconds
          // are set.
          drawMovieDetailsState(_bitmap, true);
        }
        break;
        case STATE_EPISODE: {
          int white = ctx.getResources().getColor(android.R.color.transparent);
          if (isTab) {
            if (screenSize <= 3) {
              setPadding(5, 5, 10, 5);
            } else {
              setPadding(5, 15, 5, 5);
              setUpCellBackBackground(PlayListControl.this, cardWidth, cardHeight, white);
            }
          } else {
            setPadding(5, 15, 5, 5);
            setUpCellBackBackground(PlayListControl.this, cardWidth, cardHeight, white);
          }
          drawEpisodeState(_bitmap, false);
        }
        break;
      }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
      // On failure nothing is drawn, so the row stays empty.
      AppLogger.log(TAG, "onBitmapFailed", Log.ERROR);
    }
  };


  /**
   * Instantiates a new play list control.
   *
   * @param ctx      the ctx
   * @param viewType the view type
   */
  public PlayListControl(Context ctx, PlayListControl.VIEW_TYPE viewType) {
    super(ctx);
    this.ctx = ctx;
    this.viewType = viewType;
    // setupHeader inflates its layout with this inflater, so it has to be set before any image can
    // load.
    setLayoutInflater(LayoutInflater.from(ctx));
    setOrientation(HORIZONTAL);
    // isTab is false unless D3Utils reports a tablet; it is not updated after construction.
    if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET) {
      isTab = true;
    }
    screenSize = ScreenUtils.getCurrentScreenSize(ctx);
  }

  @Override
  public void setDataProvider(Object _dataProvider) {
    // Anything other than a PlayContent throws ClassCastException here; null is accepted and makes
    // loadImage a no-op.
    this.dataProvider = (PlayContent) _dataProvider;
  }

  @Override
  protected void addToggleListener() {

  }

  @Override
  protected void refresh() {

  }

  @Override
  protected void layoutView() {

  }

  @Override
  public PlayContent getDataProvider() {
    return this.dataProvider;
  }

  @Override
  public void setState(int state) {
    // The state is stored before the switch because loadImage, getImageSize and the target
    // callback all read it through getState.
    this.state = state;
    switch (getState()) {
      case STATE_PLAY_LIST_SEEKBAR_HIDDEN: {
        loadImage(SMALL_IMAGE);
      }
      break;
      case STATE_PLAY_LIST: {
        loadImage(SMALL_IMAGE);
      }
      break;
      case STATE_MOVIE_DETAILS: {
        loadImage(LARGE_IMAGE);
      }
      break;
      case STATE_SERIES_DETAILS: {
        loadImage(LARGE_IMAGE);
      }
      break;
      case STATE_EPISODE: {
        loadImage(SMALL_IMAGE);
      }
      break;
      default:
        AppLogger.println(TAG + " State not set");
        break;
    }
  }

  /**
   * Return the current state
   *
   * @return the current state
   */
  @Override
  public int getState() {
    return this.state;
  }

  /**
   * Height comes from dimension resources chosen by state, device type and screen size, and is
   * truncated from float pixels to int. Width is always twice the height, so 90 px gives (90,
   * 180). A state outside the listed ones yields (0, 0).
   */
  private Pair<Integer, Integer> getImageSize(int state) {
    int cardHeight = 0;
    switch (state) {
      case STATE_PLAY_LIST_SEEKBAR_HIDDEN: {
        if (isTab) {
          cardHeight = (int) ctx.getResources().getDimension(R.dimen.grid_studio_art_height);
        } else {
          cardHeight = (int) ctx.getResources().getDimension(R.dimen.small_studio_art_height);
        }
      }
      break;
      case STATE_PLAY_LIST: {
        if (isTab) {
          cardHeight = (int) ctx.getResources().getDimension(R.dimen.grid_studio_art_height);
        } else {
          cardHeight = (int) ctx.getResources().getDimension(R.dimen.small_studio_art_height);
        }
      }
      break;
      case STATE_MOVIE_DETAILS: {
        // The small tablet height applies only when the screen size is 3 and a large image has
        // been requested.
        if (screenSize == 3 && isLargeImage) {
          cardHeight = (int) ctx.getResources().getDimension(R.dimen.playlist_control_small_tablet_height);
        } else {
          cardHeight = (int) ctx.getResources().getDimension(R.dimen.playlist_control_background_height);
        }
      }
      break;
      case STATE_SERIES_DETAILS: {
        cardHeight = (int) ctx.getResources().getDimension(R.dimen.playlist_control_background_height);
      }
      break;
      case STATE_EPISODE: {
        cardHeight = (int) ctx.getResources().getDimension(R.dimen.small_studio_art_height);
      }
      break;
    }
    int cardWidth = cardHeight * 2;
    return new Pair<Integer, Integer>(cardHeight, cardWidth);
  }

  private void loadImage(int imageType) {
    String imageUrl = null;
    // The size is read before the switch sets isLargeImage, so on the first large load the resize
    // uses the regular details height. onBitmapLoaded later recomputes the size with the flag set.
    Pair<Integer, Integer> sizeData = getImageSize(getState());
    if (getDataProvider() != null) {
      switch (imageType) {
        case LARGE_IMAGE:
          isLargeImage = true;
          imageUrl = ImageHelper.getMoviesDetailMain(getDataProvider().getContentId());
          break;
        case SMALL_IMAGE:
          // The small image URL depends on the screen size: a playlist URL on small tablets and a
          // resume list URL elsewhere.
          if (screenSize == 3) { //small tablet
            imageUrl = ImageHelper.getPlayListSmall(getDataProvider().getContentId());
          } else {
            imageUrl = ImageHelper.getResumeList(getDataProvider().getContentId());
          }
          break;
      }
      // resize takes width then height, hence second before first. Each successful load adds one
      // more header to this control.
      Picasso.with(ctx).load(imageUrl).noFade().resize(sizeData.second, sizeData.first).into(target);
    }
  }

  /**
   * Always passes STATE_PLAY_LIST to ImageUtil.createRect, whatever the caller's state.
   */
  private void setUpCellBackBackground(View v, int cardWidth, int cardHeight, int color) {
    ShapeDrawable background = ImageUtil.createRect(color, cardWidth, cardHeight, STATE_PLAY_LIST);
    v.setBackgroundDrawable(background);
  }

  private void setupHeader() {
    // Inflated fresh on every draw with no parent, so the layout params come from the addView call
    // at the end of each draw method.
    header = (RelativeLayout) getLayoutInflater().inflate(R.layout.playlist_row_raw, null);
    header.setClickable(true);
    // The header tag reports taps on the row area that are not on the play button or the chevron.
    header.setTag(HEADER_CLICKED);
    header.setOnClickListener(this);
  }

  /**
   * Fills the header's width and stretches the bitmap with FIT_XY; adjustViewBounds lets the
   * height follow the image.
   */
  private void setupDetailsImage(Bitmap bitmap) {
    itemImage = new ImageView(ctx);
    itemImage.setId(ImageUtil.generateViewId());
    RelativeLayout.LayoutParams itemImageParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    itemImage.setAdjustViewBounds(true);
    itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
    itemImage.setImageBitmap(bitmap);
    header.addView(itemImage, itemImageParams);
  }

  /**
   * Keeps the bitmap at its loaded size, which was already resized to the card dimensions.
   */
  private void setupPlaylistImage(Bitmap bitmap) {
    RelativeLayout.LayoutParams itemImageParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);

    itemImage = new ImageView(ctx);
    itemImage.setId(ImageUtil.generateViewId());
    itemImage.setImageBitmap(bitmap);
    header.addView(itemImage, itemImageParams);
  }

  private void setupFreeSash(int widthItemImage) {
    // The sash is a square one third of the bitmap width, so a 300 px wide image gives a 100 x 100
    // sash.
    int freeSashWidthHeight = (int) (widthItemImage / 3f); // square
    RelativeLayout.LayoutParams freeSashParams = new RelativeLayout.LayoutParams(
        freeSashWidthHeight,
        freeSashWidthHeight);

    freeSash = new ImageView(ctx);
    freeSash.setId(ImageUtil.generateViewId());
    freeSash.setImageResource(R.drawable.free_sash);

    // Anchored to the top right corner of itemImage, so itemImage must already exist in the
    // header.
    freeSashParams.addRule(RelativeLayout.ALIGN_TOP, itemImage.getId());
    freeSashParams.addRule(RelativeLayout.ALIGN_RIGHT, itemImage.getId());

    header.addView(freeSash, freeSashParams);
  }

  private void setupPlayButton() {
    RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);

    // Pinned to the bottom left of itemImage and inset by the same margin from the left and bottom
    // edges.
    playParams.addRule(RelativeLayout.ALIGN_BOTTOM, itemImage.getId());
    playParams.addRule(RelativeLayout.ALIGN_LEFT, itemImage.getId());
    float margin = ctx.getResources().getDimension(R.dimen.resume_item_btn_play_margin);
    playParams.setMargins((int) margin, 0, 0, (int) margin);

    playBtn = new ImageView(ctx);
    playBtn.setClickable(true);
    playBtn.setImageResource(R.drawable.play_small);
    playBtn.setId(ImageUtil.generateViewId());
    playBtn.setTag(PLAY_CLICKED);
    playBtn.setOnClickListener(this);
    header.addView(playBtn, playParams);
  }

  private void setupProgressBar(RelativeLayout.LayoutParams progressBarParams) {
    // Placed below itemImage, so it requires the image to have been set up first.
    progressBarParams.addRule(RelativeLayout.BELOW, itemImage.getId());

    progressBar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
    progressBar.setPadding(0, 0, 0, 0);
    progressBar.setProgressDrawable(ctx.getResources().getDrawable(R.drawable.progress_bar_control));
    progressBar.setId(ImageUtil.generateViewId());
    // Max is the runtime and both progress values are the resume seconds; a runtime of 3600 with
    // 900 resume seconds fills a quarter of the bar.
    progressBar.setMax(getDataProvider().getRuntime());
    progressBar.setProgress(getDataProvider().getResumeSeconds());
    progressBar.setSecondaryProgress(getDataProvider().getResumeSeconds());
    header.addView(progressBar, progressBarParams);
  }

  private void drawMovieDetailsState(Bitmap _bitmap, boolean skipProgressBar) {
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    // Order matters: the play button and progress bar use rules that reference itemImage's id.
    setupHeader();
    setupDetailsImage(_bitmap);
    setupPlayButton();

    if (!skipProgressBar) {
      // The progress bar appears only when there is a resume point above zero.
      if (getDataProvider().getResumeSeconds() > 0) {
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        setupProgressBar(progressBarParams);
      }
    }

    addView(header, params);
  }

  private void drawEpisodeState(Bitmap _bitmap, boolean skipProgressBar) {
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    setupHeader();
    setupDetailsImage(_bitmap);
    setupPlayButton();

    // The sash shows only for free items when the context is an Activity, the application reports
    // no login and banners are not disabled. The application object is cast to ApplicationHelper.
    if (getDataProvider().isFree()) {
      if (this.ctx instanceof Activity) {
        Activity activity = (Activity) this.ctx;
        ApplicationHelper applicationHelper = (ApplicationHelper) activity.getApplication();
        if (!applicationHelper.isLogin() && !AppConfig.getInstance().isDisableBanners()) {
          setupFreeSash(_bitmap.getWidth());
        }
      }
    }

    if (!skipProgressBar) {
      if (getDataProvider().getResumeSeconds() > 0) {
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        setupProgressBar(progressBarParams);
      }
    }

    addView(header, params);
  }

  private void drawPlayListState(Bitmap _bitmap, boolean skipProgressBar) {
    RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);

    setupHeader();
    setupPlaylistImage(_bitmap);
    setupPlayButton();

    // The spacer below the play button is 15 px high for screen sizes up to 3 and 30 px otherwise;
    // tablets hang the title below it.
    int height = 15;
    if (screenSize <= 3) { //small tablet
      height = 15;
    } else {
      height = 30;
    }
    RelativeLayout.LayoutParams spaceViewParams = new RelativeLayout.LayoutParams(30, height);
    View spaceView = new View(ctx);
    spaceView.setId(ImageUtil.generateViewId());
    spaceViewParams.addRule(RelativeLayout.BELOW, playBtn.getId());
    header.addView(spaceView, spaceViewParams);
    // The progress bar is exactly as wide as the card, twice the card height.
    int progressBarWidth = getImageSize(getState()).second;
    if (!skipProgressBar) {
      RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
          progressBarWidth,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      setupProgressBar(progressBarParams);
    } else {
      //need to draw divider in case of phones only.
      if (!isTab) {
        // On phones without a progress bar, an 8 px rect in the white25 colour, with 10 px margins
        // above and below, separates rows.
        int dividerHeight = 8;
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            dividerHeight);
        dividerParams.addRule(RelativeLayout.BELOW, itemImage.getId());
        dividerParams.setMargins(0, 10, 0, 10);
        int white25 = this.ctx.getResources().getColor(R.color.white25);
        ShapeDrawable backgroundShape = ImageUtil.createRect(white25, RelativeLayout.LayoutParams.MATCH_PARENT, dividerHeight, STATE_PLAY_LIST);
        ImageView divider = new ImageView(ctx);
        divider.setImageDrawable(backgroundShape);
        header.addView(divider, dividerParams);
      }
    }

    //title
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Tablets stack the title under the image through the spacer. Phones put it to the right of
    // the image at the top.
    if (isTab) {
      titleParams.addRule(RelativeLayout.BELOW, spaceView.getId());
      if (!skipProgressBar) {
        titleParams.setMargins(0, 10, 0, 0);
      } else {
        titleParams.setMargins(0, 5, 0, 0);
      }
    } else {
      titleParams.addRule(RelativeLayout.RIGHT_OF, itemImage.getId());
      titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      titleParams.setMargins(10, 10, 10, 10);
    }
    titleText = new EllipsizedFontAwareTextView(this.ctx);
    titleText.setId(ImageUtil.generateViewId());
    // On small tablets the title is forced to one line.
    if (screenSize == 3) { //small tablet
      titleText.setTextAppearance(ctx, R.style.PlayListSmallTabTitle);
      titleText.setMaxLines(1);
      titleText.setSingleLine();
      titleText.setHorizontallyScrolling(false);
    } else {
      titleText.setTextAppearance(this.ctx, R.style.Description3);
    }
    titleText.setText(getDataProvider().getTitle());
    // The title width is capped at the card width, so long titles wrap or ellipsize within the
    // card.
    titleText.setWidth(getImageSize(getState()).second);
    header.addView(titleText, titleParams);

    //secondary title
    RelativeLayout.LayoutParams title2Params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    title2Params.addRule(RelativeLayout.BELOW, titleText.getId());

    if (!isTab) {
      title2Params.addRule(RelativeLayout.RIGHT_OF, itemImage.getId());
      title2Params.setMargins(10, 5, 0, 0);
    } else {
      title2Params.setMargins(0, 5, 0, 0);
    }
    title2Text = new TextView(this.ctx);
    title2Text.setId(ImageUtil.generateViewId());
    title2Text.setTextAppearance(this.ctx, R.style.Description1a);
    // The second line appears only for items with episodes. It reads the watched count for the
    // content id and joins the localized words with spaces, for example 3 of 10 episodes;
    // otherwise title2Text is created but never attached.
    if (getDataProvider().getEpisodeCount() > 0) {
      int watchedEspisodes = AppConfig.getInstance().getNumberOfWatchedEpisodes(getDataProvider().getContentId());
      StringBuilder secondTitle = new StringBuilder();
      secondTitle.append(ctx.getString(R.string.watched)).append(" ");
      secondTitle.append(watchedEspisodes).append(" ");
      secondTitle.append(ctx.getString(R.string.of)).append(" ");
      secondTitle.append(getDataProvider().getEpisodeCount()).append(" ");
      secondTitle.append(ctx.getString(R.string.episodes));
      title2Text.setText(secondTitle.toString());
      header.addView(title2Text, title2Params);
    }

    // The chevron sits centered vertically at the right edge with a 10 px right margin.
    RelativeLayout.LayoutParams chevronParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    chevronParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    chevronParams.addRule(RelativeLayout.CENTER_VERTICAL);
    chevronParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    chevronParams.setMargins(0, 0, 10, 0);

    chevron = new ImageView(ctx);
    chevron.setId(ImageUtil.generateViewId());
    chevron.setClickable(true);
    chevron.setImageResource(R.drawable.caret_right);
    chevron.setTag(CHEVRON_CLICKED);
    chevron.setOnClickListener(this);
    // The chevron is created and wired in every case but added only on phones.
    if (!isTab) { //no chevron for tablet
      header.addView(chevron, chevronParams);
    }
    addView(header, headerParams);
  }

  public OnControlClickedListener getControlClickedListener() {
    return controlClickedListener;
  }

  public void setControlClickedListener(OnControlClickedListener controlClickedListener) {
    this.controlClickedListener = controlClickedListener;
  }

  @Override
  public void onClick(View v) {
    // Every view registered with this listener carries an Integer tag; without a listener the
    // click is ignored.
    int tag = (Integer) v.getTag();
    if (getControlClickedListener() != null) {
      getControlClickedListener().onControlClicked(getDataProvider(), tag, viewType);
    }
  }

  /**
   * Implemented by the owner of the row to react to header, play and chevron taps with the row's
   * data item.
   */
  public interface OnControlClickedListener {
    void onControlClicked(PlayContent _dataProvider, int _tag, VIEW_TYPE viewType);
  }

  /**
   * Identifies which list a row belongs to; the control only stores it and hands it back on
   * clicks.
   */
  public enum VIEW_TYPE {
    ADDED, RECENT, OTHER
  }
}
