/*
 * Edits a locker URL and a refresh interval that are kept in a private SharedPreferences file.
 * onCreateView sets up reporting, inflates the layout, binds the two text fields and the Save
 * button, reports the view, wires Save, and last fills the fields from stored values or the
 * defaults. Save stores both fields only when the URL field has text, and writes "0" into a blank
 * refresh field first.
 */
package com.lormevio.d3.android.common.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lormevio.d3.android.program.R;

import java.util.Hashtable;

public class MockLockerSettingsFragment extends Fragment
{
    private static final String      TAG            = MockLockerSettingsFragment.class.getSimpleName();
    
    /**
     * Variables
     */
    private EditText                 mLockerURL;
    private EditText                 mLockerRefresh;
    private Button                   mBtnSave;


    
    /**
     * Constants
     */
    public static final String       PREFS_NAME     = "MOCK_LOCKER_SETTINGS";
    /**
     * The preference file name and keys are public, so code outside this class can read the same
     * stored values. The defaults apply only when a key has never been written.
     */
    public static final String       LOCKER_URL     = "lockerUrl";
    public static final String       defaultURL     = "dev.mobile.example/devuser/catalog";
    public static final String       LOCKER_REFRESH = "lockerRefresh";
    public static final String       defaultRefresh = "600";

    private View                     settingsView;
    private Hashtable<String, String> eventproperties;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must run before the getInstance call below, which throws IllegalAccessError while
        // reporting is uninitialized.
        MockLockerSettingsFragmentReporting.init(TAG,
                getActivity());
        // inflating the fragment's layout, then making it the root view
        settingsView = inflater.inflate(R.layout.setting_mock_locker_fragment,
                container,
                false);
        
        // initializing Views
        mLockerURL = (EditText) settingsView.findViewById(R.id.txtLockerURL);

        mLockerRefresh = (EditText) settingsView.findViewById(R.id.txtRefreshInterval);

        mBtnSave = (Button) settingsView.findViewById(R.id.btnSave);
       
        MockLockerSettingsFragmentReporting.getInstance()
                .reportViewed();
        
        setupListeners();

        // Runs after the listener is wired and reloads stored values each time the view is
        // created, so edits that were never saved are replaced.
        retreiveLockerSettings();
        
        return settingsView;
    }
    
    /*
     * Private Methods
     */

    private void setupListeners()
    {
        mBtnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Save does nothing unless the URL field holds at least one character.
                if (mLockerURL.getText() != null && !mLockerURL.getText().equals("") && (
                        mLockerURL.getText().length() > 0))
                {
                    if (mLockerRefresh.getText() == null
                            || mLockerRefresh.getText().equals("")
                            || mLockerRefresh.getText().length() <= 0)
                    {
                        // A blank interval is turned into "0" in the field itself, so the value
                        // the user sees is the value that gets stored.
                        mLockerRefresh.setText("0");
                    }
                    
                    storeLockerSettings();
                }
            }
        });
    }
    
    /**
     * Writes both fields as typed, with no validation, to the same file and keys that
     * retreiveLockerSettings reads. commit writes synchronously, which here means on the UI thread
     * when Save is tapped.
     */
    public void storeLockerSettings()
    {
        try
        {
            SharedPreferences mPrefs = getActivity().getApplication().getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putString(LOCKER_URL,
                    mLockerURL.getText().toString());
            ed.putString(LOCKER_REFRESH,
                    mLockerRefresh.getText().toString());
            // Commit the edits!
            ed.commit();
        }
        catch (Exception e)
        {
        }
    }
    
    private void retreiveLockerSettings()
    {
        SharedPreferences mPrefs = getActivity().getApplication().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        
        // getString falls back to the defaults only for absent keys, so a stored "0" or any saved
        // text is shown unchanged.
        mLockerURL.setText(mPrefs.getString(LOCKER_URL,
                defaultURL));
        
        mLockerRefresh.setText(mPrefs.getString(LOCKER_REFRESH,
                defaultRefresh));
    }
}
