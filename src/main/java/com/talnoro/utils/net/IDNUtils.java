package com.talnoro.utils.net;

import java.net.IDN;

/**
 * Converts internationalised host names between their Unicode form, which users see, and the
 * ASCII (punycode) form, which goes on the wire and into stored settings.
 */
public final class IDNUtils {

    private IDNUtils() {
    }

    /**
     * @param host a host name, may be null
     * @return the ASCII form of the host; the host itself when it is null, empty or cannot be
     *         converted
     */
    public static String encodeHost(String host) {
        if (host == null || host.length() == 0) {
            return host;
        }
        try {
            return IDN.toASCII(host, IDN.ALLOW_UNASSIGNED);
        } catch (IllegalArgumentException e) {
            return host;
        }
    }

    /**
     * @param host a host name, may be null
     * @return the Unicode form of the host; the host itself when it is null, empty or cannot be
     *         converted
     */
    public static String decodeHost(String host) {
        if (host == null || host.length() == 0) {
            return host;
        }
        try {
            return IDN.toUnicode(host, IDN.ALLOW_UNASSIGNED);
        } catch (IllegalArgumentException e) {
            return host;
        }
    }

    /**
     * Converts the host of a URL to its ASCII form, leaving the rest as it is. The host is the text
     * after "//" (and after any "user@") up to the next ':', '/', '?' or '#'; a text without "//"
     * is returned unchanged.
     */
    public static String encodeHostWithinURI(String uri) {
        return replaceHost(uri, true);
    }

    /**
     * Converts the host of a URL to its Unicode form, leaving the rest as it is.
     *
     * @see #encodeHostWithinURI(String)
     */
    public static String decodeHostWithinURI(String uri) {
        return replaceHost(uri, false);
    }

    private static String replaceHost(String uri, boolean encode) {
        if (uri == null) {
            return null;
        }
        int authority = uri.indexOf("//"); //$NON-NLS-1$
        if (authority < 0) {
            return uri;
        }
        int start = authority + 2;
        int end = start;
        while (end < uri.length() && "/?#".indexOf(uri.charAt(end)) < 0) { //$NON-NLS-1$
            end++;
        }
        int at = uri.lastIndexOf('@', end - 1);
        if (at >= start) {
            start = at + 1;
        }
        if (start < uri.length() && uri.charAt(start) == '[') {
            return uri; // an IPv6 literal has no international form
        }
        int colon = uri.indexOf(':', start);
        if (colon >= 0 && colon < end) {
            end = colon;
        }
        String host = uri.substring(start, end);
        String converted = encode ? encodeHost(host) : decodeHost(host);
        return uri.substring(0, start) + converted + uri.substring(end);
    }
}
