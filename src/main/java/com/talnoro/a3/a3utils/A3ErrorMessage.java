/*
 * Represents an error as an A3Message. The constructor stores the text in the body, in a STRING
 * field named "text", and keeps a level alongside it. asMessage instead builds a plain A3Message
 * with the text in a field named "ERROR".
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.NativeTypes;

/**
 * A message carrying an error text and its level.
 */
public final class A3ErrorMessage extends A3Message {
    private final MessageField m_errorField = new MessageField();

    private final int m_errorLevel; /* eg ERROR or WARNING  */

    /**
     * @param text
     *          may be null.
    */
    public static A3Message asMessage(String text) {
        Message body = new DefaultMessage();
        // A null text leaves the body empty rather than adding a null-valued field.
        if(text != null) {body.add(new MessageField("ERROR", text));}

        A3Message a3m = new A3Message(new DefaultMessage(), body);
        return a3m;
    }

    public A3ErrorMessage(String text, int errorLevel) {
        super(new DefaultMessage(), new DefaultMessage());

        m_errorField.setName("text");
        m_errorField.setValue(text, NativeTypes.STRING.getType());

        getBody().add(m_errorField);

        m_errorLevel = errorLevel;
    }

    public String getErrorMessage() {
        // String.valueOf gives the string "null" when the text was null.
        return String.valueOf(m_errorField.getValue());
    }

    public int getErrorLevel() {
        return m_errorLevel;
    }

}
