package app.util;

/**
 * String building helpers: a StringBuilder started with a text, and a text followed by a number
 * (for example the break_reminder column names "clock0".."clock23").
 */
public class StringBuilders {

    public static StringBuilder builderOf(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder toBuilder(String s) {
        return new StringBuilder(s);
    }

    public static String concat(String s, int i) {
        return s + i;
    }
}
