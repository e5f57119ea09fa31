/*
 * Holds a message as header and body MessageFieldNode trees, plus properties, a formatter name, a
 * transport ID and the body content type. toPublisher and toSubscriber build it from an A3Message,
 * converting header and body into node trees tagged as HEADER or BODY parts, while withHeader
 * starts from an existing header node with an empty body. getA3Message converts the nodes back
 * directly. toA3Message first collapses a clone's nodes against a tag data store, so the original
 * trees are left unchanged.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.FixedCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents an {@link A3Message} whose header and body are held as {@link MessageFieldNode}s.
 * <p>
 *
 */
public final class A3MsgNode implements Envelope<MessageFieldNode>
{
	/**
	 * The transport type of the transport where the message is added (as source message) or where
	 * this message is published towards (as target message).
	 *
	 * @see A3MsgNode#getProperty(String)
	 */
    public static final String TRANSPORT_TYPE_PROPERTY = "transportType";  //$NON-NLS-1$

    /**
     * Filled from the source message's properties in convert and written back into the result by
     * getA3Message. clone copies the entries, so cloned instances share the property values.
     */
    private final transient Map<String, Object> m_properties = new HashMap<>();

    private final MessageFieldNode m_header;

    private final MessageFieldNode m_body;

    private String m_transportID;

    private String m_formatter;

    /**
     * Set only through convert. Instances built with the public constructor or withHeader carry
     * null here, and getA3Message passes that null on to setContentType.
     */
    private final String m_bodyContentType;

    /**
     * Creates an instance with only a {@link #getHeader() header} and a {@link #getBody() body}. The content type,
     * the formatter or the transport ID is unknown for this case.
     *
     * @param header
     * @param body
     */
    public A3MsgNode(MessageFieldNode header, MessageFieldNode body) {
        this(header, body, null);
    }

    private A3MsgNode(MessageFieldNode header, MessageFieldNode body, String bodyContentType) {
    	m_header = header;
    	m_body = body;
    	m_bodyContentType = bodyContentType;
	}

    /**
     * Converts the given {@link A3Message}, and its header and body, fulfilling the extended MessageField Nodes.
     * <p>
     * The given {@link A3Message} is assumed to do a publish action. If the {@link A3MsgNode} with a subscribe to the
     * {@link A3Message} needed, {@link #toSubscriber(A3Message)} shall be used instead.
     *
     * @param a3Msg
     * @return the converted object
     */
    public static A3MsgNode toPublisher(A3Message a3Msg) {
    	return convert(a3Msg, false);
    }

    /**
     * Converts the given {@link A3Message}, and its header and body, fulfilling the extended MessageField Nodes.
     * <p>
     * The given {@link A3Message} is assumed to do a subscribe action. If the {@link A3MsgNode} with a publish to the
     * {@link A3Message} needed, {@link #toPublisher(A3Message)} shall be used instead.
     *
     * @param a3Msg
     * @return the converted object
     */
    public static A3MsgNode toSubscriber(A3Message a3Msg) {
    	return convert(a3Msg, true);
    }

	private static A3MsgNode convert(A3Message a3Msg, boolean subscriber) {
    	// Header and body are wrapped as unnamed MESSAGE-typed fields, so the conversion utility
    	// can turn each whole message into one node tree; the subscriber flag is passed through
    	// unchanged.
    	MessageField headerField = new MessageField("", a3Msg.getHeader(), NativeTypes.MESSAGE.getType());
    	MessageField bodyField = new MessageField("", a3Msg.getBody(), NativeTypes.MESSAGE.getType());

    	MessageFieldNode m_header = MessageFieldConversionUtils.createMessageFieldNode(headerField, subscriber);
    	// Tagging each tree's context under Part.class records which part of the envelope that
    	// tree is.
    	m_header.getTreeContext().put(Part.class, Parts.HEADER);

    	MessageFieldNode m_body = MessageFieldConversionUtils.createMessageFieldNode(bodyField, subscriber);
    	m_body.getTreeContext().put(Part.class, Parts.BODY);

    	String m_bodyContentType = a3Msg.getContentType();


    	A3MsgNode result = new A3MsgNode(m_header, m_body, m_bodyContentType);

    	//A header field does not have a name...
    	if(m_body.getName() == null || m_body.getName().length() == 0) {
			// Only the body takes the message name and meta type, and only when the converted node
			// has none. For example, a body node already named "Order" keeps that name even if the
			// message is named differently.
			m_body.setName(a3Msg.getName());
		}
    	if(m_body.getMetaType() == null || m_body.getMetaType().length() == 0) {
			m_body.setMetaType(a3Msg.getMetaType());
		}

    	for(Iterator<String> names = a3Msg.getPropertyNames(); names.hasNext();) {
    		String name = names.next();
    		// Values are copied by reference, so mutable property objects are shared with the
    		// source message.
    		result.m_properties.put(name, a3Msg.getProperty(name));
    	}


    	return result;
    }

