package com.mitara.quicksearchbox.repository.app.bean;

import android.content.Intent;

/**
 * A launcher item found by the search: its title, package, activity class and the intent that
 * starts it.
 */
public class AppSearchBean {
    private final String title;
    private final String packageName;
    private final String componentName;
    private final Intent intent;

    public AppSearchBean(String title, String packageName, String componentName, Intent intent) {
        this.title = title;
        this.packageName = packageName;
        this.componentName = componentName;
        this.intent = intent;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getComponentName() {
        return componentName;
    }

    public Intent getIntent() {
        return intent;
    }
}
