package com.talnoro.schema;

import com.talnoro.config.Config;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.xml.XMLUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Represents the documentation information that can be placed within a schema.
 * The XML schema 1.0 specification says that a documentation element can
 * contain a source attribute which contains a URI (to somewhere else where
 * additional information can be found), an attribute specifying the language of
 * the content, a set of any well-formed XML (though not rigorously defined in
 * any practical way in this class) or textual character data.
 *
 */
public final class Documentation
{
	static final String DOCUMENTATION = "documentation";
	static final String SOURCE = "source";
	static final String CONTENT = "content";
	static final String LANG = "lang";

	private final String m_content;
	private final String m_source;
	private final String m_language;

	/**
	 * A constructor to initialise the bean. Null values are stored as empty
	 * strings.
	 *
	 * @param source
	 *            the source attribute
	 * @param lang
	 *            the language of the content
	 * @param content
	 *            the content
	 */
	public Documentation(String source, String lang, String content)
	{
		// Nulls are turned into empty strings, so the fields are never null and the null branches
		// in hashCode and equals are never taken.
		m_source = (source == null) ? "" : source;
		m_language = (lang == null) ? "" : lang;
		m_content = (content == null) ? "" : content;
	}

	/**
	 * The (unstructured) content of the documentation.
	 *
	 * @return The (unstructured) content of the documentation.
	 */
	public String getContent()
	{
		return m_content;
	}

	/**
	 * The source attribute that is intended to store information from another
	 * source or another document.
	 *
	 * @return the source attribute.
	 */
	public String getSource()
	{
		return m_source;
	}

	/**
	 * The language of the content of the documentation element.
	 *
	 * @return The language of the content of the documentation element.
	 */
	public String getLanguage()
	{
		return m_language;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_content == null) ? 0 : m_content.hashCode());
		result = prime * result + ((m_language == null) ? 0 : m_language.hashCode());
		result = prime * result + ((m_source == null) ? 0 : m_source.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Documentation))
			return false;
		final Documentation other = (Documentation) obj;
		if (m_content == null)
		{
			if (other.m_content != null)
				return false;
		}
		else if (!m_content.equals(other.m_content))
			return false;
		if (m_language == null)
		{
			if (other.m_language != null)
				return false;
		}
		else if (!m_language.equals(other.m_language))
			return false;
		if (m_source == null)
		{
			if (other.m_source != null)
				return false;
		}
		else if (!m_source.equals(other.m_source))
			return false;
		return true;
	}

	String toHTMLString() {
		StringBuffer buff = new StringBuffer();
		buff.append("<b>Documentation</b><br>");
		// The source is not followed by a line break, so a language that comes next starts on the
		// same line.
		if ((this.getSource() != null)&&(this.getSource().length() != 0)){
			buff.append("<i>source</i> = \""+ XMLUtils.escapeXML(this.getSource(),false)+	"\"");
		}
		if ((this.getLanguage() != null)&&(this.getLanguage().length() != 0)){
			buff.append("<i>xml:lang</i> = \""+ this.getLanguage()+	"\"<br>");
		}
		if ((this.getContent() != null)&&(this.getContent().length() != 0)){
			// Content is wrapped at 90 columns and escaped before it goes into the HTML.
			buff.append("<pre>" +
					XMLUtils.escapeXML(GeneralUtils.wordwrapText(this.getContent(),90),false) +
					"</pre>");
		}

		return buff.toString();
	}


	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("Documentation\n");
		if ((this.getSource() != null)&&(this.getSource().length() != 0)){
			buff.append("source = \""+ this.getSource()+	"\"");
		}
		if ((this.getLanguage() != null)&&(this.getLanguage().length() != 0)){
			buff.append("xml:lang = \""+ this.getLanguage()+	"\"\n");
		}
		if ((this.getContent() != null)&&(this.getContent().length() != 0)){
			buff.append(XMLUtils.escapeXML(GeneralUtils.wordwrapText(this.getContent(),90),false));
		}

		return buff.toString();
	}

	void saveState(Config config) {
		config.setName(DOCUMENTATION);
		// A blank value, meaning empty or only whitespace, is not saved. On restore it comes back
		// as an empty string, so whitespace-only text is lost.
		if (StringUtils.isNotBlank(getSource())) {
			config.set(SOURCE, getSource());
		}
		if (StringUtils.isNotBlank(getLanguage())) {
            config.set(LANG, getLanguage());
        }
		if (StringUtils.isNotBlank(getContent())) {
            // Content is stored escaped, and restoreState unescapes it. The two steps must stay
            // paired.
            config.set(CONTENT, XMLUtils.escapeXML(getContent(), false));
        }
	}

	static Documentation restoreState(Config config) {
		String content = config.getString(CONTENT);
		if(content != null) {
			content = XMLUtils.unescapeXML(content);
		}
		// Missing keys come back as null and are then stored as empty strings by the constructor.
		return new Documentation(config.getString(SOURCE), config.getString(LANG), content);
	}

}
