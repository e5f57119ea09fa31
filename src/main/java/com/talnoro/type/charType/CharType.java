/*
 * Singleton char type built on StringType; the constructor sets code 6 and name "Char" after the
 * parent constructor runs. It keeps the string behaviour and only narrows which actions are
 * supported.
 */
package com.talnoro.type.charType;

import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.type.stringType.StringType;

/**
 * Type for representing a character with Unicode, 16 bit representation.
 */
public class CharType extends StringType {

    private static final Type S_instance = new CharType();

    /**
     * {@inheritDoc} overridden for singleton-type
     */
    protected CharType() {
        super();
        setType(6);
        setName("Char");
    }

    /**
     * Singleton
     */
    public static Type getInstance() {
        return S_instance;
    }

    /**
     * {@inheritDoc} overriden for singleton-type
     */
    protected TypeInfo createTypeInfoInstance() {
        return new CharTypeInfo();
    }

    public boolean isActionSupportted(final String actionName) {
        boolean result = super.isActionSupportted(actionName);

        // Regex, schema and XPath actions are turned off even when StringType allows them; all
        // other answers come from the parent unchanged.
        if (result && (actionName.equals("Regex") || actionName.equals("Regular Expression") || actionName.equals("Schema") || actionName.equals("XPath"))) {
            result = false;
        }

        return result;
    }

}
