/*
 * Supplies the boolean icon path and the tip shown for boolean fields; DefaultTypeInfo.getIcon
 * loads that icon and caches it.
 */
package com.talnoro.type.booleanType;

import com.talnoro.type.DefaultTypeInfo;

public class BooleanTypeInfo extends DefaultTypeInfo {
    private static final String BOOLEAN_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/boolean.png";

    @Override
    protected String getIconString() {
        return BOOLEAN_ICON_STRING;
    }

    @Override
    public String getTip() {
        return "Boolean fields must contain either a valid true value (eg 'true', 'TRUE', '1') or false value (eg 'false', 'FALSE', '0').";
    }

}
