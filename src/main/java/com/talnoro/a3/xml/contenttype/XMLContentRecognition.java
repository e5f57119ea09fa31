/*
 * Scores text 1 if it looks like XML and 0 otherwise. An XML declaration wins at once and HTML
 * openings are rejected; otherwise the trimmed text must start with a tag and end with a
 * self-closing or closing tag.
 */
package com.talnoro.a3.xml.contenttype;

import com.talnoro.a3.a3utils.contentrecognition.api.AbstractStringContentRecogniser;

import java.util.regex.Pattern;

public class XMLContentRecognition extends AbstractStringContentRecogniser {

    public static final String TYPE_ID = "xml.content.recognition";
    /**
     * With DOTALL the closing tag may follow newlines, so "<a>\n1\n</a>" matches but "<a>text"
     * does not.
     */
    private static final Pattern END_ELEMENT = Pattern.compile(".*</.+>\\z", Pattern.DOTALL);

    public XMLContentRecognition() {
    }

    @Override
    public String getID() {
        return TYPE_ID;
    }

    @Override
    public int getConfidence(String contents) {
        return getXmlConfidence(contents);
    }

    public static int getXmlConfidence(String contents) {

        String matchingContent = contents.trim();

        if (matchingContent.startsWith("<?xml")) {
            return 1;
        }
        if (startsWith(matchingContent, "<!doctype html")) {
            return 0;
        }
        if (startsWith(matchingContent, "<html>")) {
            return 0;
        }

        if (matchingContent.startsWith("<") &&
            (matchingContent.endsWith("/>") || END_ELEMENT.matcher(matchingContent).matches())) {

            return 1;
        }

        return 0;
    }

    private static boolean startsWith(final String content, final String token) {
        // Compares only the first token-length characters, lower-cased, so "<!DOCTYPE HTML>" and
        // "<HTML>" are both caught, while text shorter than the token cannot match.
        return content.substring(0, Math.min(content.length(), token.length())).toLowerCase().startsWith(token);
    }

}
