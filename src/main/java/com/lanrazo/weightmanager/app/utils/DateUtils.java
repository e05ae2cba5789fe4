/*
 * Converts date text between display layouts (day first, 12-hour clock) and database layouts (year
 * first, 24-hour clock). The pair of methods with a time reads database text as UTC and display
 * text as device-local time, so each shifts by the zone offset in its own direction. The methods
 * without a time do no zone work. A parse failure prints the trace and returns null, except in
 * DateFormatLocalNoTime, which only splits strings and returns "".
 */
package com.lanrazo.weightmanager.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static String DateFormatLocalNoTime(String inputDate) {
        // This method needs to parse "24/04/2024" to "2024-04-24"
        if (inputDate != null) {
            // Nothing checks ranges or digits, so any text with exactly two '/' separators is
            // reordered; null or any other shape gives "".
            String[] dateParts = inputDate.split("/");
            if (dateParts.length == 3) {
                // Rearranging to Year-Month-Day
                return dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];
            }
        }
        return "";
    }

    public static String DateParseDataBaseWithTime(String inputDate){
        // DATETIME GET FULL FROM DATABASE
        try {

            // Input: 2022-05-16 00:00:00 (UTC)
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Replacing 'T' also accepts ISO-style "2022-05-16T00:00:00". parse(String) need not
            // use the whole text, so trailing parts such as fractional seconds are ignored.
            Date date = formatter.parse(inputDate.replace("T", " "));

            // No zone is set here, so the output is in the device zone: 2022-05-16 00:00 UTC on a
            // UTC-5 device gives "15/05/2022 07:00 PM".
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH);
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String DateParseDataBaseNoTime(String inputDate){

        try {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
           Date date = formatter.parse(inputDate);

            // The output year has two digits: "2024-04-24" becomes "24/04/24".
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String DateFormatLocalWithTime(String inputDate) {
        // Parses "24/04/24 02:10 PM" into "yyyy-MM-dd HH:mm:ss" in UTC
        try {

            // The text is read in the device zone, and a two-digit "yy" year is placed in the
            // window around the current date, so "24" becomes 2024.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy hh:mm a", Locale.ENGLISH);
            Date date = formatter.parse(inputDate);

            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // On a UTC-5 device, "24/04/24 02:10 PM" becomes "2024-04-24 19:10:00".
            outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String LocalFormatNoTime(Date datetime){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        return sdf.format(datetime);
    }

    public static String LocalFormatWithTime(Date datetime){
        // "hh" with "a" gives a 12-hour clock, so 14:10 prints as "02:10 PM", the same layout
        // DateParseDataBaseWithTime produces.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH);
        return sdf.format(datetime);
    }
}
