/*
 * Holds one WSDL message as seen from an operation: its ID, operation name, direction and list of
 * javax.wsdl Part objects, all fixed at construction. toString builds a multi-line description
 * from localized labels and lists each part's type name, element name and name.
 */
package com.talnoro.a3.soap.wsdl;

import com.talnoro.a3.nls.GHMessages;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Part;

public class GHMessage {

    private final String m_operationName;
    private final String m_messageID;
    /**
     * The list is kept by reference, exactly as passed in. toString casts every element to Part,
     * so the list must hold only Part objects.
     */
    private final List m_parts;
    private final String m_directionType;

	public GHMessage( String operationName, String messageID, String directionType, List parts ) {
		m_operationName = operationName;
		m_directionType = directionType;
		m_parts = parts;
		m_messageID = messageID;
	}
	public String getMessageID() {
	    return m_messageID;
	}

	public List getParts() {
	    return m_parts;
	}
	/**
	 * <code>String</code> describing if the Message is Input or Output or Fault
	 * @return Input, Output or Fault
	 */
	public String getDirectionType(){
		return m_directionType;
	}
	public String getOperationName(){
		return m_operationName;
	}

    @Override
	public String toString() {
        StringBuffer s = new StringBuffer( GHMessages.GHMessage_msgId + m_messageID );
        s.append( "\n" );
        s.append( GHMessages.GHMessage_operationName + m_operationName);
        s.append( "\n" );
        s.append( GHMessages.GHMessage_directType + m_directionType);
        s.append( "\n" );
        Iterator i = m_parts.iterator();
        if( i != null ) {
        	s.append( GHMessages.GHMessage_parts );
        	while( i.hasNext() ) {
        		final Part part =  ( Part ) i.next();
        		// Each label is used as a MessageFormat pattern with the part value as its
        		// argument, so quotes and braces in the localized strings are read by
        		// MessageFormat.
        		s.append( MessageFormat.format( GHMessages.GHMessage_type, part.getTypeName() ));
        		s.append( MessageFormat.format( GHMessages.GHMessage_element, part.getElementName() ));
        		s.append( MessageFormat.format( GHMessages.GHMessage_name, part.getName() ));
        	}
        }
        return s.toString();
	}

}
