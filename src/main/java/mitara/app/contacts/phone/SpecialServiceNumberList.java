/*
 * Maps a fixed set of short service numbers to display names and returns matches as "number,name".
 * The table is copied into a HashMap when the single lazily created instance is built. getName
 * only looks in the map when the static length check passes. The same length check is used by
 * PhoneLocation to route numbers here.
 */
package mitara.app.contacts.phone;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class SpecialServiceNumberList {
    private final String TAG = "SpecialServiceNumberList";
    /**
     * These bounds match the shortest (3) and longest (6) numbers in the table.
     */
    private static final int SPECIAL_NUMBER_MIN_LENGTH = 3;
    private static final int SPECIAL_NUMBER_MAX_LENGTH = 6;
    private static SpecialServiceNumberList sSpecialServiceNumberList = null;

    private Context mContext = null;
    /**
     * Filled once from mSpecialServiceNumberArray by initData; if the table held a number twice,
     * the later row's name would win.
     */
    private HashMap<String, String> mSpecialServiceNumberMap = new HashMap<String, String>();
    /**
     * Each row is {number, name}; numbers must exactly match the normalized input, with no spaces,
     * dashes or prefix.
     */
    private String[][] mSpecialServiceNumberArray = {
        { "110", "\u532a\u8b66" },
        { "112", "\u7d27\u6025\u53f7\u7801" },
        { "117", "\u62a5\u65f6" },
        { "119", "\u706b\u8b66" },
        { "120", "\u6025\u6551" },
        { "122", "\u4ea4\u901a\u4e8b\u6545" },
        { "184", "\u90ae\u7f16" },
        { "999", "\u6025\u6551" },
        { "10000", "\u4e2d\u56fd\u7535\u4fe1" },
        { "10001", "\u4e2d\u56fd\u7535\u4fe1" },
        { "10010", "\u4e2d\u56fd\u8054\u901a" },
        { "10011", "\u4e2d\u56fd\u8054\u901a" },
        { "10086", "\u4e2d\u56fd\u79fb\u52a8" },
        { "12121", "\u5929\u6c14\u9884\u62a5" },
        { "12306", "\u94c1\u8def" },
        { "12315", "\u6d88\u534f" },
        { "12320", "\u516c\u5171\u536b\u751f\u73af\u5883\u6295\u8bc9" },
        { "12333", "\u793e\u4fdd" },
        { "12348", "\u957f\u70ed\u7ebf" },
        { "12358", "\u7269\u4ef7\u5c40" },
        { "12365", "\u8d28\u91cf\u6295\u8bc9" },
        { "12366", "\u5730\u7a0e" },
        { "12369", "\u73af\u4fdd\u5c40" },
        { "12580", "\u4e2d\u56fd\u79fb\u52a8" },
        { "12388", "\u7eaa\u68c0\u76d1\u5bdf" },
        { "12395", "\u6c34\u4e0a\u6551\u63f4" },
        { "95501", "\u6df1\u5733\u53d1\u5c55\u94f6\u884c" },
        { "95508", "\u5e7f\u4e1c\u53d1\u5c55\u94f6\u884c" },
        { "95528", "\u6d66\u4e1c\u53d1\u5c55\u94f6\u884c" },
        { "95533", "\u4e2d\u56fd\u5efa\u8bbe\u94f6\u884c" },
        { "95555", "\u62db\u5546\u94f6\u884c" },
        { "95558", "\u4e2d\u4fe1\u5b9e\u4e1a\u94f6\u884c" },
        { "95559", "\u4e2d\u56fd\u4ea4\u901a\u94f6\u884c" },
        { "95561", "\u5174\u4e1a\u94f6\u884c" },
        { "95566", "\u4e2d\u56fd\u94f6\u884c" },
        { "95568", "\u4e2d\u56fd\u6c11\u751f\u94f6\u884c" },
        { "95577", "\u534e\u590f\u94f6\u884c" },
        { "95580", "\u4e2d\u56fd\u90ae\u653f\u50a8\u84c4\u94f6\u884c" },
        { "95588", "\u4e2d\u56fd\u5de5\u5546\u94f6\u884c" },
        { "95595", "\u4e2d\u56fd\u5149\u5927\u94f6\u884c" },
        { "95599", "\u4e2d\u56fd\u519c\u4e1a\u94f6\u884c" },
        { "100861", "\u4e2d\u56fd\u79fb\u52a8" },
        { "118114", "\u7535\u4fe1\u53f7\u7801\u767e\u4e8b\u901a" },
    };


    /**
     * Only the application context is kept, so the singleton does not hold on to the caller's
     * context.
     */
    private SpecialServiceNumberList(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        initData();
    }

    private void initData() {
        for (int i = 0; i < mSpecialServiceNumberArray.length; i++) {
            String[] countryNumber = mSpecialServiceNumberArray[i];
            mSpecialServiceNumberMap.put(countryNumber[0], countryNumber[1]);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore the
     * context argument.
     */
    public synchronized static SpecialServiceNumberList getInstance(Context context) {
        if (sSpecialServiceNumberList == null) {
            sSpecialServiceNumberList = new SpecialServiceNumberList(context);
        }
        return sSpecialServiceNumberList;
    }

    /**
     * Returns null for empty input, for inputs outside 3 to 6 characters, and for numbers of the
     * right length that are not in the table, e.g. "12345".
     */
    public String getName(String number) {
        String result = null;
        String name = null;
        if (!TextUtils.isEmpty(number)) {
            if (isSpecialServiceNumber(number)) {
                String areaCode = number;
                name = mSpecialServiceNumberMap.get(areaCode);
                if (!TextUtils.isEmpty(name)) {
                    // The comma format is the one PhoneLocation splits into exactly two parts.
                    result = areaCode + "," + name;
                }
            }
        }
        return result;
    }

    /**
     * A length test only: any 3 to 6 character string passes, whether or not it is in the table.
     */
    public static boolean isSpecialServiceNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return phone.length() >= SPECIAL_NUMBER_MIN_LENGTH
                && phone.length() <= SPECIAL_NUMBER_MAX_LENGTH;
    }
}
