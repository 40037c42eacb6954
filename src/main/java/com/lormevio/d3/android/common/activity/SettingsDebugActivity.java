/*
 * Lets the user pick the API server URL mode from a spinner and keeps the choice in a private
 * shared-preferences file. onCreate lists every mode as "NAME -- value" and preselects the stored
 * value, or the active mode when none is stored. onItemSelected applies a different mode globally,
 * marks it as user-set, replaces the stored last-modified date and saves the mode's value.
 */
package com.lormevio.d3.android.common.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.util.ApiParsingUtils;

public class SettingsDebugActivity extends BaseActionBarActivity implements AdapterView.OnItemSelectedListener {
    private D3ApiHttpRequest.D3ApiHttpRequestUrlMode selectedMode;
    private String selectedModeValue;
    
    private ArrayAdapter<String> mServerAdapter;
    public static final String PREFS_NAME = "SETTINGS_DEBUG";
    private SharedPreferences sharedPref;
    /**
     * Static array sized to the enum, refilled on each onCreate; entry i describes values()[i],
     * which onItemSelected relies on.
     */
    private static  String[] serverOptions = new String[D3ApiHttpRequest.D3ApiHttpRequestUrlMode.values().length];
    
    private Spinner serverSpinner;
    
    public static final String URL_MODE_SELECTED = "URL_MODE_SELECTED";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.settings_debug);
        serverSpinner = (Spinner) findViewById(R.id.spinner1);
        
       
        int counter = 0;
        sharedPref = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        // With no stored choice, the default is the currently active mode's value, so a first run
        // preselects it.
        selectedModeValue = sharedPref.getString(URL_MODE_SELECTED , D3ApiHttpRequest.getD3ApiHttpRequestUrlMode().getValue());
        int selectedPosition = 0;
        for (D3ApiHttpRequest.D3ApiHttpRequestUrlMode modes : D3ApiHttpRequest.D3ApiHttpRequestUrlMode.values()){
            serverOptions[counter] = modes+ " -- "+modes.getValue();
            // If no mode's value matches the stored one, selectedPosition stays 0 and the first
            // mode is shown.
            if (selectedModeValue.equals(modes.getValue())){
                selectedMode = modes;
                selectedPosition = counter;
            }
            counter++;
        }
        mServerAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.debug_spinner_item, serverOptions); 
        mServerAdapter.setDropDownViewResource(R.layout.debug_spinner_item);
        serverSpinner.setAdapter(mServerAdapter);
        serverSpinner.setOnItemSelectedListener(this);
        // If the spinner reports this preselection to onItemSelected, the mode equals the active
        // one and nothing is changed.
        serverSpinner.setSelection(selectedPosition);
        displayMediaRouteButton(null);
    }


    @Override
    protected void setupComponents() {

    }


    @Override
    protected void afterUpgradeCheck() {

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position equals the enum ordinal, because serverOptions was filled in values()
        // order.
        selectedMode = D3ApiHttpRequest.D3ApiHttpRequestUrlMode.values()[position];
        // Reselecting the active mode leaves the global state and preferences untouched.
        if (selectedMode == D3ApiHttpRequest.getD3ApiHttpRequestUrlMode()) {
            return;
        }
        D3ApiHttpRequest.setD3ApiHttpRequestUrlMode(selectedMode);
        D3ApiHttpRequest.userSetUrlMode = true;
        // The stored last-modified date is replaced whenever the server mode changes.
        ApiParsingUtils.storeLastModifiedDate(getApplicationContext(),"");
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(URL_MODE_SELECTED, selectedMode.getValue());
        // commit writes synchronously, so the value is saved before this returns; onCreate reads
        // it back on the next start.
        editor.commit();
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }
}
