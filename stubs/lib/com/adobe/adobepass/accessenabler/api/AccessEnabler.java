/*
 * Stand-in for com.adobe.adobepass.accessenabler.api.AccessEnabler (Adobe Pass AccessEnabler),
 * which no registry serves. It plays the TV-provider sign-in service without a network: it lists
 * the providers it was given (setProviders), a provider's sign-in page is a small local page whose
 * link goes to the redirect URL, and getAuthenticationToken after that page authenticates.
 * Authorization is refused unless a test's own call to setAuthorized(true) allows it; metadata is
 * answered only with what a test gave setMetadata. Answers a real service would send later are
 * posted on the main Looper.
 */
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * The sign-in service. Answers go to the delegate.
 */
public class AccessEnabler {

    private static final String TAG = "AccessEnabler";

    /**
     * URL-encoded; sign-in and sign-out pages end by going to its decoded form.
     */
    public static final String ADOBEPASS_REDIRECT_URL = "adobepass%3A%2F%2Fandroid.app";

    public static final int ACCESS_ENABLER_STATUS_ERROR = 0;
    public static final int ACCESS_ENABLER_STATUS_SUCCESS = 1;

    public static final String PROVIDER_NOT_SELECTED_ERROR = "Provider not Selected Error";
    public static final String GENERIC_AUTHENTICATION_ERROR = "Generic Authentication Error";
    public static final String USER_NOT_AUTHENTICATED_ERROR = "User Not Authenticated Error";
    public static final String USER_NOT_AUTHORIZED_ERROR = "User Not Authorized Error";

    private static AccessEnabler sInstance;

    private static volatile ArrayList<Mvpd> sProviders = new ArrayList<Mvpd>();
    private static boolean sAuthorized;
    private static Object sMetadata;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IAccessEnablerDelegate mDelegate;
    private Mvpd mSelectedProvider;
    private boolean mSignInPageShown;
    private boolean mAuthenticated;

    private AccessEnabler() {
    }

