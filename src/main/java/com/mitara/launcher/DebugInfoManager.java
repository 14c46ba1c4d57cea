/*
 * Two global mutable debug switches, both off by default.
 */
package com.mitara.launcher;

public class DebugInfoManager {
    public static boolean isParitcleConfigDebugEnable = false;
    public static boolean isPageCellIndexDebugEnable = false;
}
