package com.mitara.expandservice.launcher.data;

/**
 * One APP_CATEGORY row as read back by CategoryDB.listAppCategory.
 */
public class AppCategoryInfo {

  /**
   * category id
   */
  public String categoryId;
  
  /**
   * package name
   */
  public String packageName;
  
  /**
   * last sync time
   */
  public long lastSyncTime;
}
