/*
 * Field action that checks an incoming value against an XPath expression and records the outcome
 * in an ActionResultCollection. process first finds the field's type and reports, rather than
 * evaluates, message, byte-array and object types. It then resolves tags in the expression when
 * enabled and passes the value text and the expression to XPathEngine.matches. A result is added
 * only when the collection supports its level, and each failure path returns at once, so at most
 * one result is recorded per call. validate gives an early check of an untagged expression before
 * any data is processed.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.xpath;

import com.talnoro.a3.a3utils.fieldactions.MessageTagExpressionAction;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.xml.XMLUtils;

import java.text.MessageFormat;

public class XPathAction extends MessageTagExpressionAction {

    public static final String NAME = GHMessages.ValidateAction_xpath;


    public String getActionName() {
        return NAME;
    }

    public int getActionType() {
        return 3;
    }

    public int getOuterType() {
        return 1;
    }

    public void process(FieldActionProcessingContext p_context, ActionResultCollection p_result, FieldActionObject sourceNode, FieldActionObject inputNode) {
        // The core type is preferred, and the declared type is the fallback.
        Type inputType = (Type)inputNode.getAttribute(FieldActionObjectAttribute.CORE_TYPE);
        if (inputType == null) inputType = (Type)inputNode.getAttribute(FieldActionObjectAttribute.TYPE);

        // For these types, a type named A whose native type is named B is shown as "A (B)"; when
        // both names match, the name appears once.
        if(inputType.isMessage() || inputType.getType() == NativeTypes.BYTE_ARRAY.getType() || inputType.getType() == NativeTypes.OBJECT.getType()) {
            if(p_result.isStatusSupportted(ActionResultCollection.ResultLevel.COMPILE)) {
            	Type nativeType = TypeManager.INSTANCE.getNativeType(inputType);
            	String displayType = inputType.getName();
            	if (!nativeType.getName().equals(inputType.getName())) {
            		displayType += " (" + nativeType.getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            	}
            	p_result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.COMPILE, MessageFormat.format(GHMessages.XPathAction_notAppliedXpathValid, displayType)));
            }
            return;
        }

        String expression = getExpression();
        Object comparisonValue = null;

        // A tagged expression is checked only after substitution, because its real text is not
        // known until the tag values are read from the context's store. An unknown tag ends
        // processing with a compile-level result.
        if (isUseTags() == true && TagUtils.containsTags(expression)){
            try {
                comparisonValue = getTagReplacedValue(p_context.getTagDataStore(), expression, p_context, p_result, sourceNode);
                expression = comparisonValue.toString();

                // Check the expression again once its tags have been replaced
                try {
                    XPathEngine.validate(expression);
                } catch (XPathException xe) {
                    if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
                        p_result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING, xe.getMessage()));
                    }
                    return;
                }

                comparisonValue = expression;

            } catch (TagNotFoundException tnfe) {
                if(p_result.isStatusSupportted(ActionResultCollection.ResultLevel.COMPILE)) {
                    p_result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.COMPILE, tnfe.getMessage()));
                }
                return;
            }
        } else {
            comparisonValue = expression;
        }

        if (comparisonValue == null || comparisonValue.toString() == null) {
            if(p_result.isStatusSupportted(ActionResultCollection.ResultLevel.FATAL)) {
                p_result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.FATAL, GHMessages.XPathAction_nllExpression));
            }
        	return;
        } 
        
        Object value = inputNode.getAttribute( FieldActionObjectAttribute.VALUE );
        if (value == null) {

            //-- the input node has no value
            if(p_result.isStatusSupportted(ActionResultCollection.ResultLevel.FATAL)) {
                p_result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.FATAL, GHMessages.XPathAction_nullIncomingExpression));
            }
            return;
        }
        
        try {
            String valueString = value.toString();
            // Unescaping happens only when the text starts with the escaped form of "<". Escaped
            // markup that appears later in the string is matched as it stands.
            if (valueString.indexOf("&lt;")==0){
            	// XML-escaped input is unescaped before matching
            	valueString = XMLUtils.unescapeXML(valueString); 
            }
            
            // An empty value string also counts as no match, because XPathEngine returns false for
            // it before parsing.
            if ( ! XPathEngine.matches(expression, valueString) ) {
                if(p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
                    p_result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.XPathAction_inputDataEmpty, expression)));
                }
                return;
            }
        } catch (XPathException e) {
            // Parse failures from the engine are reported with both the expression and the
            // parser's message.
            if(p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
                p_result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.XPathAction_errorOccuredXpathExp, expression,e.getMessage())));
            }
            return;
        }
    
        // Reaching this point means the value matched; the pass result carries no message.
        if(p_result.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)) {
            p_result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.PASS, null));
        }  
    }
    
    public void validate(ActionResultCollection result){
        // Tagged expressions are skipped here because their final text exists only during process,
        // which validates them after substitution. Results carry no source or input node because
        // no data is involved.
        if (isUseTags() == false || TagUtils.containsTags(getExpression()) == false){
            try {
                XPathEngine.validate(getExpression());
            } catch (XPathException xe) {
                if (result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
                    result.add(new ActionResultImpl(null, null, this, ActionResultCollection.ResultLevel.WARNING, xe.getMessage()));
                }
            }
        }
    }
    
    /**
     * The clone is a fresh instance filled through the shared copyTo logic.
     */
    public FieldAction cloneAction(){
        return copyTo(new XPathAction());
    }
}
