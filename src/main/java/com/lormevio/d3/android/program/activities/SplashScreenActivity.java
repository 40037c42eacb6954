package com.lormevio.d3.android.program.activities;

/**
 * Flavor entry point; all behaviour comes from the common splash screen.
 */
public class SplashScreenActivity extends com.lormevio.d3.android.common.activity.SplashScreenActivity {

}
