package com.lormevio.d3.coresdk.android.catalog.core.manager;

import com.lormevio.d3.coresdk.android.catalog.manager.CatalogServiceListener;
import com.octo.android.robospice.SpiceManager;

/**
 * Abstract base Factory Method
 *
 */
public interface CatalogManager {


  /**
   * Gets the genre list.
   *
   * @param spiceManager the spice manager
   * @param delegate the delegate UI's requestor
   */
  <T> void getGenreList(SpiceManager spiceManager,
          CatalogServiceListener<T> delegate);


  /**
   * Gets the content details
   *
   * @param spiceManager the spice manager
   * @param delegate the delegate UI's requestor
   * @param pvnGuId the pvn's guid
   */
  <T> void getContentDetails(SpiceManager spiceManager,
          CatalogServiceListener<T> delegate, int pvnGuId);


}
