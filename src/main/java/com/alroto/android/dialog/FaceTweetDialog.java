/*
 * Shows a WebView inside a dialog for sharing to Facebook or Twitter. The caller sets type, tweet,
 * title, description and play content through the setters before showing it; onAttach records
 * screen size and device type and builds the progress spinner, onCreateDialog sizes and configures
 * the WebView from those values, and onResume loads either a Facebook feed-dialog URL built by
 * getFacebookUrlToLoad or a Twitter status URL carrying the tweet. The inner WebViewClient shares
 * that spinner, showing it while a page loads and closing it, and on errors the dialog as well.
 */
package com.alroto.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.lormevio.d3.coresdk.android.util.ScreenUtils;
import com.alroto.android.model.PlayContent;
import com.alroto.android.service.RequestFactory;
import com.alroto.android.util.MovieUtil;
import com.alroto.android.util.SocialMediaProps;

public class FaceTweetDialog extends DialogFragment {
	public final static String FACE_TWEET_DIALOG = "com.alroto.android.dialog.FaceTweetDialog";

    /**
     * Values for type, read by onCreateDialog and onResume; any other value configures the WebView
     * but loads nothing.
     */
    public final static int TYPE_FACEBOOK = 101;
    public final static int TYPE_TWITTER = 102;

	private static final String TAG = FaceTweetDialog.class.getSimpleName();
	private ProgressDialog progressDialog;
    private TweetFacebookWebViewClient webViewClient;
    private LinearLayout parentView;
    private WebView webView;
    private int type;
    private String tweet;
    private String title;
    private String description;
    private PlayContent playContent;

    private boolean isTab;
    private int screenSize;

	public FaceTweetDialog() {
	}

