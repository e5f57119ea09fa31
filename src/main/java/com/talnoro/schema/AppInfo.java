/*
 * Immutable pair of source and content text from an application-info annotation entry. It renders
 * as HTML or plain text, leaving out empty parts, and it saves to and restores from Config.
 * Content is XML-escaped when saved and unescaped when restored.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.xml.XMLUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Representation of an Application Info.
 */
public final class AppInfo {

  /**
   * Element name written by saveState and used by Annotation to find appinfo children.
   */
  static final String APPINFO = "appinfo"; //$NON-NLS-1$

  static final String SOURCE = "source"; //$NON-NLS-1$
  
  private static final String CONTENT = "content"; //$NON-NLS-1$

  /**
   * Never null; the constructor stores an empty string instead of null.
   */
  private final String m_content;
  private final String m_source;

  /**
   * Creates new instance of <code>AppInfo</code> with given content and source.
   * A <code>null</code> content or source is stored as an empty string.
   * 
   * @param source
   *          source of this appinfo to set.
   * @param content
   *          content of this appinfo to set.
   */
  public AppInfo(String source, String content) {
    // Mapping null to empty means the two-argument constructor sees no difference between a
    // missing value and an empty one, so equals treats them alike.
    m_source = (source == null) ? "" : source; //$NON-NLS-1$
    m_content = (content == null) ? "" : content; //$NON-NLS-1$
  }

  /**
   * Gets the content of this <code>AppInfo</code>.
   * 
   * @return content of this <code>AppInfo</code>.
   */
  public String getContent() {
    return m_content;
  }

  /**
   * Gets the source of this <code>AppInfo</code>.
   * 
   * @return source of this <code>AppInfo</code>.
   */
  public String getSource() {
    return m_source;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((m_content == null) ? 0 : m_content.hashCode());
    result = prime * result + ((m_source == null) ? 0 : m_source.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof AppInfo)) {
      return false;
    }
    AppInfo other = (AppInfo) obj;
    if (m_content == null) {
      if (other.m_content != null) {
        return false;
      }
    } else if (!m_content.equals(other.m_content)) {
      return false;
    }
    if (m_source == null) {
      if (other.m_source != null) {
        return false;
      }
    } else if (!m_source.equals(other.m_source)) {
      return false;
    }
    return true;
  }

  /**
   * Returns the HTML representation of this <code>AppInfo</code>.
   * 
   * @return HTML <code>String</code> representation of this <code>AppInfo</code>.
   */
  String toHTMLString() {
    StringBuffer buff = new StringBuffer();
    buff.append("<b>AppInfo</b><br>"); //$NON-NLS-1$
    // An empty source or empty content is left out, so an empty AppInfo renders as just the
    // heading.
    if ((getSource() != null) && (getSource().length() != 0)) {
      buff.append("<i>source</i> = \"" + XMLUtils.escapeXML(getSource(), false) + "\"<br>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    if ((getContent() != null) && (getContent().length() != 0)) {
      // Content is word-wrapped at 90 columns before escaping, so the line breaks added by
      // wrapping are kept inside the pre block.
      buff.append("<pre>" + XMLUtils.escapeXML(GeneralUtils.wordwrapText(getContent(), 90), false) + "</pre>"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    return buff.toString();
  }

  /**
   * Returns the String representation of this <code>AppInfo</code>.
   * 
   * @return <code>String</code> representation of this <code>AppInfo</code>.
   */
  @Override
  public String toString() {
    StringBuffer buff = new StringBuffer();
    buff.append("AppInfo"); //$NON-NLS-1$
    if ((getSource() != null) && (getSource().length() != 0)) {
      buff.append("source = \"" + getSource() + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    if ((getContent() != null) && (getContent().length() != 0)) {
      buff.append(XMLUtils.escapeXML(GeneralUtils.wordwrapText(getContent(), 90), false));
    }

    return buff.toString();
  }

  /**
   * Blank values are not written, so whitespace-only source or content does not survive a save and
   * restore unchanged.
   */
  void saveState(Config config) {
    config.setName(APPINFO);
    if (StringUtils.isNotBlank(getSource())) {
      config.set(SOURCE, getSource());
    }
    if (StringUtils.isNotBlank(getContent())) {
      // Escaped here and unescaped in restoreState; the source is neither escaped nor unescaped.
      config.set(CONTENT, XMLUtils.escapeXML(getContent(), false));
    }
  }

  static AppInfo restoreState(Config config) {
    String source = config.getString(SOURCE);
    String content = config.getString(CONTENT);
    // Unescaping is skipped when the key is missing, and the constructor then stores an empty
    // string.
    if (content != null) {
      content = XMLUtils.unescapeXML(content);
    }

    return new AppInfo(source, content);
  }
}
