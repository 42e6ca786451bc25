/*
 * Names the security setting keys as string constants and gathers them in KEYS, so callers can
 * test whether a name is a known security setting.
 */
package com.welsarix.jeditor.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SecuritySettingsUtils {

  public final static String ALL_UNMAPPED = "ALL_UNMAPPED";
  public final static String CORS_ALLOWED = "CORS_ALLOWED";
  public final static String UPLOADS_REQUIRE_AUTH = "UPLOADS_REQUIRE_AUTH";
  public final static String UPLOADS_REQUIRE_PERMISSION = "UPLOADS_REQUIRE_PERMISSION";
  public final static String EDITOR_FILES_REQUIRE_AUTH = "EDITOR_FILES_REQUIRE_AUTH";
  public final static String USER_FILES_REQUIRE_AUTH = "USER_FILES_REQUIRE_AUTH";
  public final static String XSS_FILTER_ENABLED = "XSS_FILTER_ENABLED";
  public final static String XSS_ALLOW_IFRAME = "XSS_ALLOW_IFRAME";
  public final static String INSERT_IMAGES_AS_LINKS = "INSERT_IMAGES_AS_LINKS";
  /**
   * Shared leading part of the two SD_ keys; it is not a key itself and is left out of KEYS.
   */
  public final static String SD_PREFIX = "SD_";
  public final static String SD_INSERT_IMAGES_AS_LINKS = "SD_INSERT_IMAGES_AS_LINKS";
  public final static String SD_CUSTOMERS_CAN_SEE_EMBEDS = "SD_CUSTOMERS_CAN_SEE_EMBEDS";
  /**
   * Holds the eleven key constants, so a membership test accepts exactly those names and rejects
   * SD_PREFIX on its own.
   */
  public final static Set<String> KEYS = new HashSet<>(Arrays.asList(
    ALL_UNMAPPED,
    CORS_ALLOWED,
    UPLOADS_REQUIRE_AUTH,
    UPLOADS_REQUIRE_PERMISSION,
    EDITOR_FILES_REQUIRE_AUTH,
    USER_FILES_REQUIRE_AUTH,
    XSS_FILTER_ENABLED,
    XSS_ALLOW_IFRAME,
    INSERT_IMAGES_AS_LINKS,
    SD_INSERT_IMAGES_AS_LINKS,
    SD_CUSTOMERS_CAN_SEE_EMBEDS
  ));

}
