/*
 * Steps a field's value up or down by a configured step each time the action runs, and stores the
 * result either in a mutable tag or in the input node's VALUE attribute. process first calls
 * initialise to build a ValueTransfer strategy once per instance, then reads the current value. It
 * uses the reset value instead when the current value is empty, on the first execution with
 * on-start set, or on every Nth execution. Otherwise it resolves the step, increments through the
 * field's Type, formats the result and writes it back. Subclasses pick the direction through
 * isPositiveIncrement, and step settings and formatting are saved and restored alongside the
 * parent's state.
 */
package com.talnoro.a3.a3utils.fieldactions.modify;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.formatting.FormattingModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.Type;

import java.text.ParseException;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractStepAction extends ResetAction implements FormattableFieldAction {

    /**
     * Config keys under the "fieldAction" child. Values equal to their defaults are not written by
     * saveState, and restoreState falls back to the defaults, so leaving them out still reloads
     * the same settings.
     */
    public static final String STEP = "sp";
    public static final String STEP_USE_TAGS = "spT";
    public static final boolean STEP_USE_TAGS_DEFAULT = true;
    public static final String STEP_DEFAULT = "0";
    public static final String VALUE_DEFAULT = "0";

    /**
     * Holds the formatting model. process, saveState, restoreState and copyTo all delegate
     * formatting work to it.
     */
    private final FormattableFieldAction m_formatHelper = new FormatHelper();
    private String m_stepValue = null;
    private boolean m_stepUseTags = STEP_USE_TAGS_DEFAULT;
    /**
     * Null until the first process call, then fixed for the life of the instance. The tag name
     * captured at that point and the choice between tag and node access are not revisited if the
     * expression or the use-tags flag change later.
     */
    private ValueTransfer m_value = null;

    /**
     * true steps upwards, false downwards. The result is passed straight to Type.incrementValue.
     */
    protected abstract boolean isPositiveIncrement();

    /**
     * The expression and step both start as "0", so a new action resets to zero and steps by zero
     * until configured.
     */
    public AbstractStepAction()
    {
        setExpression(VALUE_DEFAULT);
        setStepValue(STEP_DEFAULT);
    }

    public String getStepValue() {
        return m_stepValue;
    }

    public void setStepValue(String p_stepValue) {
        m_stepValue = p_stepValue;
    }

    public boolean isStepUseTags() {
        return m_stepUseTags;
    }

    public void setStepUseTags(boolean p_stepUseTags) {
        m_stepUseTags = p_stepUseTags;
    }

    private boolean isOnNIterations(FieldActionProcessingContext p_context) {
        // This fires on executions 1, N+1, 2N+1, ... An N below 1 never fires.
        if (isOnNIterations() && getNIterations() > 0 && ((p_context.getNumOfExecutions() - 1) % getNIterations() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * getNumOfExecutions counts from 1, so this is true only on the very first run, which resets
     * the value rather than stepping it.
     */
    private boolean isOnStart(FieldActionProcessingContext p_context) {
        if (isOnStart() && p_context.getNumOfExecutions() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public void process(FieldActionProcessingContext context, ActionResultCollection results, FieldActionObject sourceNode, FieldActionObject inputNode) {
        // reader/initialise the transfer object (does this just once)
        initialise(context);

        // This can be null, for example when the node strategy finds no VALUE attribute. Null
        // counts as empty below and triggers a reset.
        String value = m_value.get(context, results, sourceNode, inputNode);
        // When this is false, the reset value is written as it is (parsed and formatted only), so
        // a restart never applies a step to a value that has just been reset.
        boolean modifyRequired = true;
        // if no value, use the expression as the new value
        if (StringUtils.isEmpty(value) || isOnStart(context) || isOnNIterations(context)) {
            // don't do the modification first time through as this may lead to an unexpected value
            modifyRequired = false;
            // the default fall back is to reset the value
            try {
                // If reset throws, the warning is recorded and nothing is written back for this
                // run.
                value = m_value.reset(context, results, sourceNode, inputNode);
            } catch (Exception e) {
                if (results.isStatusSupportted(ResultLevel.WARNING)) {
                    results.add(new ActionResultImpl(sourceNode, inputNode, AbstractStepAction.this, ResultLevel.WARNING, e.getMessage()));
                }
                return;
            }
        }
        // ok at this point
        // (a) we have a value to change
        // (b) we have a incremental amount to change by

        // replace any 'tags' in step value with actual values
        String step = getStepValue();
        // An unknown tag in the step aborts the run at COMPILE level rather than WARNING, and the
        // value is left unchanged.
        if (isStepUseTags()) {
            try {
                step = getTagReplacedValue(context.getTagDataStore(), step, context, results, sourceNode).toString();
            } catch (TagNotFoundException e) {
                if (results.isStatusSupportted(ResultLevel.COMPILE)) {
                   results.add(new ActionResultImpl(sourceNode, inputNode, AbstractStepAction.this, ResultLevel.COMPILE, e.getMessage()));
                }
                return;
            }
        }

        // Reached when reset still produced an empty value, for example an expression whose tags
        // resolve to an empty string.
        if (StringUtils.isEmpty(value)) {
            if (results.isStatusSupportted(ResultLevel.WARNING)) {
                results.add(new ActionResultImpl(sourceNode, inputNode, AbstractStepAction.this, ResultLevel.WARNING, GHMessages.AbstractStepAction_emptyValueInput));
            }
            return;
        }

        if (StringUtils.isEmpty(step)) {
            if (results.isStatusSupportted(ResultLevel.WARNING)) {
                results.add(new ActionResultImpl(sourceNode, inputNode, AbstractStepAction.this, ResultLevel.WARNING, GHMessages.AbstractStepAction_emptyStepValue));
            }
            return;
        }

        // If the node has no TYPE attribute, the value is written back as a plain string: there is
        // no parsing, stepping or formatting.
        try {
            Type type = (Type)inputNode.getAttribute(FieldActionObjectAttribute.TYPE);
            if (type != null) {
                // 'format' the value if required
                Object typedValue;

                // Parsing happens even when a step follows, so unparseable input is rejected with
                // a warning before any step. modifyValue then receives the original string rather
                // than this parsed object.
                typedValue = type.valueOf(value);

                if (modifyRequired) {
                    typedValue = modifyValue(sourceNode, inputNode, type, value, step, results);
                }
                
                // Formatting applies to both the reset path and the stepped path, so configured
                // formats also shape the starting value.
                typedValue = format(typedValue, context.getTagDataStore());

                // now update the value to be used in the transfer
                value = typedValue.toString();
            }
        } catch (ParseException e) {
            if (results.isStatusSupportted(ResultLevel.WARNING)) {
                results.add(new ActionResultImpl(sourceNode, inputNode, AbstractStepAction.this, ResultLevel.WARNING, e.getMessage()));
            }
            return;
        }

        // Only reached when every check passed. The tag strategy updates both the tag and the
        // node, the node strategy only the node.
        m_value.set(context, results, sourceNode, inputNode, value);

        if (results.isStatusSupportted(ResultLevel.PASS)) {
            results.add(new ActionResultImpl(sourceNode, inputNode, AbstractStepAction.this, ResultLevel.PASS, null));
        }
    }

    /**
     * The lock makes concurrent first calls build a single strategy. The tag strategy is used only
     * when use-tags is on, the expression is a single tag, and the store reports that tag as
     * mutable. Otherwise the node's VALUE attribute is read and written.
     */
    private void initialise(final FieldActionProcessingContext context) {
        synchronized (this) {
            if (m_value == null) {
                // set up the value transfer once per object instance
                if (isUseTags()) {
                    // attempt to get a mutable tag
                    final String tagName = TagUtils.getOnlyTagName(getExpression());
                    if (tagName != null && context.getTagDataStore().isMutable(tagName)) {
                        // then we use the tag for all value access
                        m_value = new ValueTransfer() {
                            @Override
                            public String get(FieldActionProcessingContext context, ActionResultCollection results, FieldActionObject sourceNode, FieldActionObject inputNode) {
                                return getTagReplacedValue(context.getTagDataStore(), getExpression(), context, results, sourceNode).toString();
                            }

                            @Override
                            public void set(FieldActionProcessingContext context, ActionResultCollection results, FieldActionObject sourceNode, FieldActionObject inputNode, String value) {
                                context.getTagDataStore().setValue(tagName, value);
                                inputNode.setAttribute(FieldActionObjectAttribute.VALUE, value);
                            }

                            @Override
                            public String reset(FieldActionProcessingContext context, ActionResultCollection results, FieldActionObject sourceNode, FieldActionObject inputNode) {
                                context.getTagDataStore().resetValue(tagName);
                                return getTagReplacedValue(context.getTagDataStore(), getExpression(), context, results, sourceNode).toString();
                            }
                        };
                        return;
                    }
                }

                // no tags (or no mutable tag) so just use input node
                m_value = new ValueTransfer() {
                    @Override
                    public String get(FieldActionProcessingContext context, ActionResultCollection results, FieldActionObject sourceNode, FieldActionObject inputNode) {
                        if (inputNode.getAttribute(FieldActionObjectAttribute.VALUE) != null) {
                            return inputNode.getAttribute(FieldActionObjectAttribute.VALUE).toString();
                        }
                        return null;
                    }

                    @Override
                    public void set(FieldActionProcessingContext context, ActionResultCollection results, FieldActionObject sourceNode, FieldActionObject inputNode, String value) {
                        inputNode.setAttribute(FieldActionObjectAttribute.VALUE, value);
                    }

                    @Override
                    public String reset(FieldActionProcessingContext context, ActionResultCollection results, FieldActionObject sourceNode, FieldActionObject inputNode) {
                        String value = getExpression();
                        if (isUseTags()) {
                            value = getTagReplacedValue(context.getTagDataStore(), value, context, results, sourceNode).toString();
                        }
                        return value;
                    }
                };
            }
            return;
        }
    }

    /**
     * Any exception from incrementValue is turned into a warning, and the unchanged value is
     * returned. process then formats and writes that value and still records a PASS.
     */
    protected Object modifyValue(FieldActionObject sourceNode, FieldActionObject inputNode, Type type, Object value, Object step, ActionResultCollection p_result) {
        try {
            return type.incrementValue(value, step, isPositiveIncrement());
        } catch (Exception e) {
            if (p_result.isStatusSupportted(ResultLevel.WARNING)) {
                p_result.add(new ActionResultImpl(sourceNode, inputNode, AbstractStepAction.this, ResultLevel.WARNING, e.getMessage()));
            }
            return value;
        }
    }

    @Override
    public void validate(FieldActionObject contextObject, ActionResultCollection resultSet) {
        Type type = (Type)contextObject.getAttribute(FieldActionObjectAttribute.TYPE);
        if (type == null) {
            return;
        }
        if (!isUseTags() || !TagUtils.containsTags(getExpression())) {
            try {
                type.valueOf(getExpression());
            } catch (ParseException e) {
                if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {
                    resultSet.add(new ActionResultImpl(null, null, AbstractStepAction.this, ResultLevel.WARNING, e.getMessage()));
                }
            }
        }

        if (!isStepUseTags() || !TagUtils.containsTags(getStepValue())) {
            if (!type.isValidIncrementValue(getStepValue())) {
                if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {
                    resultSet.add(new ActionResultImpl(null, null, AbstractStepAction.this, ResultLevel.WARNING, GHMessages.AbstractStepAction_invalidType));
                }
            }
        }
    }

    @Override
    public void saveState(Config p_config) {
        super.saveState(p_config);

        // Step settings are written only if a fieldAction child exists after the parent has saved.
        // The formatting state is saved regardless.
        Config fieldAction = p_config.getChild("fieldAction");
        if (fieldAction != null) {
            // avoid storing the 'default' value
            if (getStepValue() != STEP_DEFAULT) { //NOPMD
                fieldAction.set(STEP, getStepValue());
            }
            // avoid storing the 'default' value
            if (isStepUseTags() != STEP_USE_TAGS_DEFAULT) {
                fieldAction.set(STEP_USE_TAGS, isStepUseTags());
            }
        }

        m_formatHelper.saveState(p_config);
    }

    @Override
    public void restoreState(Config p_config) {
        super.restoreState(p_config);

        Config fieldAction = p_config.getChild("fieldAction");
        if (fieldAction != null) {
            // The expression is re-read under "exp" with default "0", overriding whatever value
            // the parent restore left.
            setStepValue(fieldAction.getString(STEP, STEP_DEFAULT));
            setStepUseTags(fieldAction.getBoolean(STEP_USE_TAGS, STEP_USE_TAGS_DEFAULT));
            // restore the 'expression' value, falling back to the 'default' value
            setExpression(fieldAction.getString("exp", VALUE_DEFAULT));
        }

        m_formatHelper.restoreState(p_config);
    }

    @Override
    public boolean equals(Object p_obj) {
        // Any object that is not an AbstractStepAction gives false through the caught
        // ClassCastException. String.valueOf makes two null steps compare equal. The formatting
        // model is not compared.
        boolean eq = super.equals(p_obj);

        try {
            eq = eq && String.valueOf(getStepValue()).equals(String.valueOf(((AbstractStepAction)p_obj).getStepValue()));
            eq = eq && isStepUseTags() == ((AbstractStepAction)p_obj).isStepUseTags();
        } catch (ClassCastException e) {
            eq = false;
        }
        return eq;
    }

    @Override
    public int hashCode() {
        // Uses the same step fields as equals. A null step adds nothing to the hash.
        int result = super.hashCode();
        result = 37 * result + (isStepUseTags() ? 0 : 1);
        if (getStepValue() != null) {
            result = 37 * result + getStepValue().hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + GHMessages.AbstractStepAction_step + getStepValue();
    }

    /**
     * m_value is not copied, so the target builds its own strategy on its first process call.
     */
    @Override
    protected AbstractStepAction copyTo(AbstractStepAction target){
        super.copyTo(target);
        target.setStepValue(getStepValue());
        target.setStepUseTags(isStepUseTags());
        FormatHelper.copyTo(m_formatHelper, target, getClass());
        return target;
    }

    @Override
    public FormattingModel getFormattingModel() {
        return m_formatHelper.getFormattingModel();
    }

    @Override
    public void setFormattingModel(FormattingModel p_formattingMode) {
        m_formatHelper.setFormattingModel(p_formattingMode);
    }

    @Override
    public boolean isActive() {
        return m_formatHelper.isActive();
    }

    @Override
    public Object format(Object unformatted, TagDataStore tds) {
        return m_formatHelper.format(unformatted, tds);
    }

    /**
     * Strategy for where the stepped value lives. get reads the current value, set stores the new
     * one, and reset restores the starting value and returns it.
     */
    private interface ValueTransfer {
        public String get(FieldActionProcessingContext context, ActionResultCollection results, FieldActionObject sourceNode, FieldActionObject inputNode);
        public void set(FieldActionProcessingContext context, ActionResultCollection results, FieldActionObject sourceNode, FieldActionObject inputNode, String value);
        public String reset(FieldActionProcessingContext context, ActionResultCollection results, FieldActionObject sourceNode, FieldActionObject inputNode);
    }
}