    /**
	 * The given header <strong>must</strong> be a header.
	 * 
	 * @param invokeHeader
	 * @param transportType
	 *            the type of the transport connecting this implementation - <code>null</code> if unknown.
	 * @param transportID
	 *            the ID of the transport connecting this implementation - <code>null</code> if unknown
	 */
    public static A3MsgNode withHeader(MessageFieldNode invokeHeader, String transportType, String transportID) {
    	// The body starts as an empty node, and the transport type becomes a property under
    	// TRANSPORT_TYPE_PROPERTY only when one is given.
    	A3MsgNode result = new A3MsgNode(invokeHeader, MessageFieldNodes.create());
    	if(transportID != null) {
			result.setTransportID(transportID);
		}
    	if(transportType != null) {
			result.addProperty(TRANSPORT_TYPE_PROPERTY, transportType);
		}
    	return result;
    }

    /**
	 * This identically as
	 * {@link #withHeader(MessageFieldNode, String, String)} but
	 * converts the given field to {@link MessageFieldNode}.
	 *
	 * @param invokeHeaderField
	 * @param transportType
	 *            the type of the transport connecting this implementation - <code>null</code> if unknown.
	 * @param transportID
	 *            the ID of the transport connecting this implementation - <code>null</code> if unknown
	 */
    public static A3MsgNode withHeader(MessageField invokeHeaderField, String transportType, String transportID) {
    	MessageFieldNode invokeHeaderFieldNode = MessageFieldConversionUtils.createMessageFieldNode(invokeHeaderField);
    	return withHeader(invokeHeaderFieldNode, transportType, transportID);
    }

    public void addProperty(String key, Object property){
        m_properties.put(key, property);
    }

    public Object getProperty(String key){
        return m_properties.get(key);
    }

    @Deprecated
    public A3Message getA3Message() {
    	MessageField headerField = MessageFieldConversionUtils.createMessageField(m_header);
    	MessageField bodyField = MessageFieldConversionUtils.createMessageField(m_body);



    	// The cast assumes each node converts back to a field whose value is a Message, as the
    	// nodes built by convert do.
    	A3Message result = new A3Message((Message)headerField.getValue(), (Message)bodyField.getValue());
    	result.setContentType(m_bodyContentType);

    	for (Map.Entry<String, Object> e : m_properties.entrySet()) {
    		result.addProperty(e.getKey(), e.getValue());
		}

        // A null meta type leaves the result's own value untouched, while the name is always
        // overwritten from the body node, even when that name is null.
        if(m_body.getMetaType() != null) {
            result.setMetaType(m_body.getMetaType());
        }
        //A header field does not have a name...
    	result.setName(getBody().getName());

    	return result;
    }

    public String getFormatter() {
        return m_formatter;
    }

    public void setFormatter(String formatter) {
        m_formatter = formatter;
    }

    public String getTransportID() {
		return m_transportID;
	}

    public void setTransportID(String transportID) {
    	m_transportID = transportID;
	}

    @Override
	public MessageFieldNode getBody() {
    	return m_body;
    }

    @Override
	public MessageFieldNode getHeader() {
    	return m_header;
    }

    public String getBodyContentType() {
    	return m_bodyContentType;
    }

    @Override
    public A3MsgNode clone() {
    	// Header and body nodes are deep-copied with cloneNode. Content type, formatter, transport
    	// ID and property entries carry over, with property values shared.
    	A3MsgNode result = new A3MsgNode(getHeader().cloneNode(), getBody().cloneNode(), m_bodyContentType);
    	result.setFormatter(getFormatter());
    	result.setTransportID(getTransportID());
        result.m_properties.putAll(m_properties);

    	return result;
    }

    /**
     * The returned message is a clone.
     *
     * @param tagDataStore
     */
    public A3Message toA3Message(TagDataStore tagDataStore) {
    	return toA3Message(tagDataStore, false);
    }

    /**
     * The returned message is a clone.
     *
     * @param tagDataStore
     * @param usePreProcessorExpressions
     */
    public A3Message toA3Message(TagDataStore tagDataStore, boolean usePreProcessorExpressions) {
    	// Collapsing works on a clone so that this instance's trees stay expanded. The header is
    	// collapsed first because the body's settings are given the collapsed header.
    	A3MsgNode clone = clone();

    	collapse(clone.getHeader(), baseSettings(tagDataStore, usePreProcessorExpressions));
    	collapse(clone.getBody(), baseSettings(tagDataStore, usePreProcessorExpressions).header(clone.getHeader()));

    	return clone.getA3Message();
    }

	private static CollapseSettings baseSettings(TagDataStore tds, boolean usePreProcessorExpression) {
		FixedCollapseSettings settings = new FixedCollapseSettings(true, false, true, true);
		if(usePreProcessorExpression) {
			settings.usePreProcessorExpressions();
		}
		// Each call builds a new settings object and a new NodeProcessorSession, so header and
		// body are collapsed with separate sessions over the same tag data store.
		settings.setNodeProcessorSession(new NodeProcessorSession(tds, AuthenticationManager.getInstance()));
		return settings;
	}

	private static void collapse(MessageFieldNode field, CollapseSettings base) {
		try {
			FieldExpanderUtils.collapseField(field, base);
		} catch (FormatterException e) {
			// A formatter failure is logged and the node is left as it is, so toA3Message still
			// returns a message built from that node.
			Logger.getLogger(A3MsgNode.class.getName()).log(Level.SEVERE, null, e);
		}
	}

}
