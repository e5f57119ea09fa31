package com.talnoro.a3.a3core;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;

/**
 * Formatter that carries XML text in a single string field of the message body.
 */
public class XMLTextMessageFormatter extends AbstractMessageFormatter {


    public static String XML = "xml";

    /**
     * Given a message (typically the message body message), retrieve the xml
     *
     * @throws GHException if the message holds no xml string
     */
    public static String getXMLFromMessage(Message msg) throws GHException{
        MessageField xml = msg.getChild(XML);
        // All three checks must pass. For example, a field named xml holding "<a/>" as STRING
        // returns "<a/>", while the same text stored under another native type fails.
        if (xml != null && xml.getValue() != null && xml.getType() == NativeTypes.STRING.getType()) {
            return (String) xml.getValue();
        }

        throw new GHException("The message body is invalid!");
    }

    /**
     * Create a message from an xml string.
     */
    public static Message createMessageFromXML(String xml){
        DefaultMessage msg = new DefaultMessage();
        msg.add(new MessageField(XML, xml, NativeTypes.STRING.getType()));
        return msg;
    }

    public static final String  GH_XML_TEXT = GHMessages.XMLTextMessageFormatter_ghXmlText;

    @Override
    public String getID() {
        return GH_XML_TEXT;
    }

    @Override
    public String getDescription() {
        return GHMessages.XMLTextMessageFormatter_xmlTextDeprecated;
    }

    @Override
    public String getCompiledType() {
        return String.class.getName();
    }

    @Override
    public Object compile(A3Message msg) throws GHException {

        Message body = msg.getBody();
        return getXMLFromMessage(body);
    }

    @Override
    public A3Message decompile(Object rawMsg) throws GHException {
        try{
                String xml = (String) rawMsg;
                Message msg = createMessageFromXML(xml);
                return new A3Message(new DefaultMessage(), msg);

        } catch (ClassCastException e){
            // Only a non-null, non-String input reaches here, because casting null succeeds; a
            // null input instead yields a body whose xml field value is null.
            throw new GHException("Formatter does not support decompilation of objects of type: " +
                                   rawMsg.getClass().getName());
        }
    }
}
