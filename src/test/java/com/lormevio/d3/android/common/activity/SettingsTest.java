package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3UserCreationHttpRequest;
import com.lormevio.d3.coresdk.android.api.DeviceManagementHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.DeviceManagementCallback;
import com.lormevio.d3.coresdk.android.api.callbacks.UserCreationCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.DeviceItem;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The settings screens on a phone, reached from Home's settings menu item. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private HomeActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @After
    public void logOut() {
        if (home != null && ((ApplicationHelper) home.getApplication()).isLogin()) {
            ((ApplicationHelper) home.getApplication()).logoutUser(home, false);
        }
    }

    @Test
    public void phoneSettingsListTheRowsOfTheLoginState() throws Exception {
        home = AppTestSupport.startApp().get();
        SettingsActivity settings = openSettings();
        assertEquals(rows(R.string.tour_header, R.string.FAQ_header, R.string.application_pref_header,
                R.string.terms_of_use_text, R.string.privacy_policy_text), labels(settings));

        signIn("alice@standin.example", "harbor-1001");
        settings = openSettings();
        assertEquals(rows(R.string.accInfo_header, R.string.dev_header, R.string.tour_header, R.string.feedback_header,
                R.string.FAQ_header, R.string.application_pref_header, R.string.terms_of_use_text,
                R.string.privacy_policy_text), labels(settings));
    }

    private SettingsActivity openSettings() throws Exception {
        shadowOf(home).clickMenuItem(R.id.settings);
        return AppTestSupport.nextActivity(SettingsActivity.class).get();
    }

    private List<String> rows(int... ids) {
        List<String> rows = new ArrayList<String>();
        for (int id : ids) {
            rows.add(home.getString(id));
        }
        return rows;
    }

    private static List<String> labels(SettingsActivity settings) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add((String) list.getAdapter().getItem(i));
        }
        return labels;
    }

    /**
     * Signs in as the wizard does for a D3 user: the D3 user request, this device registered,
     * the account read, then the login stored.
     */
    private void signIn(String username, String password) throws Exception {
        final ApplicationHelper app = (ApplicationHelper) home.getApplication();
        final UserSecurity account = new UserSecurity();
        account.setUserID(username);
        account.setUsername(username);
        account.setEmailAddress(username);
        account.setShortLivedPassword(password);
        account.setPassword(password);
        account.setDeviceID(Platform.getDeviceID(home));
        final boolean[] done = new boolean[1];
        new D3UserCreationHttpRequest(D3ApiHttpRequest.getProvider(Providers.getProvider()), new UserCreationCallback() {
            @Override
            public void onRequestSuccess(UserSecurity userSecurity) {
                app.setCachedUserSecurity(account.merge(userSecurity));
                done[0] = true;
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode code) {
                fail(code.getMsg());
            }
        }).createUserAccount(account, null);
        waitUntil(done);
        DeviceItem device = new DeviceItem();
        device.setDeviceID(account.getDeviceID());
        device.setDeviceName("Robolectric");
        device.setPlatform("Handset");
        done[0] = false;
        new DeviceManagementHttpRequest(account, D3ApiHttpRequest.getProvider(Providers.getProvider()), new DeviceManagementCallback() {
            @Override
            public void onRequestSuccess(DeviceItem[] deviceItems) {
                done[0] = true;
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode code, D3APIError error) {
                fail(code.getMsg());
            }
        }).registerDevice(device);
        waitUntil(done);
        app.setLogin(true);
        account.storeUserSecurity(home);
    }

    private static void waitUntil(final boolean[] done) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }
}
