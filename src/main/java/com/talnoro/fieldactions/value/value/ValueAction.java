/*
 * Sets a node's value attribute from this action's expression. It can first resolve tags in the
 * expression, convert the result to the node's type and then format it. Formatting settings live
 * in a FormatHelper delegate, which is saved, restored and copied along with the inherited
 * expression state. The delegate's isActive result also decides whether the action collapses on
 * serialisation. process reports outcomes into the result collection: a compile result for a
 * missing tag, a warning for a failed conversion, a fatal result for multi-value tag lists, and a
 * pass result on success.
 */
package com.talnoro.fieldactions.value.value;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageTagExpressionAction;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.value.FormatHelper;
import com.talnoro.fieldactions.value.FormattableFieldAction;
import com.talnoro.fieldactions.value.ModifyAction;
import com.talnoro.fieldactions.value.formatting.FormattingModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.user.MultiValueTagList;
import com.talnoro.type.Type;

import java.text.ParseException;

public class ValueAction extends MessageTagExpressionAction implements FormattableFieldAction {

	/**
	 * Holds the formatting model, and every FormattableFieldAction method below delegates to it,
	 * so its state must go through saveState, restoreState and copyTo along with the inherited
	 * state.
	 */
	private final FormattableFieldAction m_formatHelper = new FormatHelper();
    public static final String NAME = GHMessages.ModifyAction_value;

    @Override
    public void saveState(Config config) {
        // Inherited state is written first and formatting settings go into the same config;
        // restoreState reads back in the same order.
        super.saveState(config);
        m_formatHelper.saveState(config);
    }

    @Override
    public void restoreState(Config config) {
        super.restoreState(config);
        m_formatHelper.restoreState(config);
    }

    @Override
    public String getActionName() {
        return NAME;
    }

    @Override
    public int getActionType() {
        return ModifyAction.VALUE_TYPE;
    }
    @Override
    public int getOuterType() {
        return FieldAction.VALUE;
    }
    @Override
    protected TagExpressionAction copyTo(TagExpressionAction other) {
        super.copyTo(other);
        // Formatting settings are carried over to the target only after the inherited fields have
        // been copied onto it.
        FormatHelper.copyTo(m_formatHelper, other, ValueAction.class);
        return other;
    }
    @Override
    public FieldAction cloneAction() {
        // Cloning copies into a fresh instance, so both the expression and the formatting settings
        // reach the copy.
        return copyTo(new ValueAction());
    }
    @Override
    public boolean collapseOnSerialisation() {
        return !m_formatHelper.isActive();
    }
    @Override
    public void process(FieldActionProcessingContext processingContext, ActionResultCollection results, FieldActionObject rootNode, FieldActionObject currentNode) {
        Object value = getExpression();
        // A null expression becomes an empty string, so the toString calls below never see null.
        if (value == null) {
            value = "";
        }

        if (isUseTags()) {
            try {
                // Tag replacement may return a non-string object such as a MultiValueTagList,
                // which the checks below depend on.
                value = getTagReplacedValue(processingContext.getTagDataStore(), value.toString(), processingContext, results, rootNode);
            }
            catch (TagNotFoundException e) {
                // A missing tag stops processing: the node's value is left unchanged and no pass
                // result is added, and the compile result is recorded only if the collection
                // accepts that level.
                if (results.isStatusSupportted(ActionResultCollection.ResultLevel.COMPILE)) {
                    results.add(new ActionResultImpl(rootNode, currentNode, this, ActionResultCollection.ResultLevel.COMPILE, e.getMessage()));
                }
                return;
            }

            // Conversion is skipped for a null or empty replaced value, so that value goes
            // straight to formatting.
            if (value != null && value.toString().length() > 0) {
                try {
                    Type type = (Type) currentNode.getAttribute(FieldActionObjectAttribute.TYPE);
                    if (type != null) {
                        if( !(value instanceof MultiValueTagList ) ) {
                            // Converts the tag-replaced value to the node's declared type, which
                            // may throw ParseException.
                            value = type.valueOf(value);
                        } else {
                            // A multi-value list cannot become a single typed value, so the raw
                            // list is stored unformatted and no pass result follows. This fatal
                            // result is added without asking whether the level is supported.
                            results.add( new ActionResultImpl(rootNode, currentNode, this, ActionResultCollection.ResultLevel.FATAL, GHMessages.ValueAction_multiValueTagsCanNotBeUsed + value.toString()));
                            currentNode.setAttribute(FieldActionObjectAttribute.VALUE, value);
                            return;
                        }
                    }
                }
                catch (ParseException e) {
                    // On a failed conversion the unconverted value is stored without formatting,
                    // and processing stops before any pass result.
                    if (results.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
                        results.add(new ActionResultImpl(rootNode, currentNode, this, ActionResultCollection.ResultLevel.WARNING, e.getMessage()));
                    }
                    currentNode.setAttribute(FieldActionObjectAttribute.VALUE, value);
                    return;
                }
            }
        }

        // This point is reached when tags are off, when the value is empty, when the node has no
        // type, or after a successful conversion. Without tags, the expression text is formatted
        // unconverted.
        value = format(value, processingContext.getTagDataStore()); // apply formatting before setting value node
        currentNode.setAttribute(FieldActionObjectAttribute.VALUE, value);

        if (results.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)) {
            results.add(new ActionResultImpl(rootNode, currentNode, this, ActionResultCollection.ResultLevel.PASS, null));
        }
    }

    /**
     * Builds an action whose expression is the string form of the given object, and returns null
     * when that object is null.
     */
    public static FieldAction valueOf(Object value) {
        if (value != null) {
            ValueAction action = new ValueAction();
            action.setExpression(value.toString());
            return action;
        }
        return null;
    }

	@Override
	public FormattingModel getFormattingModel()
	{
		return m_formatHelper.getFormattingModel();
	}

	@Override
	public void setFormattingModel(FormattingModel value)
	{
		m_formatHelper.setFormattingModel(value);
	}

	@Override
	public boolean isActive()
	{
		return m_formatHelper.isActive();
	}

	@Override
	public Object format(Object srcData, TagDataStore tds)
	{
		return m_formatHelper.format(srcData, tds);
	}
}
