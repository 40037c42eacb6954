package com.lormevio.d3.coresdk.android.catalog.core.manager;

import com.octo.android.robospice.SpiceManager;

/**
 * UI handler allows the Issuer of a Request to coordinate with an UI on what
 * interactions it should take.
 *
 */
public interface RequestorUIHandler {

  /**
   * Displays the error.
   */
  void displayError();

  /**
   * Shows a progress widget indefinitely 
   * @param busy true : disable user interactions and show progress, false : enable user interaction and hide progress UI
   */
  void displayBusy(boolean busy);

  /**
   * Displays a error status message bar with the details as the context.
   *
   * @param title the Status Bar title
   * @param logMessage a detailed message displayed by LogCat
   */
  void showMessage(String title, String logMessage);
  
  /**
   * Retrieves a Spice Manager -- this is so different stacks (coming from an Activity or Fragment - 
   * an Activity as a 'getSpiceManager' method, while a Fragment doesn't). The Fragment provides 
   * its parent Activity's in that case.
   * 
   * @return the SpiceManager instance this Requestor/UI expects to use.
   */
  SpiceManager getSpiceManager();
}
