/*
 * Singleton type for boolean fields, with type code 8 and name "Boolean". getInstance hands out
 * the one shared instance, and DefaultType.getTypeInfo builds a BooleanTypeInfo through the
 * overridden factory on first use and caches it. isActionSupportted narrows the parent's answer.
 */
package com.talnoro.type.booleanType;

import com.talnoro.type.DefaultType;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;

public class BooleanType extends DefaultType{

    private static final Type S_instance = new BooleanType();

    protected BooleanType(){
        super(8, "Boolean");
    }
    public static Type getInstance(){
        return S_instance;
    }

    protected TypeInfo createTypeInfoInstance() {
        return new BooleanTypeInfo();
    }

    public boolean isActionSupportted(String actionName){
        if(super.isActionSupportted(actionName)){
            // Increment, length, pattern and schema actions are refused even where the parent
            // allows them, and anything the parent refuses stays refused.
            if(	actionName.equals("Increment") ||
                    actionName.equals("Decrement")||
                    actionName.equals("Schema")||
                    actionName.equals("XPath")||
                    actionName.equals("Length") ||
                    actionName.equals("Regex") ||
                    actionName.equals("Regular Expression")){
                return false;
            }
            return true;
        }else{
            return false;
        }
    }
}
