package com.lormevio.d3.coresdk.android.catalog.core.domain;

import com.google.api.client.util.Key;

import java.util.ArrayList;

/**
 * This is a simple POJO that represents a list of {@link Genre} objects.
 *
 */
public class Genres {
  @Key
  private ArrayList<Genre> genres;
  
  /**
   * Returns the field itself, not a copy, so changes affect this object.
   */
  public ArrayList<Genre> getList() {
    return genres;
  }

}
