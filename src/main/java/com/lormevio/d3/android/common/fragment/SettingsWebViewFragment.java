/*
 * Base for settings screens that show a web page: a subclass supplies getURL, and onCreateView
 * inflates a WebView, enables JavaScript and loads that URL. After each page finishes loading, an
 * injected script restyles the body as white on black. mailto links are turned into an email-send
 * chooser instead of being loaded. The class also keeps a static back-press flag and can set a
 * page title in its layout.
 */
package com.lormevio.d3.android.common.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.program.R;

public abstract class SettingsWebViewFragment extends Fragment
{
    /**
     * Static, so one flag is shared by all subclasses and instances.
     */
    private static boolean backPressed = false;

    /**
     * Called once per view creation to pick the page to load.
     */
    public abstract String getURL();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // onViewCreated runs after onCreateView, so the regular-case flag is on only while this
        // view is being inflated and is off afterwards.
        ApplicationHelper.setTextRegularCase(false);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Set text case
        ApplicationHelper.setTextRegularCase(true);

        View mView = inflater.inflate(R.layout.settings_webview, container, false);
        WebView mWebView = (WebView) mView.findViewById(R.id.tos_webview);
        // An alpha of 1 out of 255 leaves the WebView background almost fully transparent until
        // the script paints the body black.
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Runs after each page load, so a page shows its own colors until it finishes
                // loading.
                view.loadUrl("javascript:(function() { " +
                                "document.getElementsByTagName('body')[0].style.backgroundColor = 'black'; " +
                                "document.getElementsByTagName('body')[0].style.color = 'white'; " +
                                "})()"
                );
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true tells the WebView the link was handled here; any other URL
                // returns false and loads in the WebView itself.
                if (url.startsWith("mailto:"))
                {
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type narrows the chooser to email apps.
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    // A link without a CC leaves this extra null rather than an empty array.
                    i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{mt.getCc()});
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    startActivity(Intent.createChooser(i, getString(R.string.choose_email_client)));
                    return true;
                }
                return false;
            }
        });
        mWebView.loadUrl(getURL());

        return mView;
    }

    public static void setBackPressed(boolean pressed)
    {
        backPressed = pressed;
    }

    public static boolean getBackPressed()
    {
        return backPressed;
    }

    /**
     * Needs the fragment's view, so it must be called only after onCreateView; a layout without
     * the title view is left unchanged.
     */
    public void showPageTitle(String title)
    {
        EllipsizedFontAwareTextView titleTextView = (EllipsizedFontAwareTextView) getView().findViewById(R.id.mobile_settings_title_text);
        if (titleTextView != null)
        {
            titleTextView.setText(title);
        }
    }
}
