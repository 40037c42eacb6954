/*
 * Drives start-up as a chain of callbacks: setupComponents starts the resource download, its
 * callback picks either an error dialog or the upgrade check, and afterUpgradeCheck starts the
 * Adobe Pass requestor lookup and the catalog load side by side. The catalog load submits four
 * requests, and their answers all come back as messages to one CatalogHandler, which passes each
 * one to onCatalogPart. pendingCatalogRequests is the state shared between loadCatalog and
 * onCatalogPart: it counts the answers still missing, and only when it reaches zero does
 * onCatalogLoaded record the load and open the next screen.
 */
package com.lormevio.d3.android.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.alroto.android.core.WeakReferenceHandler;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.dto.DeepLinkDTO;
import com.alroto.android.service.RequestBase;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.listener.MoviesListener;
import com.alroto.android.service.listener.PromotedItemsListener;
import com.alroto.android.service.response.MoviesResponse;
import com.alroto.android.service.response.PromotedItemResponse;
import com.alroto.android.service.response.SeriesResponse;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.AdobePassManager;
import com.lormevio.d3.coresdk.android.api.AdobePassRequestorHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.AdobePassRequestorCallbacks;
import com.lormevio.d3.coresdk.android.api.response.AdobePassRequestor;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Start-up screen: downloads the resource configuration, checks for an upgrade, sets up the
 * Adobe Pass requestor, loads the catalog into AppConfig and then opens Home, or the screen that
 * a deep link names.
 */
public class SplashScreenActivity extends BaseActionBarActivity {

    /**
     * Also passed as the name when reporting is set up in onCreate.
     */
    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    /** When set, the wizard sends every provider but "friends" through the Adobe redirect. */
    public static boolean adobePassBEASTMode = false;

