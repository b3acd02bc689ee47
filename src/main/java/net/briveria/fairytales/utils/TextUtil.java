/*
 * Shortens counts above 9999 to one truncated decimal of 万, so 12345 gives 1.2万.
 */
package net.briveria.fairytales.utils;

public class TextUtil {
    public static String parseNumber(int number) {
        return number <= 9999 ? number + "" : number / 10000 + "." + number % 10000 / 1000 + "万";
    }
}
