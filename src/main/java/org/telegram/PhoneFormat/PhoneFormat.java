package org.telegram.PhoneFormat;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Phone number knowledge of the messenger: which countries a number's calling code belongs to,
 * from libphonenumber's metadata.
 */
public class PhoneFormat {

    /** A calling code and the countries (lower-case ISO codes) that share it. */
    public static class CallingCodeInfo {
        public String callingCode = "";
        public ArrayList<String> countries = new ArrayList<>();
    }

    private static volatile PhoneFormat instance;

    public static PhoneFormat getInstance() {
        PhoneFormat local = instance;
        if (local == null) {
            synchronized (PhoneFormat.class) {
                local = instance;
                if (local == null) {
                    instance = local = new PhoneFormat();
                }
            }
        }
        return local;
    }

    /**
     * The calling code the digits start with (calling codes are prefix-free, one to three digits),
     * or null when they start with none.
     */
    public CallingCodeInfo findCallingCodeInfo(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < number.length() && digits.length() < 3; i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        for (int len = 1; len <= digits.length(); len++) {
            int code = Integer.parseInt(digits.substring(0, len));
            List<String> regions = util.getRegionCodesForCountryCode(code);
            if (!regions.isEmpty()) {
                CallingCodeInfo info = new CallingCodeInfo();
                info.callingCode = digits.substring(0, len);
                for (String region : regions) {
                    info.countries.add(region.toLowerCase(Locale.US));
                }
                return info;
            }
        }
        return null;
    }

    /**
     * A number written as dialled abroad ("+1 555-123-4567"); digits without a leading "+" are read
     * as international too. What can't be read as a number comes back unchanged.
     */
    public String format(String orig) {
        if (orig == null || orig.isEmpty()) {
            return orig;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String number = orig.startsWith("+") ? orig : "+" + orig;
        try {
            return util.format(util.parse(number, null), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            return orig;
        }
    }
}
