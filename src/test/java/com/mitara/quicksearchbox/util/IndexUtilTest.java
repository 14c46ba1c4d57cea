package com.mitara.quicksearchbox.util;

import static org.junit.Assert.assertArrayEquals;

import com.mitara.quicksearchbox.pinyinsearch.model.PinyinSearchUnit;

import org.junit.Test;

public class IndexUtilTest {
    @Test
    public void chineseTitleGivesPinyinAndKeypadIndexes() {
        assertArrayEquals(new String[] {"weixin,wx", "934946,99", "微信"},
                IndexUtil.parsePinYinUnit(new PinyinSearchUnit("微信")));
    }

    @Test
    public void latinTitleGivesWordsAndInitials() {
        assertArrayEquals(new String[] {"googlemaps,gm", "4664536277,46", "google maps"},
                IndexUtil.parsePinYinUnit(new PinyinSearchUnit("Google Maps")));
    }

    @Test
    public void mixedTitleAndEmptyTitle() {
        assertArrayEquals(new String[] {"360shoujiweishi,3sjws", "360746854934744,37597", "360手机卫士"},
                IndexUtil.parsePinYinUnit(new PinyinSearchUnit("360手机卫士")));
        assertArrayEquals(new String[] {"", "", ""}, IndexUtil.parsePinYinUnit(new PinyinSearchUnit(null)));
    }
}
