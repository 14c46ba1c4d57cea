package com.mitara.quicksearchbox.pinyinsearch.model;

/**
 * A text (an item's title) to be indexed for pinyin search; IndexUtil parses it.
 */
public class PinyinSearchUnit {
    private final String mBaseData;

    public PinyinSearchUnit(String baseData) {
        mBaseData = baseData;
    }

    public String getBaseData() {
        return mBaseData;
    }
}
