/*
 * Normalizes phone numbers with libphonenumber, reading numbers without a country code as Chinese.
 * mobileNumToE164Format yields an E.164 string or null, strArray2MobileList applies it to a whole
 * array, and e164MobileNumProcessForSMS turns an E.164 string back into a dialable form.
 */
package com.caltetor.yb.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;

public class MobileUtils {

    public static final String CHINA_I18N_REGION_SIGN = "CN";
    public static final String CHINA_I18N_REGION_CODE = "86";
    public static final String I18N_PREFIX_PLUS_SIGN = "+";
    public static final String CHINA_I18N_REGION_CODE_WITH_PLUS = I18N_PREFIX_PLUS_SIGN + CHINA_I18N_REGION_CODE;
    public static final String I18N_PREFIX_DOUBLE_ZERO = "00";

    public static String mobileNumToE164Format(String numberStr) {
        String formattedFullNumber = null;
        // A one-character string is not parsed and yields null, as do invalid and non-mobile
        // numbers.
        if (numberStr.length() != 1) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // Numbers without a leading "+" are read in the CN region, e.g. "13800138000"
                // becomes "+8613800138000".
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(numberStr, CHINA_I18N_REGION_SIGN);
                if (phoneUtil.isValidNumber(numberProto)) {
                    PhoneNumberUtil.PhoneNumberType numType = phoneUtil.getNumberType(numberProto);
                    // UNKNOWN is accepted too, so a valid number whose type the library cannot
                    // tell is still formatted.
                    if (PhoneNumberUtil.PhoneNumberType.MOBILE.equals(numType) ||
                            PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE.equals(numType) ||
                            PhoneNumberUtil.PhoneNumberType.UNKNOWN.equals(numType)) {
                        formattedFullNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
                    }
                }
            } catch (NumberParseException e) {
                // A parse failure is only logged; the method then returns null.
                System.err.println("NumberParseException was thrown: " + e.toString());
                System.out.println("*****不能转换成正确的手机格式:" + numberStr + "******");
            }
        }

        return formattedFullNumber;
    }

    public static String e164MobileNumProcessForSMS(String e164FormatNum) {
        int i = CHINA_I18N_REGION_CODE_WITH_PLUS.length();
        // Chinese numbers lose "+86", e.g. "+8613800138000" gives "13800138000"; others get "00"
        // for "+", e.g. "+14155550100" gives "0014155550100". Input shorter than three characters
        // makes substring throw.
        if (CHINA_I18N_REGION_CODE_WITH_PLUS.equals(e164FormatNum.substring(0, i)))
            return e164FormatNum.substring(i);
        return e164FormatNum.replace(I18N_PREFIX_PLUS_SIGN, I18N_PREFIX_DOUBLE_ZERO);
    }

    public static List<String> strArray2MobileList(String[] strArr) {

        List<String> result = new ArrayList<String>();
        for (String str : strArr) {
            String resultStr = MobileUtils.mobileNumToE164Format(str);
            // Unparseable entries are dropped and repeats keep only their first position; an
            // element of null would throw in length().
            if (resultStr != null && !result.contains(resultStr))
                result.add(resultStr);
        }

        return result;
    }
}
