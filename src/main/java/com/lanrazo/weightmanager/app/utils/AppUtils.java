/*
 * Static helpers that read device and package info, write a Calendar as text in two fixed layouts
 * and read one of them back, and turn text into numbers without throwing.
 * parseCalendarToDatabaseDateString and parseDatabaseDateStringToCalendar share the "yyyy-MM-dd
 * HH:mm:ss" layout, so text written by the first can be read by the second. Both number parsers
 * return 0 for null, empty or unparsable input, because the catch also takes the
 * NullPointerException from a null string.
 */
package com.lanrazo.weightmanager.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppUtils {

    public static String getDeviceUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Returns the versionName of this app's own package, or null if the lookup throws, since
     * version starts as null and the catch only prints the trace.
     */
    public static String getAppVersion(Context context) {
        String version = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Every field is zero-padded into "HH:mm:ss dd/MM/yyyy", so 14:05:09 on 3 April 2024 gives
     * "14:05:09 03/04/2024". Calendar.MONTH counts from 0, hence month + 1. A null calendar gives
     * "".
     */
    public static String parseCalendarToAppDateString(Calendar mCalendar) {

        if (mCalendar != null) {
            int year = mCalendar.get(Calendar.YEAR);
            int month = mCalendar.get(Calendar.MONTH);
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);

            int hh = mCalendar.get(Calendar.HOUR_OF_DAY);
            int mm = mCalendar.get(Calendar.MINUTE);
            int ss = mCalendar.get(Calendar.SECOND);

            return String.format(Locale.ENGLISH, "%02d", hh) + ":" + String.format(Locale.ENGLISH, "%02d", mm) + ":"
                    + String.format(Locale.ENGLISH, "%02d", ss) + " " + String.format(Locale.ENGLISH, "%02d", day) + "/"
                    + String.format(Locale.ENGLISH, "%02d", month + 1) + "/"
                    + String.format(Locale.ENGLISH, "%04d", year);
        }
        return "";
    }

    /**
     * Gives the same fields ordered largest first, e.g. "2024-04-03 14:05:09", and "" for null.
     */
    public static String parseCalendarToDatabaseDateString(Calendar mCalendar) {
        if (mCalendar != null) {
            int year = mCalendar.get(Calendar.YEAR);
            int month = mCalendar.get(Calendar.MONTH);
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);

            int hh = mCalendar.get(Calendar.HOUR_OF_DAY);
            int mm = mCalendar.get(Calendar.MINUTE);
            int ss = mCalendar.get(Calendar.SECOND);
            return String.format(Locale.ENGLISH, "%04d", year) + "-"
                    + String.format(Locale.ENGLISH, "%02d", month + 1) + "-"
                    + String.format(Locale.ENGLISH, "%02d", day) + " " + String.format(Locale.ENGLISH, "%02d", hh)
                    + ":" + String.format(Locale.ENGLISH, "%02d", mm) + ":"
                    + String.format(Locale.ENGLISH, "%02d", ss);
        }
        return "";
    }

    /**
     * A text that does not split into two parts, or into three date and three time fields, leaves
     * the Calendar as created, holding the current time. Non-numeric fields throw
     * NumberFormatException, and a null string throws before any check.
     */
    public static Calendar parseDatabaseDateStringToCalendar(String mDate) {

        Calendar mCalendar = Calendar.getInstance();
        // Expected format: "yyyy-MM-dd HH:mm:ss"
        String[] dateAndTime = mDate.split(" ");

        if (dateAndTime.length == 2) {
            String[] date = dateAndTime[0].split("-");
            String[] time = dateAndTime[1].split(":");

            if (date.length == 3 && time.length == 3) {
                mCalendar.set(Calendar.YEAR, Integer.parseInt(date[0]));
                // The stored month is zero-based, so "04" becomes 3, which is April.
                mCalendar.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
                mCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));

                mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                mCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                mCalendar.set(Calendar.SECOND, Integer.parseInt(time[2]));
            }
        }
        return mCalendar;
    }

    public static double getDoubleFromString(String data){

        double result = 0;
        try {
            if(data.isEmpty())
                return 0;
                // An English NumberFormat treats '.' as the decimal point and ',' as grouping, so
                // "1,234.5" gives 1234.5. Parsing stops at the first character it can't read, so
                // "12abc" gives 12, and only text with no leading number reaches the catch.
                result = NumberFormat.getInstance(Locale.ENGLISH).parse(data).doubleValue();
        }catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return result;
    }

    public static int getIntFromString(String data){

        int result = 0;
        try {
            if(data.isEmpty())
                return 0;
            // Integer.parseInt needs the whole text to be digits, so "1,000" or "12.5" fall into
            // the catch and give 0.
            result = Integer.parseInt(data);
        }catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return result;
    }
}
