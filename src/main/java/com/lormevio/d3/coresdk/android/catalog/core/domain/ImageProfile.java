package com.lormevio.d3.coresdk.android.catalog.core.domain;

/**
 * Defines the ContentProfile's view to a ImageProfile configuration.
 * Content profile is allowed to specify what ImageProfiles to use based
 * on what type of view is displaying the image.
 */
public interface ImageProfile {  
  // VIEW CONFIGURATIONS
  
  /**
   * Gets the name of the resolution for the details bonus view like
   * movie detail bonus view and series detail bonus view.
   */
  String getMovieDetailsBonus();

  /**
   * Gets the name of the resolution for collection view, landing page.
   */
  String getCollectionsOverlay();

  /**
   * Gets the name of the resolution for the movie landing view.
   */
  String getMoviesLanding();
  
  /**
   * Gets the name of the resolution for the series landing view.
   */
  String getSeriesLanding();
  
  /**
   * Gets the name of the resolution for the carousel smallProfile view, landing page.
   */
  String getPromotedCarousal();
  
  /**
   * Gets the name of the resolution for the marquee largeProfile view, landing page.
   */
  String getPromotedMarquee();

  /**
   * Gets the name of the resolution for search results, preview image for list.
   */
  String getSearchResult();
  
  /**
   * Gets the name of the resolution for main preview image, tablet
   * & phone views.
   */
  String getMiniInfoOverlay();
  
  /**
   * Gets the name of the resolution for the movie details main view.
   */
  String getMovieDetailsMain();

  /**
   * Gets the name of the resolution for the series details main view.
   */
  String getSeriesDetailsMain();
  
  /**
   * Gets the name of the resolution for the episode list view for a particular
   * series episode within the series details.
   */
  String getSeriesDetailsEpisode();
  
  /**
   * Format based on configuration
   */
  String getConfigurationName();

  /**
   * Gets image for the resume list.
   */
  String getResumeList();

  /**
   * Gets image for the expanded controls.
   */
  String getExpandedControls();

  /**
   * Gets the image used for the details page
   */
  String getMovieDetailsKey();

}
