/*
 * Holds only AFTER_CREATE_ALARM, so any switch over it has a single case.
 */
package com.mt.wbl.android.util;

/**
 * What a time advance is computed for (MyHttpUtil.getTimeAdvance).
 */
public enum LoadType {
    AFTER_CREATE_ALARM
}
