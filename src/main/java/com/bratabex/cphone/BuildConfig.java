package com.bratabex.cphone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.messenger.strim";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 538;
  public static final String VERSION_NAME = "1.0.0.538";
  public static final String KEYS_DOMAIN = "https://chat.example";
  public static final String REG_SERVER = "https://chat.example";
  public static final String REG_SERVER_PORT = "443";
  public static final String API_VERSION = "2";
  public static final String HOST_DOMAIN = "node.chat.example";
  public static final String ROOT_EXTERNAL_FILE = "strim";
  public static final String ID_SUFFIX = "null";
}
