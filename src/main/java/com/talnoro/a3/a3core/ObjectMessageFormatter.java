package com.talnoro.a3.a3core;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;

import java.io.Serializable;

/**
 * This formatter converts between serializable java Objects and messages.
 * The message body holds the Object in a field named "object".
 */
public class ObjectMessageFormatter extends AbstractMessageFormatter {

    public static final String OBJECT_FIELD_NAME = "object";
    public static final String GH_OBJECT = com.talnoro.a3.nls.GHMessages.ObjectMessageFormatter_ghObject;

    /**
     * A utility method to get the java Object from the body of a received message.
     * 
     * @param body    the body of the message to get the object
     *                from.
     * @return  the object from the message body, or null if there no object in that message.
     */
    public static Object getObjectFromMessageBody(Message body) throws GHException {
    	 Serializable serializedObject = null;
         
         MessageField dataField = body.getChild(OBJECT_FIELD_NAME);
         
         // A missing field, or a field of any other type, returns null instead of throwing.
         if(dataField != null && dataField.getType() == NativeTypes.JAVA_OBJECT.getType()) {
             Object object = dataField.getValue();
             
             // A JAVA_OBJECT field whose value is null also throws here, because null is not an
             // instance of Serializable.
             if(!( object instanceof Serializable)) {
             	throw new GHException("Message did not have expected structure! Object was not Serializeable!"); //$NON-NLS-1$           
             }
             serializedObject = (Serializable) object;
         }
         
         return serializedObject;
    	
    }
    
    /**
     * Creates a message from a java Object.
     * 
     * @param object 
     *            the object to create the message from
     * @return the Message representing the Object.
     */
    public static Message createMessageFromObject(Object object) {
    	
    	// The constructor infers a type from the object's class, and the next branch replaces it
    	// with JAVA_OBJECT. A null object leaves the body empty.
    	MessageField objectField = new MessageField(OBJECT_FIELD_NAME, object); 
    	Message body  = new DefaultMessage();
        
        if(object != null) {
    		objectField.setValue(object, NativeTypes.JAVA_OBJECT.getType());
            body.add(objectField);
        }
        
        return body;
    }
    
    @Override
	public String getID() {
        return GH_OBJECT;
    }

    @Override
    public String getDescription() {
        return com.talnoro.a3.nls.GHMessages.ObjectMessageFormatter_object;
    }
    
    @Override
	public String getCompiledType() {
        return "java.lang.Object";
    }
    
    @Override
	public Object compile(A3Message message) throws GHException {    	
    	return getObjectFromMessageBody(message.getBody());
    }

    @Override
	public A3Message decompile(Object compiledMessage) throws GHException {
        try {
            Message body = createMessageFromObject(compiledMessage);

            // The header is always a new, empty DefaultMessage.
            return new A3Message(new DefaultMessage(), body);
        } catch (ClassCastException cce) {
            throw new GHException("Formatter does not support decompilation of objects of type: "  //$NON-NLS-1$
                                  + compiledMessage.getClass().getName()); 
        }
    }
}
