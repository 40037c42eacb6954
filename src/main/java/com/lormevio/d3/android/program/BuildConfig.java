package com.lormevio.d3.android.program;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lormevio.d3.android.program.encore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "encore";
  public static final int VERSION_CODE = 125;
  public static final String VERSION_NAME = "2.5.2";
  public static final String DEEP_LINK_SCHEME = "encoreplay";
  public static final String DATABASE_NAME = "encore.db";
  public static final String RESOURCE_URL = "http://assets.media-host.example/PLAY/Mobile_App_Config/Android/2.5/Production/Encore/resource_config.xml";
}
