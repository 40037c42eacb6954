package com.lormevio.d3.coresdk.android.api;

import static org.junit.Assert.assertEquals;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.coresdk.android.api.callbacks.AdobeMvpdProxyListCallback;
import com.lormevio.d3.coresdk.android.api.callbacks.GeoLocationCallback;
import com.lormevio.d3.coresdk.android.api.callbacks.UserRegistrationCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** The SDK requests that no screen sends yet, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UnusedRequestsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void geoLocationMvpdListAndCatalogAnswerThroughTheirCallbacks() throws Exception {
        // Slot 0 is the geolocation answer, 1 the MVPD list and 2 the catalog; null means not
        // answered yet, which is what waitForAll checks. Success and failure both fill a slot, so
        // a failure also ends the wait and then shows as the actual value in the assertEquals
        // below.
        final Object[] answers = new Object[3];
        D3ApiHttpRequest.D3ApiHttpRequestProvider provider = D3ApiHttpRequest.getProvider(Providers.getProvider());
        new GeoLocationHttpRequest(D3ApiHttpRequest.D3ApiHttpRequestAcceptMode.xml, null, provider, new GeoLocationCallback() {
            @Override
            public void onRequestSuccess(boolean valid) {
                answers[0] = valid;
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode) {
                answers[0] = httpResponseCode;
            }
        }).getGeoLocation();
        new AdobeMvpdProxyListHttpRequest(provider, "https://api.catalog-service.example/v1/ap/mvpds", new AdobeMvpdProxyListCallback() {
            @Override
            public void onRequestSuccess(BufferedReader reader, HashMap<String, String> headers, int statusCode) {
                answers[1] = statusCode;
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode errorCode) {
                answers[1] = errorCode;
            }
        }).getAdobeProxyMvpdList();
        // The If-Modified-Since date lies far beyond any change to the catalog, so the server has
        // nothing newer and answers 304.
        new CatalogHttpRequest(provider, new Recorder(answers, 2)).retrieveCatalog("Fri, 31 Dec 2100 00:00:00 GMT");
        waitForAll(answers);

        // what GeoLocationParser made of the feature's answer
        assertEquals(Boolean.TRUE, answers[0]);
        // the MVPD list request hands its answer on unread: a success, with its status
        assertEquals(200, answers[1]);
        // the catalog request sends the date as If-Modified-Since, and "not modified" is a success
        // whose status tells the app that its catalog is up to date
        assertEquals(304, answers[2]);
    }

    @Test
    public void registrationSucceedsOnceForAnAddress() throws Exception {
        final Object[] answers = new Object[2];
        UserSecurity account = new UserSecurity();
        // The nanoTime suffix gives an address that no earlier run has registered on the same
        // server, so the first request can succeed.
        account.setEmailAddress("new-" + System.nanoTime() + "@standin.example");
        account.setPassword("fresh-pass");
        // The same account is sent twice in turn. waitFor on each slot starts the second request
        // only after the first has been answered, so it meets an existing account and gets 409.
        for (int i = 0; i < 2; i++) {
            final int slot = i;
            new D3UserRegistrationHttpRequest(D3ApiHttpRequest.getProvider(Providers.getProvider()), new UserRegistrationCallback() {
                @Override
                public void onRequestSuccess() {
                    answers[slot] = "registered";
                }

                @Override
                public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode) {
                    answers[slot] = httpResponseCode;
                }
            }).registerUserAccount(account);
            waitFor(answers, slot);
        }

        assertEquals("registered", answers[0]);
        assertEquals(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode.code_409, answers[1]);
    }

    @Test
    public void anErrorReplyLaidOutOverLinesGivesItsFields() throws Exception {
        // The reply splits a start tag over two lines, adds an attribute, and puts brackets inside
        // CDATA so that a bracket comes right before the closing sequence; each field must come
        // out as exactly its text.
        D3APIErrorParser errorParser = new D3APIErrorParser();
        new D3SAXParser().parse(new StringReader("<Status>\n"
                + "  <HttpCode\n      type=\"int\">404</HttpCode>\n"
                + "  <ErrorMsg><![CDATA[No such title [42]]]></ErrorMsg>\n"
                + "  <ErrorCode>TitleNotFound</ErrorCode>\n"
                + "</Status>"), errorParser);

        assertEquals("404", errorParser.getD3APIError().httpCode);
        assertEquals("No such title [42]", errorParser.getD3APIError().errorMessage);
        assertEquals("TitleNotFound", errorParser.getD3APIError().errorCode);
    }

    /**
     * Polls until no slot of the array is null, that is, until every request has called back.
     */
    private static void waitForAll(final Object[] answers) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Object answer : answers) {
                    if (answer == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private static void waitFor(final Object[] answers, final int slot) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers[slot] != null;
            }
        });
    }

    /** Keeps the status code of a catalog answer, or the failure. */
    private static final class Recorder implements D3ApiHttpRequest.D3ApiHttpRequestCallbacks {
        private final Object[] answers;
        private final int slot;

        Recorder(Object[] answers, int slot) {
            this.answers = answers;
            this.slot = slot;
        }

        /**
         * Takes the catalog's status as its answer, so a 304 lands as the number 304; the body
         * reader is left unread.
         */
        @Override
        public void onRequestSuccess(BufferedReader reader, HashMap<String, String> responseHeaders, int responseCode) {
            answers[slot] = responseCode;
        }

        /**
         * The D3APIError detail is dropped; only the HTTP code is kept.
         */
        @Override
        public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpCode, D3APIError error) {
            answers[slot] = httpCode;
        }
    }
}
