/*
 * Small helpers for the log view and for text parsing: wrapping text in an HTML font colour and
 * taking the first integer out of a string.
 */
package com.brilarex.xiyou.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static final Pattern INT = Pattern.compile("\\d+");

    public static String setColorText(String color, String text) {
        return "<font color='" + color + "'>" + text + "</font>";
    }

    /**
     * 字符串中的第一个整数，没有时为 0
     */
    public static int extractInt(String text) {
        Matcher matcher = INT.matcher(text);
        // Only the first run of digits counts, and a minus sign is not part of it: "-12 and 5"
        // gives 12.
        return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
    }
}
