/*
 * A test message made of a header and a body, with a name, a meta type, a content type, a released
 * flag and free-form properties. It also caches formatter compile output. saveState writes the
 * config that A3MessageContentHandler reads back. The written config has the header and body
 * children, a part marker, name and metaInfo attributes, and a properties child. A formatter's
 * output is cached by getCompiled, keyed by the formatter's compiled type, and reused until
 * clearCompilerResult is called or a compile for a different type replaces it.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents the contents of a test message comprising a header and a body.
 *
 */
public class A3Message implements Envelope<Message>{

	static final String ATTRIBUTE_PART = "part";

	public static final String A3MESSAGE_STRING = "a3Message" ;

	static final String ATTRIBUTE_NAME = "name" ;

	static final String ATTRIBUTE_META_INFO = "metaInfo" ;

	public static final String USEFUL_ID = "usefulID";

	private Message m_header;
	private Message m_body;
	/**
	 * The cached output is transient and is not written by saveState.
	 */
	private transient Object m_compileOutput;
	private transient String m_formatterCompiledType;
	private String m_name;
	private String m_metaInfo;
	private String m_contentType;
	private boolean isReleased = false ;

	/**
	 * This map is transient. saveState persists only the usefulID entry, and only when it is a
	 * String. All other properties exist only in memory.
	 */
	private final transient Map<String, Object> m_properties = new HashMap<String, Object>();

	public static final String PROPERTIES_CONFIG_STRING = "properties";

	public A3Message() {
		this(null, null) ;
	}

	public A3Message(Message header, Message body) {
		setHeader( header );
		setBody( body );
	}

	public void addProperty(String name, Object value)
	{
		m_properties.put(name, value);
	}

	public Object removeProperty(String key)
	{
		return m_properties.remove(key);
	}

	public Iterator<String> getPropertyNames()
	{
		return m_properties.keySet().iterator();
	}

	/**
	 * @return the value of the property with key <code>name</code>, or
	 * <code>null</code> if no property with that name exists
	 */
	public Object getProperty(String name)
	{
		return m_properties.get(name);
	}

	@Override
	public Message getHeader() {
		return m_header;
	}
	/**
	 * This should not normally be set directly.
	 * A specific transport should have the A3MessageHeaderReuseTransformer mechanism instead to
	 * ensure that there is a consistent representation of a header.
	 */
	public void setHeader(Message header) {
		m_header = header;
	}

	/**
	 * Returns true whenever a header object is present, even if that header holds no content.
	 */
	public boolean hasHeader(){
		if (getHeader() != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Message getBody() {
		return m_body;
	}
	public void setBody(Message body) {
		m_body = body;
	}


	public boolean isReleased() {
		return isReleased;
	}

	public void setReleased(boolean released) {
		isReleased = released;
	}

	@Override
	public String toString() {
		// Both parts are passed to the localized template, using their own string forms.
		return MessageFormat.format(GHMessages.A3Message_headerAndBody, m_header, m_body);
	}

	/**
	 * Clears any previous compile output.
	 */
	public void clearCompilerResult(){
		// This must be called after the header or body changes. setHeader and setBody do not clear
		// the cache, so without this call getCompiled could return output built from the old
		// content.
		m_formatterCompiledType = null;
		m_compileOutput = null;
	}

	public Config saveState(Config config, boolean formatterState) {
		config.setName(A3MESSAGE_STRING);

		// A null header is saved as an empty DefaultMessage. This way both children are always
		// written, header first and body second.
		Config head = config.createNew();

		if (getHeader()!=null){
			getHeader().saveState(head, formatterState);
		} else {
			//when saving out, ensure that the header and body are
			// set even if they are empty
			(new DefaultMessage()).saveState(head, formatterState);
		}
		config.addChild(head);

		Config body = config.createNew();
		if (getBody()!=null){
			getBody().saveState(body, formatterState);
		} else {
			//when saving out, ensure that the header and body are
			// set even if they are empty
			(new DefaultMessage()).saveState(body, formatterState);
		}
		config.addChild(body);

		// The part marker is written only when exactly one side has content. For example, an empty
		// header with a non-empty body tags the body child with Parts.BODY. When both sides are
		// empty, or both have content, no part attribute is written.
		if (head.isNotEmpty() == body.isNotEmpty()){
			//don't add part attribute if both parts are empty or both are non-empty
		} else if (head.isNotEmpty()){
			head.set( ATTRIBUTE_PART, Parts.HEADER );
		} else {
			body.set( ATTRIBUTE_PART, Parts.BODY );
		}

		if (getName() != null) {
			config.set(ATTRIBUTE_NAME, getName());
		}

		if (getMetaType() != null) {
			config.set(ATTRIBUTE_META_INFO, getMetaType());
		}

		// The properties child is always added, even when it holds no values.
		Config propertiesConfig = config.createNew(PROPERTIES_CONFIG_STRING);
		Object value = getProperty(USEFUL_ID);
		// A usefulID value that is missing or not a String is skipped and not saved.
		if (value instanceof String) {
			propertiesConfig.set(USEFUL_ID, (String) value);
		}
		config.addChild(propertiesConfig);

		return config;
	}

	/**
	 * This will associate the output for the formatter with this message. The
	 * compiled type is compared with the formatter's compiled type in
	 * {@link #getCompiled(MessageFormatter)}; if they match, the stored output
	 * is reused instead of compiling again.
	 */
	public void setCompiled(String formatterCompileType, Object compileOutput) {
		m_compileOutput = compileOutput;
		m_formatterCompiledType = formatterCompileType;
	}

	/**
	 * The cache is hit when the stored type equals the formatter's compiled type, ignoring case.
	 * For example, a stored "XML" matches a formatter type of "xml". On a miss the message is
	 * compiled and the result is stored, even if it is null. A cached null for a matching type is
	 * returned without compiling again. A null formatter raises a GHException.
	 */
	public Object getCompiled(MessageFormatter formatter) throws IllegalArgumentException, GHException {
		if (formatter == null)
			throw new GHException("Formatter was null");

		if (m_formatterCompiledType != null
				&& m_formatterCompiledType.equalsIgnoreCase(formatter.getCompiledType()))
			return m_compileOutput;

		Object obj = formatter.compile(this);
		setCompiled(formatter.getCompiledType(), obj);

		return obj;
	}

	/**
	 * @return Returns the name of the A3Message
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @param name the name of the A3Message
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * @return the contentType of the body (e.g. xml)
	 */
	public String getContentType() {
		return m_contentType;
	}

	/**
	 * @param contentType the contentType of the body (e.g. xml)
	 */
	public void setContentType(String contentType) {
		m_contentType = contentType;
	}

	/**
	 * @return the metaType
	 */
	public String getMetaType() {
		return m_metaInfo;
	}

	/**
	 * @param metaInfo the metaInfo to set
	 */
	public void setMetaType(String metaInfo) {
		m_metaInfo = metaInfo;
	}

}
