/*
 * Keeps one shared JacksonFactory, built when the class loads, together with fixed connection and
 * read timeouts of 10000 each.
 */
package com.lormevio.d3.coresdk.android.catalog.manager;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

/**
 * Singleton that holds the Jackson Factory from only having to construct it
 * once.
 * 
 */
public class RequestUtilManager {
  private static RequestUtilManager instance = new RequestUtilManager();
  private JacksonFactory jacksonFactory = null;

  private RequestUtilManager() {
    jacksonFactory = new JacksonFactory();
  }

  public static RequestUtilManager getInstance() {
    // The eager initializer above already sets the field, so this branch normally never runs.
    if (null == instance) {
      instance = new RequestUtilManager();
    }
    return instance;
  }

  public JsonFactory getJsonFactory() {
    return jacksonFactory;
  }

  public int getConnectionTimeout() {
    return 10000;
  }

  public int getReadTimeout() {
    return 10000;
  }


}
