/*
 * Looks up a caller-location string for a phone number, such as "number,name", and hands callers
 * the text after the comma. The synchronized lookup first strips spaces and dashes from the
 * number. It then checks whether the number is an emergency number, drops very short numbers and
 * reuses the previous answer for a repeated number. Otherwise it sends the number to an
 * international list, a fixed-number list, the special-service list or a native library. The three
 * list objects are created lazily and kept in static fields, along with a one-entry cache of the
 * last number and its result.
 */
package mitara.app.contacts.phone;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import mitara.widget.R;

public final class PhoneLocation {
    /**
     * Numbers at least this long, once spaces and dashes are removed, are treated as mobile
     * numbers and sent to the native lookup.
     */
    private static final int MOBILE_NUMBER_MIX_LENGTH = 11;
    private static final int EFFECTIVE_NUM_MIN_LENGTH = 5;
    /**
     * Together with _phone, this is a one-entry cache holding the last normalized number and its
     * result, which may be null.
     */
    private static String _location;
    private static String _phone;
    /**
     * The three lists are built on the first number that needs them and then reused; they are only
     * touched inside the synchronized lookup.
     */
    private static InternationalNumberList mInternationalNumberList = null;
    private static FixedNumberList mFixedNumberInstance = null;
    private static SpecialServiceNumberList mSpecialServiceNumberInstance = null;

    static {
        // Runs when the class is first used; if the library is missing this throws and the class
        // cannot be initialized.
        System.loadLibrary("phoneloc-jni");
    }

    /**
     * Example: "138-0000 0000" becomes "13800000000" (11 digits, starting with 1). It is not an
     * emergency number and not cached, has no "+", and is too long to be special. If
     * FixedNumberList does not claim it, it goes to the native lookup.
     */
    private static synchronized String getLocationFromNumber(Context context, String phone) {
        if (phone != null) {
            phone = phone.replace(" ", "").replace("-", "");
        }
        String result = null;
        if (!TextUtils.isEmpty(phone)) {
            // Emergency results are built here and are neither cached nor written to _phone.
            if (isLocalEmergencyNumber(context, phone)) {
                result = phone + "," + context.getString(R.string.emergency_call_dialog_number_for_display);
            } else if (phone.charAt(0) != '1' && phone.length() < EFFECTIVE_NUM_MIN_LENGTH
                    && !SpecialServiceNumberList.isSpecialServiceNumber(phone)) {
                // Only reached for numbers of one or two characters not starting with 1, e.g.
                // "95". "2345" is shorter than five but counts as special (3 to 6 characters), so
                // it goes on.
                result = null;
            } else if (phone.equals(_phone)) {
                // Reuse the result of the last looked-up number
                result = _location;
            } else {
                // _phone is set before the lookup, so a null result is cached too and a repeat of
                // the same number returns null without searching again.
                _phone = phone;
                // Numbers with "+86" skip the international list and go through the same checks as
                // numbers without a prefix.
                if (phone.startsWith("+") && !phone.startsWith("+86")) {
                    if (mInternationalNumberList == null) {
                        mInternationalNumberList = InternationalNumberList.getInstance(context);
                    }
                    _location = mInternationalNumberList.getName(phone);
                } else if (FixedNumberList.isFixedNumber(phone)) {
                    if (mFixedNumberInstance == null) {
                        mFixedNumberInstance = FixedNumberList.getInstance(context);
                    }
                    _location = mFixedNumberInstance.getName(phone);
                } else if (SpecialServiceNumberList.isSpecialServiceNumber(phone) ) {
                    if (mSpecialServiceNumberInstance == null) {
                        mSpecialServiceNumberInstance = SpecialServiceNumberList.getInstance(context);
                    }
                    _location = mSpecialServiceNumberInstance.getName(phone);
                } else if (isMobileNumber(phone)) {
                    _location = getPhoneLocationJni(phone);
                } else {
                    _location = null;
                }
                result = _location;
            }
        }
        return result;
    }

    private static boolean isLocalEmergencyNumber(Context context, String phone) {
        boolean ret = false;
        try {
            Class<?> clazz = Class.forName(PhoneNumberUtils.class.getName());
            try {
                Method method;
                // The parameter order of isLocalEmergencyNumber differs from API 20 on
                if (Build.VERSION.SDK_INT >= 20) {
                    method = clazz.getMethod("isLocalEmergencyNumber", Context.class, String.class);
                } else {
                    method = clazz.getMethod("isLocalEmergencyNumber", String.class, Context.class);
                }
                try {
                    if (Build.VERSION.SDK_INT >= 20) {
                        // isLocalEmergencyNumber is static, so the first argument to invoke is
                        // ignored.
                        ret = ((Boolean) method.invoke(clazz, context, phone)).booleanValue();
                    } else {
                        ret = ((Boolean) method.invoke(clazz, phone, context)).booleanValue();
                    }
                } catch (IllegalAccessException ie) {
                    ie.printStackTrace();
                } catch (IllegalArgumentException ae) {
                    ae.printStackTrace();
                } catch (InvocationTargetException ite) {
                    ite.printStackTrace();
                }
            } catch (NoSuchMethodException ne) {
                ne.printStackTrace();
            }
        } catch (ClassNotFoundException ce) {
            ce.printStackTrace();
        }

        // Any reflection or invocation failure is printed and leaves the answer false, so the
        // number then goes through the normal lookup.
        return ret;
    }

    /**
     * Returns element position of the result split on commas, but only when there are exactly two
     * parts. For "110,name" position 1 gives "name"; a null result or a name containing a comma
     * gives null.
     */
    private static String _getPosFromNumber(Context context, String phoneNumber, int position) {
        String num = getLocationFromNumber(context, phoneNumber);
        String[] result;
        if (num != null) {
            result = num.split(",");
        } else {
            result = new String[0];
        }
        return result.length == 2 ? result[position] : null;
    }

    public static String getCityNameByNumber(Context context, String number) {
        // Position 1 is the text after the comma.
        String info = _getPosFromNumber(context, number, 1);
        // Null or empty results become "", so callers never receive null.
        if (TextUtils.isEmpty(info)) {
            return "";
        }
        return info;
    }

    /**
     * Only the length is checked, not the digits or the prefix.
     */
    private static boolean isMobileNumber(String mobileNumber) {
        if (TextUtils.isEmpty(mobileNumber)) {
            return false;
        }
        return mobileNumber.length() >= MOBILE_NUMBER_MIX_LENGTH;
    }

    /**
     * Implemented in the phoneloc-jni library loaded above.
     */
    static native String getPhoneLocationJni(String str);
}
