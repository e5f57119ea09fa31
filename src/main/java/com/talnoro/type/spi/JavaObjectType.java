package com.talnoro.type.spi;

import com.talnoro.type.Type;
import com.talnoro.type.TypeImplementation;
import com.talnoro.utils.GeneralUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;

/**
 * Type for opaque Java objects. Serializable values are presented as the hex
 * of their serialized form; values are passed through unchanged.
 */
public class JavaObjectType extends TypeImplementation {
    
    public JavaObjectType() {
        super();
    }

    @Override
    public String toString(Object object) {
        if (object != null) {
            // Serializable values print as hex of their serialized stream. Otherwise, or if
            // serialization fails, the value's own toString is used; null stays null.
            if (object instanceof Serializable) {
                try {
                    byte[] ba = objectToByteArray(object);
                    return GeneralUtils.toHex(ba);
                }
                catch (IOException e) {
                    // can't serialize object
                }                                
            }  
            return object.toString();
        }
        
        return null; 
    }

    /**
     * Convert an object to a byte array.
     */
    private byte[] objectToByteArray(Object o) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        // Closing first flushes buffered stream data into baos before the bytes are taken.
        oos.close();
        return baos.toByteArray();
    }
    
    @Override
    public Object valueOf(Type type, Object object, boolean strict) throws ParseException {                
        // Values pass through unchanged; the hex from toString is never parsed back here.
        return object;
    }    
}
