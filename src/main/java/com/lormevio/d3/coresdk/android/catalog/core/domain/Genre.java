package com.lormevio.d3.coresdk.android.catalog.core.domain;

import com.google.api.client.util.Key;

/**
 * A Java POJO to de-serialize the detail representation of a Content Genre.
 * 
 */
public class Genre {
  @Key
  private String description;
  
  /**
   * Returns the JSON "description" field; no separate name is parsed.
   */
  public String getName() {
    return description;
  }
}
