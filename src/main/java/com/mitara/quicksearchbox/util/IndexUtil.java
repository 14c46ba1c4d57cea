package com.mitara.quicksearchbox.util;

import com.mitara.quicksearchbox.pinyinsearch.model.PinyinSearchUnit;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search indexes of a title. The title is cut into syllables: each Chinese character gives its
 * (first) pinyin reading, each run of letters/digits one word; other characters separate.
 * qwerty = "<all syllables joined>,<their first letters>" in lower case, e.g. 微信 → "weixin,wx",
 * "Google Maps" → "googlemaps,gm"; T9 = the same with each letter as its phone-keypad digit
 * ("934946,99"); origin = the title in lower case.
 */
public class IndexUtil {
    public static final String SEPARATOR = ",";
    private static final String T9_KEYS = "22233344455566677778889999";
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** [0] qwerty, [1] T9, [2] origin; empty strings for an empty title. */
    public static String[] parsePinYinUnit(PinyinSearchUnit unit) {
        String title = unit == null ? null : unit.getBaseData();
        if (title == null || title.trim().length() == 0) {
            return new String[] {"", "", ""};
        }
        List<String> syllables = toSyllables(title);
        StringBuilder full = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        for (String s : syllables) {
            full.append(s);
            initials.append(s.charAt(0));
        }
        String qwerty = full + SEPARATOR + initials;
        return new String[] {qwerty, toT9(qwerty), title.toLowerCase(Locale.ROOT)};
    }

    private static List<String> toSyllables(String title) {
        List<String> syllables = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < title.length(); i++) {
            char c = title.charAt(i);
            String pinyin = pinyinOf(c);
            if (pinyin == null && Character.isLetterOrDigit(c)) {
                word.append(Character.toLowerCase(c));
                continue;
            }
            if (word.length() > 0) {
                syllables.add(word.toString());
                word.setLength(0);
            }
            if (pinyin != null) {
                syllables.add(pinyin);
            }
        }
        if (word.length() > 0) {
            syllables.add(word.toString());
        }
        return syllables;
    }

    private static String pinyinOf(char c) {
        if (c < 0x80) {
            return null;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (Exception e) {
            return null;
        }
    }

    /** Letters become keypad digits; digits and the separator stay; anything else is dropped. */
    private static String toT9(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toLowerCase(text.charAt(i));
            if (c >= 'a' && c <= 'z') {
                sb.append(T9_KEYS.charAt(c - 'a'));
            } else if ((c >= '0' && c <= '9') || SEPARATOR.charAt(0) == c) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
