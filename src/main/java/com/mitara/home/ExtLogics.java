/*
 * Removes the stored item data for one fixed package through ItemDB, printing and swallowing any
 * exception so the caller goes on.
 */
package com.mitara.home;

import com.mitara.launcher.data.handler.ItemDB;

public class ExtLogics {
    public static void logicBeforeLoadDB() {
        try {
            ItemDB.removeItemDataByPackage("com.draberen.setup.wizard");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