	/** Overridden Framework Methods */
	@Override
	public void onAttach(Activity activity) {

        // Read in onCreateDialog to pick the WebView height; onAttach runs before onCreateDialog,
        // so both fields are set by then.
        screenSize = ScreenUtils.getCurrentScreenSize(activity);

        if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET) {
            isTab = true;
        }
		// One spinner per attachment, shared with the WebViewClient and closed in onDetach.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		super.onAttach(activity);
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        parentView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.face_tweet_dialog, null);

        webView = new WebView(getActivity()) {

            // After the first onLayout pass, later passes are skipped, so the WebView keeps its
            // initial layout even if its size changes afterwards.
            boolean layoutChangedOnce=false;

            @Override
            protected void onLayout(boolean changed,int l,int t,int r,int b) {
                // only the first layout pass is applied
                if(!layoutChangedOnce){
                    super.onLayout(changed, l, t, r, b);
                    layoutChangedOnce=true;
                }
            }

            @Override
            protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
                // Always passes true, so the WebView handles itself as focused even when focus
                // moves away.
                super.onFocusChanged(true, direction, previouslyFocusedRect);
            }

            @Override
            public boolean onCheckIsTextEditor() {
                // Reporting a text editor lets the input method attach to the WebView so the user
                // can type into the share page.
                return true;
            }
        };

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus(View.FOCUS_DOWN);

        // WebView height in pixels: 400 by default; screen size 3 gives 500 on tablets and 1200
        // otherwise; 4 gives 1000; 2 gives 1200 on API 19 or later and 700 below. Example: a phone
        // reporting size 3 gets 1200.
        int height = 400;

        if (screenSize == 3) {
            if (isTab) {
                height = 500;
            } else {
                height = 1200;
            }
        } else if (screenSize == 4) {
            height = 1000;
        } else if (screenSize == 2) {
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                height = 1200;
            } else {
                height = 700;
            }
        }

        LinearLayout.LayoutParams webParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        parentView.addView(webView, webParams);

        builder.setView(parentView);
        this.webViewClient = new TweetFacebookWebViewClient();
        // JavaScript and zoom apply to both services; DOM storage is enabled only for the Twitter
        // page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        if(getType() == TYPE_TWITTER) {
            webView.getSettings().setDomStorageEnabled(true);
        }

        webView.setWebViewClient(webViewClient);

        return builder.create();
    }

	/** Overridden Framework Methods */
	@Override
	public void onResume() {
		// The URL is loaded on every resume, so returning to this fragment starts the share page
		// over.
		final String urlToLoad;
		switch (getType()) {
		case TYPE_FACEBOOK:
			urlToLoad = getFacebookUrlToLoad();
			webView.loadUrl(urlToLoad);
			break;
		case TYPE_TWITTER:
			urlToLoad = "https://mobile.twitter.com/home?status=" + getTweet();
			webView.loadUrl(urlToLoad);
			break;
		default:
			break;
		}

		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

    /**
     * Builds the feed-dialog URL from the app ID and link plus optional name, picture,
     * description, caption and redirect. With the resource manager enabled, app ID, link and
     * redirect each come from it and fall back to SocialMediaProps when null; link and redirect
     * read the same resource key. Only title and description pass through
     * RequestFactory.encodeUrl; the other values are appended as they are.
     */
    private String getFacebookUrlToLoad() {

        String facebookAppID;
        String linkUrl;
        String redirectUrl;

        String pictureUrl = MovieUtil.getContentImageUrlForFacebook(getPlayContent());
        String facebook_title = getTitle();
        String facebook_description = getDescription();

        if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED) {
            facebookAppID = ResourceManager.getResourceString(getActivity(), "facebookAppID");
            if (facebookAppID == null) {
                facebookAppID = SocialMediaProps.getFacebookApiKey(getActivity());
            }

            linkUrl  = ResourceManager.getResourceString(getActivity(), "starzSocialSharingURL");
            if (linkUrl == null) {
                linkUrl = SocialMediaProps.getShortUrl(getActivity());
            }

            redirectUrl = ResourceManager.getResourceString(getActivity(), "starzSocialSharingURL");
            if (redirectUrl == null) {
                redirectUrl = SocialMediaProps.getRedirectUrl(getActivity());
            }
        } else {
            facebookAppID = SocialMediaProps.getFacebookApiKey(getActivity());
            linkUrl = SocialMediaProps.getShortUrl(getActivity());
            redirectUrl = SocialMediaProps.getRedirectUrl(getActivity());
        }

        StringBuilder stringBuilder = new StringBuilder("http://m.facebook.com/dialog/feed?app_id=");
        stringBuilder.append(facebookAppID);

        // A link built from the play content replaces the plain link; when that returns null the
        // plain link is used.
        String fbLnkUrl = MovieUtil.getFacebookLinkUrl(linkUrl, getPlayContent());
        if (fbLnkUrl == null) {
            fbLnkUrl = linkUrl;
        }

        stringBuilder.append("&link=" + fbLnkUrl);

        if (facebook_title != null) {
            stringBuilder.append("&name=" + RequestFactory.encodeUrl(facebook_title));
        }
        if (pictureUrl.trim() != null) {
            stringBuilder.append("&picture=" + pictureUrl.trim());
        }
        if (facebook_description != null) {
            stringBuilder.append("&description=" + RequestFactory.encodeUrl(facebook_description));
        }
        // The caption comes from the brand string resource, falling back to the link; if both are
        // null the caption parameter is left out.
        String nonEncodecaptionUrl = MovieUtil.getTxtStr(getActivity(), R.string.brand_caption_url);
        if(nonEncodecaptionUrl == null) {
            nonEncodecaptionUrl = linkUrl;
        }

        if (nonEncodecaptionUrl != null) {
            stringBuilder.append("&caption=" + nonEncodecaptionUrl);
        }
        if (redirectUrl != null) {
            stringBuilder.append("&redirect_uri=" + redirectUrl);
        }

        // Asks Facebook for the touch layout of its dialog.
        stringBuilder.append("&display=touch");
        return stringBuilder.toString();
    }

	@Override
	public void onDetach() {
		// Closing the spinner before detaching keeps it from staying open on an activity this
		// fragment no longer belongs to.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDetach();
	}

	/** Getters and Setters */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTweet() {
		return tweet;
	}

	public void setTweet(String tweet) {
		this.tweet = tweet;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public PlayContent getPlayContent() {
		return playContent;
	}

	public void setPlayContent(PlayContent playContent) {
		this.playContent = playContent;
	}

	/** Custom Classes */
	/**
	 * Shows the progress dialog while pages load and strips "#!/" from loaded URLs.
	 */
	private class TweetFacebookWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressDialog.setMessage("Loading page...");
			progressDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The cleaned URL only changes what the superclass receives; the page already loaded
			// is unaffected.
			String finalUlr = url.replace("#!/", "");
			if (progressDialog.isShowing() == true)
				progressDialog.dismiss();
			super.onPageFinished(view, finalUlr);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On a load error both the spinner and the share dialog close, so no error page stays
			// on screen.
			if (progressDialog.isShowing() == true)
				progressDialog.dismiss();

			if (getDialog().isShowing())
				getDialog().dismiss();

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is handled here: the URL minus "#!/" loads in this same WebView,
			// and returning true stops the system from opening it elsewhere.
			url = url.replace("#!/", "");
			view.loadUrl(url);

			return true;
		}
	}
}
