package com.talnoro.a3.a3utils.compiletypes;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.Collection;
import java.util.Collections;

/**
 * Describes an object type for use when compiling into a resource.
 */
public enum ContentType implements Config.MigrateToEnum {
    /**
     * Each constant supplies its own representation set; every set here holds exactly one entry
     * and cannot be modified.
     */
    TEXT {
        public Collection<String> representations() {
            return Collections.singleton("text/plain");
        }
        @Override
        public String getDisplayName() {
            return GHMessages.ContentType_text;
        }
    },
    XML {
        public Collection<String> representations() {
            return Collections.singleton("text/xml");
        }
        @Override
        public String getDisplayName() {
            return GHMessages.ContentType_xml;
        }
    },
    JAVA_OBJECT {
        public Collection<String> representations() {
            return Collections.singleton("java.lang.Object");
        }
        @Override
        public String getDisplayName() {
            return GHMessages.ContentType_javaObject;
        }
    },
    BYTES {
        public Collection<String> representations() {
            return Collections.singleton("byte[]");
        }
        @Override
        public String getDisplayName() {
            return GHMessages.ContentType_byteArray;
        }
    };

    /**
     * Returns the user-readable display name.
     * @return Gets the display name of this instance.
     */
    public abstract String getDisplayName();

    /**
     * This static method gets an instance of this enum
     * for a given type instance.
     * @param type The type.
     * @return The corresponding enum instance or <code>null</code>
     * if the type is not supported.
     */
    public static ContentType valueOf(final Type type) {

        // Checks run in a fixed order and the first match wins; a null type matches none of them
        // and yields null.
        if (NativeTypes.STRING.getInstance().equals(type)) {
            return TEXT;
        }
        if (NativeTypes.XML.getInstance().equals(type)) {
            return XML;
        }
        if (NativeTypes.BYTE_ARRAY.getInstance().equals(type)) {
            return BYTES;
        }
        if (NativeTypes.JAVA_OBJECT.getInstance().equals(type)) {
            return JAVA_OBJECT;
        }
        // Any type other than string, XML, byte array or Java object has no content type, so
        // callers must handle null.
        return null;
    }
}
