/*
 * Checks the three-part index built for a title mixing digits and Chinese, and that a null title
 * gives three empty strings.
 */
package com.mitara.quicksearchbox.util;

import static org.junit.Assert.assertArrayEquals;

import com.mitara.quicksearchbox.pinyinsearch.model.PinyinSearchUnit;

import org.junit.Test;

public class IndexUtilTest {
    @Test
    public void mixedTitleAndEmptyTitle() {
        // Each of the first two parts joins the full form and the initials with a comma.
        assertArrayEquals(new String[] {"360shoujiweishi,3sjws", "360746854934744,37597", "360手机卫士"},
                IndexUtil.parsePinYinUnit(new PinyinSearchUnit("360手机卫士")));
        assertArrayEquals(new String[] {"", "", ""}, IndexUtil.parsePinYinUnit(new PinyinSearchUnit(null)));
    }
}
