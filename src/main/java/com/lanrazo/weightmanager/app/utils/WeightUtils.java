/*
 * Builds "low - high UNIT" text from a gross weight and two margins: low is weight minus
 * marginNegative, high is weight plus marginPositive. Unit codes 1, 2 and 3 choose KG, GR and LB,
 * and any other code returns "". getWeightRangeFromGrams converts from grams before formatting,
 * while getWeightRange formats the numbers as they are given.
 */
package com.lanrazo.weightmanager.app.utils;

import java.text.DecimalFormat;

public class WeightUtils {


    /**
     * Three decimals with grouping, so 1234.5 prints as "1,234.500". integerFormat rounds to a
     * whole number. Neither format is given a locale, so separators follow the device's default
     * locale.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#,##0.000");
    private static final DecimalFormat integerFormat = new DecimalFormat("#,###");


    // Unit ids: 1 = KG, 2 = GR, 3 = LB; weights are given in grams
    public static String getWeightRangeFromGrams(int unit, double weightGross, double marginPositive,
                                                 double marginNegative) {

        String value1 = "";

        switch (unit) {
            case 1:
                // With 25000 g and margins of 500 and 300, this gives "24.700 - 25.500 KG".
                value1 = decimalFormat.format((weightGross - marginNegative) / 1000.0) + " - " + decimalFormat.format(
                        (weightGross + marginPositive) / 1000.0)+" KG";
                break;
            case 2:
                value1 = integerFormat.format(weightGross - marginNegative) + " - " + integerFormat.format(
                        weightGross + marginPositive)+" GR";
                break;
            case 3:
                // 453.592 is grams per pound, so 45359.2 g with zero margins gives "100.000 -
                // 100.000 LB".
                value1 = decimalFormat.format((weightGross - marginNegative) / 453.592) + " - " + decimalFormat.format(
                        (weightGross + marginPositive) / 453.592)+" LB";
                break;
        }

        return value1;
    }


    // Unit ids: 1 = KG, 2 = GR, 3 = LB; weights are already in the given unit
    public static String getWeightRange(int unit, double weightGross, double marginPositive,
                                        double marginNegative) {

        String value1 = "";

        // Only the unit label changes here: unit 1 with 25.0, 0.5 and 0.3 gives "24.700 - 25.500
        // KG".
        switch (unit) {
            case 1:
                value1 = decimalFormat.format(weightGross - marginNegative) + " - " + decimalFormat.format(
                        weightGross + marginPositive)+" KG";
                break;
            case 2:
                value1 = integerFormat.format(weightGross - marginNegative) + " - " + integerFormat.format(
                        weightGross + marginPositive)+" GR";
                break;
            case 3:
                value1 = decimalFormat.format(weightGross - marginNegative) + " - " + decimalFormat.format(
                        weightGross + marginPositive)+" LB";
                break;
        }

        return value1;
    }


}
