package com.talnoro.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * String helpers: blank checks, line access, escaped joins and splits, and reading text resources.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true when the string is null or holds only whitespace
     */
    public static boolean isBlankOrNull(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * @return true when the string is null or holds only whitespace
     */
    public static boolean isBlank(String s) {
        return isBlankOrNull(s);
    }

    /**
     * @return true when the string holds something other than whitespace
     */
    public static boolean isNotBlank(String s) {
        return !isBlankOrNull(s);
    }

    /**
     * @return true when the string is null or has no characters
     */
    public static boolean isEmptyOrNull(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * @return true when the string is null or has no characters
     */
    public static boolean isEmpty(String s) {
        return isEmptyOrNull(s);
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Replaces every occurrence of search in text; a null text gives null.
     */
    public static String replace(String text, String search, String replacement) {
        if (text == null || isEmptyOrNull(search) || replacement == null) {
            return text;
        }
        return text.replace(search, replacement);
    }

    /**
     * @return the number of times c occurs in s, 0 for null
     */
    public static int count(String s, char c) {
        int count = 0;
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == c) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Wraps the text in double quotes; null is taken as the empty string.
     */
    public static String quoteString(String s) {
        return '"' + (s == null ? "" : s) + '"';
    }

    /**
     * Splits text at "\r\n", "\n" or "\r". Trailing empty lines are dropped; null gives an empty
     * list. The list may be changed by the caller.
     */
    public static List<String> getLines(String text) {
        if (text == null) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(text.split("\r\n|\n|\r", 0)));
    }

    /**
     * @return the line at the given index (from 0), or null when text is null or has fewer lines
     */
    public static String getLine(String text, int index) {
        if (text == null) {
            return null;
        }
        List<String> lines = getLines(text);
        if (index == 0 && lines.isEmpty()) {
            return "";
        }
        return index >= 0 && index < lines.size() ? lines.get(index) : null;
    }

    /**
     * Joins items with the separator, putting the escape character before every separator and
     * escape character inside an item, so that {@link #split(String, char, char)} gives the
     * items back.
     */
    public static String join(Collection<String> items, char separator, char escape) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String item : items) {
            if (!first) {
                sb.append(separator);
            }
            first = false;
            String text = String.valueOf(item);
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == separator || c == escape) {
                    sb.append(escape);
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Splits text joined by {@link #join(Collection, char, char)}: the escape character makes the
     * character after it literal. Null gives null; the empty string gives an empty list.
     */
    public static List<String> split(String text, char separator, char escape) {
        if (text == null) {
            return null;
        }
        List<String> items = new ArrayList<String>();
        if (text.length() == 0) {
            return items;
        }
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == escape && i + 1 < text.length()) {
                current.append(text.charAt(++i));
            } else if (c == separator) {
                items.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        items.add(current.toString());
        return items;
    }

    /**
     * Joins items with the separator, writing each separator inside an item twice.
     */
    public static String joinDoubleEscape(Iterator<String> items, char separator) {
        String single = String.valueOf(separator);
        String doubled = single + single;
        StringBuilder sb = new StringBuilder();
        while (items.hasNext()) {
            sb.append(String.valueOf(items.next()).replace(single, doubled));
            if (items.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * @return the index of the first separator at or after from that is not one of a doubled
     *         pair, or -1
     */
    public static int indexOfSkippingDoubleEscapes(String text, char separator, int from) {
        for (int i = from; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                if (i + 1 < text.length() && text.charAt(i + 1) == separator) {
                    i++;
                } else {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Splits text at single separators; a doubled separator stands for one literal separator in
     * an item. For "a//b/c" and '/' the result is [a/b, c].
     */
    public static List<String> splitDoubleEscaped(String text, char separator) {
        String single = String.valueOf(separator);
        String doubled = single + single;
        List<String> items = new ArrayList<String>();
        int start = 0;
        int index;
        while ((index = indexOfSkippingDoubleEscapes(text, separator, start)) != -1) {
            items.add(text.substring(start, index).replace(doubled, single));
            start = index + 1;
        }
        items.add(text.substring(start).replace(doubled, single));
        return items;
    }

    /**
     * Reads a text file held by a plug-in, at folder/file, in the given encoding.
     *
     * @throws IOException when the file cannot be found or read
     */
    public static String stringFromFile(String pluginId, String folder, String file, String encoding) throws IOException {
        String path = folder + '/' + file;
        URL url = GeneralUtils.getResourceURL(pluginId, path);
        if (url == null) {
            throw new FileNotFoundException(path);
        }
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), encoding);
        }
    }
}
