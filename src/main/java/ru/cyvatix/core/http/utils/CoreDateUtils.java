package ru.cyvatix.core.http.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CoreDateUtils {

    /**
     * Returns null for a null date or one that does not match the format.
     */
    public static Date parseDateString(String date, String format) {
        if (date == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat each call, since an instance is not thread-safe; lenient, so
            // 2027-02-30 rolls to March 2.
            return new SimpleDateFormat(format).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