    /** Features, originals, series and movies: the catalog is loaded when all four have answered. */
    private int pendingCatalogRequests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reporting is set up with this activity before the view is reported, and before
        // setupComponents can reach reportLaunched.
        SplashScreenActivityReporting.init(TAG, this);
        SplashScreenActivityReporting.getInstance().reportViewed();
        setupComponents();
    }

    @Override
    protected void setupComponents() {
        // When the flag is already set, no download is attempted and the dialog is the only
        // outcome.
        if (ApplicationHelper.noInternetConnection) {
            showNoConnectionDialog();
            return;
        }
        ((ApplicationHelper) getApplication()).downloadResources(new ApplicationHelper.DownloadResourcesFinishCallback() {
            @Override
            public void newResourcesDownloaded(boolean resourcesRetrieved) {
                // The flags are checked in a fixed order: no connection first, then a strings
                // parse error, then any other resource error. Only when none of them is set does
                // start-up go on to the upgrade check.
                if (ApplicationHelper.noInternetConnection) {
                    showNoConnectionDialog();
                } else if (ApplicationHelper.resourceDownloadStringsParseErroredOut) {
                    showStringsParsingErrorDialog(TextUtils.getString(SplashScreenActivity.this, R.string.server_error_message));
                } else if (ApplicationHelper.resourceDownloadErroredOut) {
                    showServerErrorDialog(TextUtils.getString(SplashScreenActivity.this, R.string.server_error_message), false);
                } else {
                    // the Mixpanel helper reads its key and switch from the resources once, when first used
                    SplashScreenActivityReporting.getInstance().reportLaunched();
                    checkforUpgrade(SplashScreenActivity.this);
                }
            }
        });
    }

    @Override
    protected void afterUpgradeCheck() {
        // The requestor lookup is not awaited; the catalog load starts at once and does not depend
        // on its answer.
        setUpAdobePassRequestor();
        loadCatalog();
    }

    private void setUpAdobePassRequestor() {
        new AdobePassRequestorHttpRequest(D3ApiHttpRequest.getProvider(Providers.getProvider()), new AdobePassRequestorCallbacks() {
            @Override
            public void onRequestSuccess(final AdobePassRequestor adobePassRequestor) {
                // The list holds exactly one entry, the resource string looked up under the name
                // that R.string.adobePassServer holds.
                final ArrayList<String> serviceProviders = new ArrayList<String>();
                serviceProviders.add(ResourceManager.getResourceString(SplashScreenActivity.this,
                        TextUtils.getString(getApplicationContext(), R.string.adobePassServer)));
                // setRequestor is moved to the UI thread with runOnUiThread, which runs it at once
                // if the callback is already on that thread and posts it otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdobePassManager.getInstance(getApplicationContext()).setRequestor(adobePassRequestor.id,
                                adobePassRequestor.signature, serviceProviders);
                    }
                });
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode statusCode) {
                // A failure is only logged, so the catalog load and the move to the next screen
                // still go ahead.
                AppLogger.e(TAG, "Adobe Pass requestor not set: " + statusCode);
            }
        }).getAdobePassRequestor();
    }

    private void loadCatalog() {
        showLoadingDialog();
        // All four listeners share this handler, so their answers are handled one at a time on its
        // looper and the counter needs no locking.
        CatalogHandler handler = new CatalogHandler(this);
        // This value must match the number of submits below; if the two differ, onCatalogLoaded
        // either never runs or runs before every answer is in.
        pendingCatalogRequests = 4;
        new PromotedItemsListener(handler).submitFeaturesRequest();
        new PromotedItemsListener(handler).submitOriginalsRequest();
        new PromotedItemsListener(handler).submitSeriesRequest();
        new MoviesListener(handler).submitMoviesRequest(RequestBase.GET_MOVIES_CONTENT, null, null, null);
    }

    private void onCatalogPart(Message msg) {
        AppConfig config = AppConfig.getInstance();
        // msg.what says which answer arrived, and each case casts msg.obj to the response class of
        // that request.
        switch (msg.what) {
            case ServiceConstants.FEATURES_COMPLETED:
                config.setFeatured(((PromotedItemResponse) msg.obj).getPromotedItemArray().getPromotedItems());
                break;
            case ServiceConstants.ORIGINALS_COMPLETED:
                config.setOriginals(((PromotedItemResponse) msg.obj).getPromotedItemArray().getPromotedItems());
                break;
            case ServiceConstants.SERIES_COMPLETED:
                config.setSeries(((SeriesResponse) msg.obj).getPlayContents());
                break;
            case ServiceConstants.MOVIES_COMPLETED:
                List<PlayContent> movies = ((MoviesResponse) msg.obj).getPlayContentArray().getPlayContents();
                config.setMovies(movies);
                ((ApplicationHelper) getApplication()).addContentTitle(new ArrayList<PlayContent>(movies));
                break;
            // Any other code is treated as a failure, and each failure logs, closes the dialog and
            // shows the server error.
            default:
                AppLogger.e(TAG, "Catalog request failed: " + msg.obj);
                dismissCatalogLoadingDialog();
                showServerErrorDialog(TextUtils.getString(this, R.string.server_error_message), false);
                // Later successes keep counting down from -1, so the counter never reaches zero: a
                // failure as the first answer followed by three successes gives -1, -2, -3, -4,
                // and the next screen is never opened.
                pendingCatalogRequests = -1;
                return;
        }
        // Answers may arrive in any order, and the count goes 4, 3, 2, 1, 0 with onCatalogLoaded
        // running on the last one.
        if (--pendingCatalogRequests == 0) {
            onCatalogLoaded();
        }
    }

    private void onCatalogLoaded() {
        ApplicationHelper helper = (ApplicationHelper) getApplication();
        // The catalog is marked loaded and dated before the next screen starts.
        ApplicationHelper.setCatalogLoaded(true);
        helper.setCatalogUpdateDate(new Date());
        helper.setCatalogUpdateMarker(true);
        dismissCatalogLoadingDialog();

        // Home is the default. A deep link with a URI passes that URI on as intent data, and if it
        // also has a content id above 0, the target becomes MovieInfoActivity. A deep link without
        // a URI is ignored here.
        Intent intent = new Intent(this, HomeActivity.class);
        DeepLinkDTO deepLink = AppConfig.getInstance().getDeepLinkDTO();
        if (deepLink != null && deepLink.getUri() != null) {
            if (deepLink.getContentId() > 0) {
                intent = new Intent(this, MovieInfoActivity.class);
            }
            intent.setData(deepLink.getUri());
        }
        startActivity(intent);
        // finish takes the splash screen off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    /**
     * Static, so it holds no hidden reference to the activity, only the weak one in its base
     * class. A catalog answer that arrives after the activity has been collected is dropped.
     */
    private static class CatalogHandler extends WeakReferenceHandler<SplashScreenActivity> {

        CatalogHandler(SplashScreenActivity reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(SplashScreenActivity reference, Message msg) {
            // Each message is passed straight on, so all counting and branching stay in
            // onCatalogPart.
            reference.onCatalogPart(msg);
        }
    }
}