    public static synchronized AccessEnabler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccessEnabler();
        }
        return sInstance;
    }

    /**
     * The providers the service offers. None until this is called.
     */
    public static void setProviders(ArrayList<Mvpd> providers) {
        sProviders = new ArrayList<Mvpd>(providers);
    }

    /**
     * For tests: whether an authenticated user is authorized. False until a test sets it.
     */
    public static void setAuthorized(boolean authorized) {
        sAuthorized = authorized;
    }

    /**
     * For tests: the answer to metadata requests; null means no answer.
     */
    public static void setMetadata(Object metadata) {
        sMetadata = metadata;
    }

    public void setDelegate(IAccessEnablerDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRequestor(String requestorId, String signedRequestorId, ArrayList<String> spUrls) {
        Log.d(TAG, "setRequestor " + requestorId + " " + spUrls);
        post(new Answer() {
            @Override
            public void to(IAccessEnablerDelegate delegate) {
                delegate.setRequestorComplete(ACCESS_ENABLER_STATUS_SUCCESS);
            }
        });
    }

    public void checkAuthentication() {
        sendAuthenticationStatus();
    }

    /**
     * Authenticated: success. Otherwise the selected provider's sign-in page, or the provider
     * list when none is selected.
     */
    public void getAuthentication() {
        if (mAuthenticated) {
            sendAuthenticationStatus();
        } else if (mSelectedProvider != null) {
            showSignInPage();
        } else {
            final ArrayList<Mvpd> providers = new ArrayList<Mvpd>(sProviders);
            post(new Answer() {
                @Override
                public void to(IAccessEnablerDelegate delegate) {
                    delegate.displayProviderDialog(providers);
                }
            });
        }
    }

    /**
     * Null clears the selection. An id from the list selects that provider and opens its sign-in
     * page; any other id fails authentication.
     */
    public void setSelectedProvider(String mvpdId) {
        Log.d(TAG, "setSelectedProvider " + mvpdId);
        mSignInPageShown = false;
        if (mvpdId == null) {
            mSelectedProvider = null;
            return;
        }
        mSelectedProvider = null;
        for (Mvpd mvpd : sProviders) {
            if (mvpd.getId().equals(mvpdId)) {
                mSelectedProvider = mvpd;
                break;
            }
        }
        if (mSelectedProvider == null) {
            post(new Answer() {
                @Override
                public void to(IAccessEnablerDelegate delegate) {
                    delegate.setAuthenticationStatus(ACCESS_ENABLER_STATUS_ERROR, GENERIC_AUTHENTICATION_ERROR);
                }
            });
            return;
        }
        getSelectedProvider();
        showSignInPage();
    }

    public void getSelectedProvider() {
        final Mvpd selected = mSelectedProvider;
        post(new Answer() {
            @Override
            public void to(IAccessEnablerDelegate delegate) {
                delegate.selectedProvider(selected);
            }
        });
    }

    /**
     * Called once the sign-in page went to the redirect URL: that authenticates.
     */
    public void getAuthenticationToken() {
        if (mSelectedProvider != null && mSignInPageShown) {
            mAuthenticated = true;
        }
        sendAuthenticationStatus();
    }

    public void checkAuthorization(String resourceId) {
        if (!mAuthenticated) {
            sendTokenRequestFailed(resourceId, USER_NOT_AUTHENTICATED_ERROR, "User not authenticated");
        } else {
            sendAuthorization(resourceId);
        }
    }

    /**
     * Like checkAuthorization, but a user who is not authenticated is offered the providers.
     */
    public void getAuthorization(String resourceId) {
        if (!mAuthenticated) {
            getAuthentication();
        } else {
            sendAuthorization(resourceId);
        }
    }

    /**
     * Signs out and shows the sign-out page, which goes straight to the redirect URL.
     */
    public void logout() {
        Log.d(TAG, "logout");
        mAuthenticated = false;
        mSelectedProvider = null;
        mSignInPageShown = false;
        final String page = page("<html><head><meta http-equiv=\"refresh\" content=\"0;url="
                + redirectUrl() + "\"></head><body>Signed out</body></html>");
        post(new Answer() {
            @Override
            public void to(IAccessEnablerDelegate delegate) {
                delegate.navigateToUrl(page);
            }
        });
    }

    public void getMetadata(final MetadataKey key) {
        Log.d(TAG, "getMetadata " + key + " -> " + sMetadata);
        final Object metadata = sMetadata;
        if (metadata == null) {
            return;
        }
        post(new Answer() {
            @Override
            public void to(IAccessEnablerDelegate delegate) {
                delegate.setMetadataStatus(key, new MetadataStatus(key, metadata));
            }
        });
    }

    private void showSignInPage() {
        mSignInPageShown = true;
        final String page = page("<html><body><h3>" + mSelectedProvider.getDisplayName()
                + "</h3><a href=\"" + redirectUrl() + "\">Sign in</a></body></html>");
        post(new Answer() {
            @Override
            public void to(IAccessEnablerDelegate delegate) {
                delegate.navigateToUrl(page);
            }
        });
    }

    private void sendAuthenticationStatus() {
        final boolean authenticated = mAuthenticated;
        post(new Answer() {
            @Override
            public void to(IAccessEnablerDelegate delegate) {
                if (authenticated) {
                    delegate.setAuthenticationStatus(ACCESS_ENABLER_STATUS_SUCCESS, null);
                } else {
                    delegate.setAuthenticationStatus(ACCESS_ENABLER_STATUS_ERROR, USER_NOT_AUTHENTICATED_ERROR);
                }
            }
        });
    }

    private void sendAuthorization(final String resourceId) {
        if (sAuthorized) {
            post(new Answer() {
                @Override
                public void to(IAccessEnablerDelegate delegate) {
                    delegate.setToken("stand-in-token", resourceId);
                }
            });
        } else {
            sendTokenRequestFailed(resourceId, USER_NOT_AUTHORIZED_ERROR, "User not authorized");
        }
    }

    private void sendTokenRequestFailed(final String resourceId, final String errorCode,
                                        final String errorDescription) {
        post(new Answer() {
            @Override
            public void to(IAccessEnablerDelegate delegate) {
                delegate.tokenRequestFailed(resourceId, errorCode, errorDescription);
            }
        });
    }

    private static String redirectUrl() {
        return URLDecoder.decode(ADOBEPASS_REDIRECT_URL);
    }

    private static String page(String html) {
        return "data:text/html," + Uri.encode(html);
    }

    private void post(final Answer answer) {
        final IAccessEnablerDelegate delegate = mDelegate;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                answer.to(delegate);
            }
        });
    }

    private interface Answer {
        void to(IAccessEnablerDelegate delegate);
    }
}
