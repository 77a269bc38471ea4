package common.util;

/**
 * String checks and display clean-up.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null, "", whitespace only and the literal "null".
     */
    public static boolean isNull(String s) {
        if (s == null) {
            return true;
        }
        String trimmed = s.trim();
        return trimmed.length() == 0 || "null".equals(trimmed);
    }

    /**
     * Turns full-width punctuation, letters and digits into their half-width forms (and 【】 into
     * []) so lines break evenly; Chinese characters and line breaks stay. Null gives "".
     */
    public static String stringFilter(String s) {
        if (s == null) {
            return "";
        }
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == '\u3000') {
                chars[i] = ' ';
            } else if (c >= '\uFF01' && c <= '\uFF5E') {
                chars[i] = (char) (c - 0xFEE0);
            } else if (c == '\u3010') {
                chars[i] = '[';
            } else if (c == '\u3011') {
                chars[i] = ']';
            }
        }
        return new String(chars);
    }
}
