package com.lormevio.d3.coresdk.android.reporting.managers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.common.activity.WizardActivity;
import com.lormevio.d3.android.common.components.ResetableEditText;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClientLogReportingManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void failedSignInReachesTheClientLogOfTheServer() throws Exception {
        final StandInServer server = AppTestSupport.server();
        // The log may already hold entries from earlier requests, so only growth past this size
        // counts.
        final int logged = server.getClientLog().size();
        HomeActivity home = AppTestSupport.startApp().get();

        shadowOf(home).clickMenuItem(R.id.login);
        final WizardActivity wizard = AppTestSupport.nextActivity(WizardActivity.class).get();
        final AdapterView<?>[] providers = new AdapterView<?>[1];
        // The list may load after the wizard opens, so the view tree is searched again on each
        // poll.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                providers[0] = shownProviders(wizard.findViewById(android.R.id.content));
                return providers[0] != null;
            }
        });
        Adapter adapter = providers[0].getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("StandInFriends".equals(((MvpdAffiliate) adapter.getItem(i)).getId())) {
                // No item view is passed; the position and the id are both the adapter index.
                providers[0].performItemClick(null, i, i);
                break;
            }
        }
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the sign-in form that follows the provider choice.
                return wizard.findViewById(R.id.btn_login).isShown();
            }
        });
        ((ResetableEditText) wizard.findViewById(R.id.userid_editbox)).getTextEdit().setText("bob@standin.example");
        ((ResetableEditText) wizard.findViewById(R.id.password_editbox)).getTextEdit().setText("wrong-password");
        wizard.findViewById(R.id.btn_login).performClick();

        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getClientLog().size() > logged;
            }
        });
        List<String> log = server.getClientLog();
        // The newest entry, not just any entry, must carry the device string; the message shows
        // that entry on failure.
        assertTrue(log.get(log.size() - 1), log.get(log.size() - 1).contains("standin-device-1"));
    }

    /** The shown list or grid of TV providers, once it has items. */
    private static AdapterView<?> shownProviders(View view) {
        if (view instanceof AdapterView && view.isShown() && ((AdapterView<?>) view).getAdapter() != null
                && ((AdapterView<?>) view).getAdapter().getCount() > 0) {
            return (AdapterView<?>) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = shownProviders(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
