/*
 * Checks a field value by parsing the input object's value with the type declared on the source
 * object. Type.valueOf does the parsing. A ParseException becomes a warning that names the type
 * followed by the parser's message, and a successful parse records no result.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.xsdtype;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;
import com.talnoro.type.Type;

import java.text.MessageFormat;
import java.text.ParseException;

/**
 *
 * The purpose of this action is to validate a field object against its declaring type
 */
public class XSDTypeAction extends ValidateFieldAction {

    public static final String NAME = GHMessages.ValidateAction_xsdType;

    public String getActionName() {
        return NAME;
    }

    public int getActionType() {
        return 11;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talnoro.fieldactions.FieldAction#process(com.talnoro.fieldactions.FieldActionProcessingContext,
     *      com.talnoro.fieldactions.ActionResultCollection,
     *      com.talnoro.fieldactions.FieldActionObject,
     *      com.talnoro.fieldactions.FieldActionObject)
     */
    public void process( FieldActionProcessingContext context,
                         ActionResultCollection resultSet,
                         FieldActionObject sourceObject,
                         FieldActionObject inputObject) {

        // The type comes from the source object but the value comes from the input object, so the
        // two may be different nodes.
        Type type = (Type) sourceObject.getAttribute(FieldActionObjectAttribute.TYPE);
        Object obj = inputObject.getAttribute(FieldActionObjectAttribute.VALUE );

        try {
            // With no declared type, nothing is parsed and no result is added.
            if(type != null) {
                obj = type.valueOf(obj);
            }
        } catch (ParseException e) {
            if(resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
                resultSet.add(new ActionResultImpl(sourceObject,
                                                 inputObject,
                                                 this,
                                                 ActionResultCollection.ResultLevel.WARNING,
                                                 MessageFormat.format(GHMessages.XSDTypeAction_xsdTypeInalid,type.getName())+e.getMessage()));
            }
        }

    }

    /**
     * The clone is a fresh instance filled through copyTo.
     */
    public FieldAction cloneAction(){
    	return copyTo(new XSDTypeAction());
    }
}
