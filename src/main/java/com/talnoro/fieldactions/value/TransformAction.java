/*
 * Base for value actions that compute a new field value from a node's current EXPRESSION
 * attribute. process resolves the action's expression, substituting tags when they are enabled,
 * and stores it in the shared m_tagReplacedExpression field. It then calls the subclass transform,
 * converts the result through the node's Type if one is set, and writes it back to the node. Each
 * outcome is reported to the result collection at COMPILE, WARNING or PASS level, but only when
 * the collection supports that level.
 */
package com.talnoro.fieldactions.value;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageTagExpressionAction;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.type.Type;

import java.text.ParseException;

/**
 * Base class for field actions that are based on changing the 
 * field value source data in some way.
 * 
 */
abstract class TransformAction extends MessageTagExpressionAction {

    /**
     * Set by process immediately before transform runs, so a subclass reads the expression of the
     * current call; it also takes part in equals and hashCode.
     */
    private String m_tagReplacedExpression;

    public TransformAction() {
        m_tagReplacedExpression = ""; // $NON-NLS-1$
    }
    public String getTagReplacedExpression() {
        return m_tagReplacedExpression;
    }

    public void setTagReplacedExpression(String prependText) {
        m_tagReplacedExpression = prependText;
    }

    public int getOuterType() {
        return FieldAction.VALUE;
    }

    public abstract Object  transform(Object inputValue);

    public void process(FieldActionProcessingContext context, ActionResultCollection result, 
            FieldActionObject sourceNode, FieldActionObject inputNode) {
        String expressionValue = getExpression();
        if (expressionValue == null) {
            expressionValue = "";
        }
        //If tags are enabled
        //We will try to replace tags.
        if(isUseTags()){
            try {
                expressionValue = getTagReplacedValue(context.getTagDataStore(), expressionValue, context, result, sourceNode).toString();
            } catch (TagNotFoundException e) {
                if(result.isStatusSupportted(ActionResultCollection.ResultLevel.COMPILE)){
                    result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.COMPILE, e.getMessage()));                   
                }
                // Returning here leaves the node and the stored expression untouched.
                return;
            }
        }
        setTagReplacedExpression(expressionValue);
        Object inputNodeValue = inputNode.getAttribute(FieldActionObjectAttribute.EXPRESSION);
        Object transformValue = this.transform(inputNodeValue);

        try{
            Type type = (Type)inputNode.getAttribute(FieldActionObjectAttribute.TYPE);
            if(type != null){
                // Null or empty results skip conversion and are written as they are, so
                // RegexTransformAction's empty-string failure result reaches the node as plain
                // text.
                if(transformValue != null && transformValue.toString().length() >0){
                    transformValue = type.valueOf(transformValue);
                }
            }
        }catch(ParseException pe){
            if(result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)){
                result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING, pe.getMessage()));
            }
            // On a conversion failure the node keeps its previous attributes.
            return;
        }

        // EXPRESSION and VALUE both get the same object, so the next transform of this node reads
        // this result as its input.
        inputNode.setAttribute(FieldActionObjectAttribute.EXPRESSION, transformValue);
        inputNode.setAttribute(FieldActionObjectAttribute.VALUE, transformValue);
        if(result.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)){
            result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.PASS, null));
        }
    }

    @Override
    public boolean equals(Object object) {
        if (super.equals(object)) {
            try {
                // The cast runs only once super.equals holds; an argument that is not a
                // TransformAction ends in the ClassCastException branch and returns false.
                if (!String.valueOf(getTagReplacedExpression()).equals(((TransformAction) object).getTagReplacedExpression())) {
                    return false;
                }
                return true;
            } catch (ClassCastException ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        if (getTagReplacedExpression() != null) {
            // The hash code, like equality, changes whenever process stores a new expression.
            result = 37 * result + getTagReplacedExpression().hashCode();
        }
        return result;
    }
}
