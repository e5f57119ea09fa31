/*
 * Draws plain XML text with its markup coloured: tag names, attribute values and comments.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.xmleditor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

/**
 * Only drawUnselectedText is overridden, so selected text is still drawn by PlainView without the
 * markup colours.
 */
public class XmlView extends PlainView {
	/**
	 * Matches a tag's opening "<" or "</" with its name, and the closing ">" or "/>", but not
	 * attribute names. In <a x="1"/> it matches "<a" and "/>".
	 */
	private static final Pattern TAG = Pattern.compile("</?[\\w:.-]+|/?>"); //$NON-NLS-1$
	/**
	 * Quoted text is coloured wherever it appears, inside a tag or not.
	 */
	private static final Pattern ATTRIBUTE_VALUE = Pattern.compile("\"[^\"]*\"|'[^']*'"); //$NON-NLS-1$
	/**
	 * Each call sees only the range p0 to p1, and "." does not match a line break, so a comment
	 * spanning lines is not coloured. The reluctant ".*?" keeps two comments on one line as
	 * separate matches.
	 */
	private static final Pattern COMMENT = Pattern.compile("<!--.*?-->"); //$NON-NLS-1$

	private static final Color TAG_COLOR = new Color(63, 127, 127);
	private static final Color VALUE_COLOR = new Color(42, 0, 255);
	private static final Color COMMENT_COLOR = new Color(63, 95, 191);

	public XmlView(Element element) {
		super(element);
		// The tab size is set on the shared document, and drawTabbedText uses it when expanding
		// tabs.
		getDocument().putProperty(javax.swing.text.PlainDocument.tabSizeAttribute, Integer.valueOf(4));
	}

	@Override
	protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1) throws BadLocationException {
		String text = getDocument().getText(p0, p1 - p0);
		// A null entry means the character is drawn in the container's foreground colour.
		Color[] colors = new Color[text.length()];
		// Later marks overwrite earlier ones, so the order matters. In <a x="b"> the parts "<a"
		// and ">" get the tag colour and "b" in its quotes gets the value colour. Text inside a
		// comment ends up in the comment colour.
		mark(colors, TAG.matcher(text), TAG_COLOR);
		mark(colors, ATTRIBUTE_VALUE.matcher(text), VALUE_COLOR);
		mark(colors, COMMENT.matcher(text), COMMENT_COLOR);
		Segment segment = getLineBuffer();
		int start = 0;
		// Each run of characters of one colour is drawn in one go.
		while (start < text.length()) {
			int end = start + 1;
			while (end < text.length() && colors[end] == colors[start]) {
				end++;
			}
			g.setColor(colors[start] == null ? getContainer().getForeground() : colors[start]);
			// The run is read into the line buffer at its document offset p0 + start, so
			// drawTabbedText places its tabs correctly.
			getDocument().getText(p0 + start, end - start, segment);
			x = Utilities.drawTabbedText(segment, x, y, g, this, p0 + start);
			start = end;
		}
		// The x after the last run, where PlainView goes on drawing.
		return x;
	}

	private static void mark(Color[] colors, Matcher matcher, Color color) {
		while (matcher.find()) {
			for (int i = matcher.start(); i < matcher.end(); i++) {
				colors[i] = color;
			}
		}
	}
}
