package com.mitara.quicksearchbox.ibase;

/**
 * What a search result does when tapped or long-pressed (true = long press handled).
 */
public interface BaseItemOnClikcListener {
    void onClick();

    boolean longClick();
}
