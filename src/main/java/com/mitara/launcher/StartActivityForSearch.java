/*
 * Lightweight activity that takes a content URI from its launching intent and starts the app
 * activity it names, then finishes itself. The URI must use the content scheme and the search
 * provider authority, and its first two path segments must give a package name and a class name.
 * Before anything is started, the package manager must list that class as an exported
 * MAIN/LAUNCHER activity of the package.
 */
package com.mitara.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class StartActivityForSearch extends Activity {
    final static LOG log = LOG.getInstance(StartActivityForSearch.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.error("DEBUG", "StartActivityForSearch onCreate");
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            launchApplication(data);
        }
        // Runs whether or not a launch happened, so this activity never stays on screen.
        finish();
    }

    private void launchApplication(Uri uri) {
        if(uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        // Any scheme other than content ends the launch silently.
        if(!"content".equals(scheme)) {
            return;
        }

        String authority = uri.getAuthority();
        if (!"com.mitara.launcher.data.SearchProvider".equals(authority)) {
            LOG.e("DEBUG", "SearchProvider.AUTHORITY [" + "com.mitara.launcher.data.SearchProvider"
                    + "], uri authority [" + uri.getAuthority() + "]");
            return;
        }

        List<String> PathSegs = uri.getPathSegments();
        // package and class name are both required
        if (PathSegs == null || PathSegs.size() < 2) {
            return;
        }

        String packageName = PathSegs.get(0);
        String className = PathSegs.get(1);
        ComponentName componentName = new ComponentName(packageName, className);
        if (!isLauncherActivity(componentName)) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK lets the target start in its own task, and RESET_TASK_IF_NEEDED brings an
        // existing task back to its launch state when needed.
        i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setComponent(componentName);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only if some launcher entry of the package is exported and its fully qualified name
     * equals the requested class name exactly.
     */
    private boolean isLauncherActivity(ComponentName componentName) {
        Intent query = new Intent(Intent.ACTION_MAIN);
        query.addCategory(Intent.CATEGORY_LAUNCHER);
        query.setPackage(componentName.getPackageName());
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(query, 0);
        if (infos == null) {
            return false;
        }
        for (ResolveInfo info : infos) {
            ActivityInfo ai = info.activityInfo;
            if (ai != null && ai.exported && componentName.getClassName().equals(ai.name)) {
                return true;
            }
        }
        return false;
    }

}
