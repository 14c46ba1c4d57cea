/*
 * Builds a Bundle that groups installed packages by category display name for a launcher query. It
 * loads category names and the stored package-to-category map from CategoryDB, then resolves each
 * package to one top-level category. Game sub-categories are folded into the games category, and
 * any other category not in CATEGORY_ORDER is dropped. The result carries the localized "other"
 * label, a "display_order" list of category names in CATEGORY_ORDER sequence, and one string-list
 * entry per category name holding its packages.
 */
package com.mitara.expandservice.launcher.actions;

import android.content.Context;
import android.os.Bundle;

import com.mitara.expandservice.launcher.SystemPreInstallApps;
import com.mitara.expandservice.launcher.data.CategoryDB;
import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.launcher.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryAppCategoryAction implements Action {
    private final static LOG log = LOG.getInstance(QueryAppCategoryAction.class);
    private static final String ID_CATEGORY_SYSTEM = "34";

    // Category ids in display order
    private final static List<String> CATEGORY_ORDER = new ArrayList<String>();
    // Game sub-category ids, folded into the games category "1"
    private final static List<String> SUB_CATEGORY_FOR_GAME = new ArrayList<String>();
    static {
        CATEGORY_ORDER.add("1");      // Games
        CATEGORY_ORDER.add("34");     // System Apps
        CATEGORY_ORDER.add("35");
        CATEGORY_ORDER.add("36");
        CATEGORY_ORDER.add("37");
        CATEGORY_ORDER.add("38");
        CATEGORY_ORDER.add("39");
        CATEGORY_ORDER.add("40");
        CATEGORY_ORDER.add("41");
        CATEGORY_ORDER.add("65");
        CATEGORY_ORDER.add("43");
        CATEGORY_ORDER.add("111");
        CATEGORY_ORDER.add("44");

        SUB_CATEGORY_FOR_GAME.add("27");
        SUB_CATEGORY_FOR_GAME.add("28");
        SUB_CATEGORY_FOR_GAME.add("29");
        SUB_CATEGORY_FOR_GAME.add("30");
        SUB_CATEGORY_FOR_GAME.add("31");
        SUB_CATEGORY_FOR_GAME.add("32");
        SUB_CATEGORY_FOR_GAME.add("110");
        SUB_CATEGORY_FOR_GAME.add("112");
    }

    @Override
    public Bundle call(Context context, String method, Bundle arg) {
        // Start time for the elapsed-time log written just before returning.
        long begin = System.currentTimeMillis();
        Bundle result = new Bundle();

        // The localized label is only passed through to the caller; no package is grouped under it
        // here.
        String categoryNameOther = context.getResources().getString(R.string.category_other);
        result.putString("category_other", categoryNameOther);
        log.error("category_other ==> " + categoryNameOther);
        // Maps each category id to its display name; null entries and sub-category rows (which
        // carry their parent's id) are skipped.
        List<CategoryDB.CategoryInfo> list = CategoryDB.listCategoryName(context);
        Map<String, String> idMap = new HashMap<String, String>();
        for (CategoryDB.CategoryInfo info : list) {
            if (info == null || info.subCategoryId != null) {
                continue;
            }
            log.error(" [" + info.categoryId + "], [" + info.getName() + "]");
            idMap.put(info.categoryId, info.getName());
        }

        Map<String, String> allAppsMap = CategoryDB.mapAllAppCategory();
        Map<String, ArrayList<String>> categoryApps = new HashMap<String, ArrayList<String>>();
        // Iterates over a copy of the keys; the same variable is reused later to hold category
        // names.
        List<String> pkgs = new ArrayList<String>(allAppsMap.keySet());
        for (String pkg : pkgs) {
            // Resolution order: the pre-installed table wins over the stored category, and the
            // system-app check then overrides both with "34". For example, com.android.camera2
            // resolves to "34" whatever the stored map says.
            String category = SystemPreInstallApps.SYSTEM_APP_CATEGORY.get(pkg);
            if (category == null) {
                category = allAppsMap.get(pkg);
            }
            if (Launcher.isSystemAppByPackageName(context, pkg)) {
                category = ID_CATEGORY_SYSTEM;
            }

            if (category == null) {
                continue;
            }
            // Ids outside CATEGORY_ORDER are kept only as game sub-categories: a stored "29"
            // becomes "1", while an id such as "50" becomes null and its package is skipped.
            if (!CATEGORY_ORDER.contains(category)) {
                if (SUB_CATEGORY_FOR_GAME.contains(category)) {
                    category = "1";
                } else {
                    category = null;
                }
            }

            if (category == null) {
                continue;
            }
            // Packages are grouped by display name rather than by id, so ids that share a name end
            // up in one list.
            String categoryName = idMap.get(category);
            ArrayList<String> apps = categoryApps.get(categoryName);
            if (apps == null) {
                apps = new ArrayList<String>();
            }
            log.error("pkg [" + pkg + "], name [" + categoryName + "]");
            apps.add(pkg);
            categoryApps.put(categoryName, apps);
        }

        ArrayList<String> displayOrder = new ArrayList<String>();
        // Walks CATEGORY_ORDER so that display_order follows its fixed sequence, keeping only
        // names that received at least one package. If only game and system packages exist, for
        // example, the list is the name for "1" followed by the name for "34".
        for (String id : CATEGORY_ORDER) {
            String appName = idMap.get(id);
            if (appName != null && categoryApps.containsKey(appName)) {
                displayOrder.add(appName);
            }
        }
        for (String appName : displayOrder) {
            log.error("display_order [" + appName + "]");
        }
        result.putStringArrayList("display_order", displayOrder);

        // Each category name becomes its own bundle key mapped to its package list, alongside the
        // category_other and display_order keys.
        pkgs = new ArrayList<String>(categoryApps.keySet());
        for (String appName : pkgs) {
            ArrayList<String> apps = categoryApps.get(appName);
            result.putStringArrayList(appName, apps);
            log.error("CATEGORY [" + appName + "]");
            for (String pkg : apps) {
                log.error("PKG [" + pkg + "]");
            }
        }

        long end = System.currentTimeMillis();
        log.error("QueryAppCategoryAction spend time [" + (end - begin) + "]");
        return result;
    }
}
