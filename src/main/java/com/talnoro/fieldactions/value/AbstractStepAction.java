/*
 * Implements a field action that steps a value up or down by a configured amount each time it
 * runs, with subclasses choosing the direction through isPositiveIncrement. On the first process
 * call, initialise picks a ValueTransfer that keeps the running value in a mutable tag or in the
 * input node's VALUE attribute. process then reads the current value and resets it when it is
 * empty, on the first run or on every Nth run. It resolves the step, parses and increments through
 * the node's Type, formats through FormatHelper and writes the result back. Outcomes become
 * WARNING, COMPILE or PASS entries, and saveState, restoreState, equals, hashCode and copyTo carry
 * the step settings alongside the base action's.
 */
package com.talnoro.fieldactions.value;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.value.formatting.FormattingModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.Type;

import java.text.ParseException;

import org.apache.commons.lang.StringUtils;

abstract public class AbstractStepAction extends ResetAction implements FormattableFieldAction {

    /**
     * Config keys for the step text and its tag flag, both stored in the fieldAction child.
     */
    private static final String STEP = "sp"; //$NON-NLS-1$

    private static final String STEP_USE_TAGS = "spT"; //$NON-NLS-1$

    private static final boolean STEP_USE_TAGS_DEFAULT = true;

    private static final String STEP_DEFAULT = "0"; //$NON-NLS-1$

    private static final String VALUE_DEFAULT = "0"; //$NON-NLS-1$

    /**
     * Holds the formatting state; every FormattableFieldAction method delegates here, and it is
     * saved, restored and copied with the action.
     */
    private final FormattableFieldAction m_formatHelper = new FormatHelper();

    /**
     * Raw step text, which may contain tags resolved on each process call when m_stepUseTags is
     * set.
     */
    private String m_stepValue = null;

    private boolean m_stepUseTags = STEP_USE_TAGS_DEFAULT;

    /**
     * Set once by initialise and never replaced, so later changes to the expression or tag setting
     * do not switch between tag-backed and node-backed transfer.
     */
    private ValueTransfer m_value = null;

    public AbstractStepAction() {
        //set defaults.
        setExpression(VALUE_DEFAULT);
        // Both the starting value and the step default to "0".
        setStepValue(STEP_DEFAULT);
        //Dont set other defaults.
    }

    /**
     * Passed to Type.incrementValue as the direction flag.
     */
    abstract protected boolean isPositiveIncrement();

    public String getStepValue() {
        return m_stepValue;
    }

    public void setStepValue( final String stepValue ) {
        m_stepValue = stepValue;
    }

    public boolean isStepUseTags() {
        return m_stepUseTags;
    }

    public void setStepUseTags( final boolean stepUseTags ) {
        m_stepUseTags = stepUseTags;
    }

    private boolean isOnNIterations(final FieldActionProcessingContext processingContext) {
        // True on runs 1, N+1, 2N+1 and so on; for N = 3 that is runs 1, 4 and 7.
        if (isOnNIterations() && (processingContext.getNumOfExecutions() % getNIterations()) == (1L % getNIterations())) {
            return true;
        }
        return false;
    }

    private boolean isOnStart(final FieldActionProcessingContext processingContext) {
        // True only when the execution count is exactly 1.
        if (isOnStart() && processingContext.getNumOfExecutions() == 1L) {
            return true;
        }
        return false;
    }

    @Override
    public void process(final FieldActionProcessingContext processingContext, final ActionResultCollection results, final FieldActionObject sourceNode,
            final FieldActionObject inputNode) {
        // Must run before m_value is used below.
        initialise(processingContext);

        String value = m_value.get(processingContext, results, sourceNode, inputNode);
        boolean modifyRequired = true;
        // A reset replaces stepping for this run. The reset value is parsed and formatted but not
        // incremented, so with expression 0 and step 1 the first run stores 0 and the second
        // stores the increment of 0.
        if (StringUtils.isEmpty(value) || isOnStart(processingContext) || isOnNIterations(processingContext)) {
            //reset the value
            modifyRequired = false;
            try{
                value = m_value.reset(processingContext, results, sourceNode, inputNode);
            }catch(Exception e){
                // A failing reset is reported as a warning and nothing is written for this run.
                if (results.isStatusSupportted(ResultLevel.WARNING)) {
                    results.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.WARNING, e.getMessage()));
                }
                // return now as we've warned the user...
                return;
            }
        }

        String step = getStepValue();

        if (isStepUseTags()) {
            Object o = null;
            try {
                // The step is resolved on every run, so a tag-based step can change between runs;
                // an unknown tag is reported at COMPILE level and nothing is written.
                o = getTagReplacedValue(processingContext.getTagDataStore(), step, processingContext, results, sourceNode);
                step = o.toString();
            }
            catch (final TagNotFoundException e) {
                if (results.isStatusSupportted(ResultLevel.COMPILE)) {
                    results.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.COMPILE, e.getMessage()));
                }
                // return now as we've warned the user...
                return;
            }
        }
        // Still empty after a reset means the expression itself resolved to nothing.
        if (StringUtils.isEmpty(value)) {
            if (results.isStatusSupportted(ResultLevel.WARNING)) {
                results.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.WARNING, GHMessages.AbstractStepAction_emptyValueInput));
            }
            // return now as we've warned the user...
            return;
        }
        if (StringUtils.isEmpty(step)) {
            if (results.isStatusSupportted(ResultLevel.WARNING)) {
                results.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.WARNING, GHMessages.AbstractStepAction_emptyStepValue));
            }
            // return now as we've warned the user...
            return;
        }

        try {
            // Without a Type the value is written back as text, neither stepped nor formatted.
            final Type type = (Type) inputNode.getAttribute(FieldActionObjectAttribute.TYPE);
            if (type != null) {
                // Parsing checks the text even when stepping follows; modifyValue is then given
                // the raw string, not this parsed object.
                Object obj = type.valueOf(value);
                if (modifyRequired) {
                    obj = modifyValue(sourceNode, inputNode, type, value, step, results);
                }
                // Formatting applies to reset and stepped values alike.
                obj = format(obj, processingContext.getTagDataStore());
                value = obj.toString();
            }
        }
        catch (final ParseException e) {
            if (results.isStatusSupportted(ResultLevel.WARNING)) {
                results.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.WARNING, e.getMessage()));
            }
            // return now as we've warned the user...
            return;
        }

        // Reached only when every check passed; an early return above writes nothing, though a
        // tag-backed reset has already reset the tag.
        m_value.set(processingContext, results, sourceNode, inputNode, value);

        if (results.isStatusSupportted(ResultLevel.PASS)) {
            results.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.PASS, null));
        }
    }

    private void initialise(FieldActionProcessingContext pc) {
        // Locking on the instance makes concurrent first calls create only one transfer.
        synchronized (this) {
            if (m_value == null) {
                if (isUseTags()) {
                    // If the expression yields a tag name and the store reports that tag mutable,
                    // the tag itself holds the running value between runs.
                    final String tagName = TagUtils.getOnlyTagName(getExpression());
                    if (tagName != null) {
                        final TagDataStore tds = pc.getTagDataStore();
                        if (tds.isMutable(tagName)) {
                            m_value = new ValueTransfer() {
                                @Override
                                public String get(FieldActionProcessingContext processingContext, ActionResultCollection results, FieldActionObject sourceNode,
                                        FieldActionObject inputNode) {
                                    return getTagReplacedValue(processingContext.getTagDataStore(), getExpression(), processingContext, results, sourceNode)
                                            .toString();
                                }

                                @Override
                                public void set(FieldActionProcessingContext processingContext, ActionResultCollection results, FieldActionObject sourceNode,
                                        FieldActionObject inputNode, String value) {
                                    // Keeps the tag and the node's VALUE attribute in step.
                                    processingContext.getTagDataStore().setValue(tagName, value);
                                    inputNode.setAttribute(FieldActionObjectAttribute.VALUE, value);
                                }

                                @Override
                                public String reset(FieldActionProcessingContext processingContext, ActionResultCollection results, FieldActionObject sourceNode,
                                        FieldActionObject inputNode) {
                                    // Resets the tag in the store, then reads the start value back
                                    // through the expression.
                                    processingContext.getTagDataStore().resetValue(tagName);
                                    return getTagReplacedValue(processingContext.getTagDataStore(), getExpression(), processingContext, results, sourceNode)
                                            .toString();
                                }
                            };
                            return;
                        }
                    }
                }
                // Fallback when tags are off, the expression gives no tag name or the tag is not
                // mutable: the running value lives in the node's VALUE attribute.
                m_value = new ValueTransfer() {
                    @Override
                    public String get(FieldActionProcessingContext processingContext, ActionResultCollection results, FieldActionObject sourceNode,
                            FieldActionObject inputNode) {
                        // A missing VALUE gives null, which process treats as empty and answers
                        // with a reset.
                        if (inputNode.getAttribute(FieldActionObjectAttribute.VALUE) != null) {
                            return inputNode.getAttribute(FieldActionObjectAttribute.VALUE).toString();
                        }
                        else {
                            return null;
                        }
                    }

                    @Override
                    public void set(FieldActionProcessingContext processingContext, ActionResultCollection results, FieldActionObject sourceNode,
                            FieldActionObject inputNode, String value) {
                        inputNode.setAttribute(FieldActionObjectAttribute.VALUE, value);
                    }

                    @Override
                    public String reset(FieldActionProcessingContext processingContext, ActionResultCollection results, FieldActionObject sourceNode,
                            FieldActionObject inputNode) {
                        // The starting value is the expression, with tags resolved when tags are
                        // enabled.
                        String value = getExpression();
                        if (isUseTags()) {
                            value = getTagReplacedValue(processingContext.getTagDataStore(), value, processingContext, results, sourceNode).toString();
                        }
                        return value;
                    }
                };
            }
        }
    }

    private Object modifyValue(FieldActionObject sourceNode, FieldActionObject inputNode, Type type, Object value, Object step, ActionResultCollection results) {
        try{
            // Any exception from the type, not only a bad step, is turned into a warning.
            return type.incrementValue(value, step, isPositiveIncrement());
        }catch(Exception e){
            if (results.isStatusSupportted(ResultLevel.WARNING)) {
                results.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.WARNING, e.getMessage()));
            }
        }

        //incrementing failed - just use the current value
        return value;
    }

    @Override
    public void validate(final FieldActionObject contextObject, final ActionResultCollection resultSet) {

        final Type type = (Type) contextObject.getAttribute(FieldActionObjectAttribute.TYPE);
        if (type == null) {
            return;
        }
        // Tag-bearing expressions are known only at run time, so only literal ones are parsed
        // here.
        if (!isUseTags() || !TagUtils.containsTags(getExpression())) {
            try {
                type.valueOf(getExpression());
            }
            catch (final ParseException e) {
                if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {
                    resultSet.add(new ActionResultImpl(null, null, this, ResultLevel.WARNING, e.getMessage()));
                }
            }
        }

        // for the step value as well, checking numeric inc / dec.
        if ((!isStepUseTags() || !TagUtils.containsTags(getStepValue()))
                && !type.isValidIncrementValue(getStepValue())) {
            // Raised only for a step without resolvable tags that the type rejects as an
            // increment; these warnings carry no nodes.
            if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {
                resultSet.add(new ActionResultImpl(null, null, this, ResultLevel.WARNING, GHMessages.AbstractStepAction_invalidType));
            }
        }
    }

    @Override
    public void saveState(final Config config) {
        super.saveState(config);
        // Step settings live in the fieldAction child; when it is absent, only the base and
        // formatting state are saved.
        final Config cfg = config.getChild("fieldAction");
        if (cfg != null) {
            // A step that is the STEP_DEFAULT constant is not written; restoreState falls back to
            // the same default when the key is missing.
            if (getStepValue() != STEP_DEFAULT) {
                cfg.set(STEP, getStepValue());
            }
            // Only false is written, because true is the default.
            if (!isStepUseTags()) {
                cfg.set(STEP_USE_TAGS, isStepUseTags());
            }
        }
        m_formatHelper.saveState(config);
    }

    @Override
    public void restoreState(final Config config) {
        super.restoreState(config);
        final Config cfg = config.getChild("fieldAction");
        if (cfg != null) {
            setStepValue(cfg.getString(STEP, STEP_DEFAULT));
            setStepUseTags(cfg.getBoolean(STEP_USE_TAGS, STEP_USE_TAGS_DEFAULT));

            // The expression is read from the same child under "exp", defaulting to "0".
            setExpression(cfg.getString("exp", VALUE_DEFAULT));
        }
        m_formatHelper.restoreState(config);
    }

    @Override
    public boolean equals(final Object obj) {
        // Steps compare through String.valueOf, so two null steps match; an object that
        // super.equals accepts but that is not an AbstractStepAction fails the cast and yields
        // false.
        boolean eq = super.equals(obj);
        try {
            eq = eq
                    && String.valueOf(getStepValue()).equals(String.valueOf(((AbstractStepAction) obj).getStepValue())) && isStepUseTags() == ((AbstractStepAction) obj)
                            .isStepUseTags();

        }
        catch (final ClassCastException e) {
            eq = false;
        }

        return eq;
    }

    @Override
    public int hashCode() {
        // Mixes in the tag flag and, when present, the step hash, each with multiplier 37.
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

    protected AbstractStepAction copyTo( final AbstractStepAction other ) {
        // Copies the step, its tag flag and the formatting state; m_value is not copied, so the
        // copy chooses its own transfer on first use.
        super.copyTo(other);
        other.setStepValue(getStepValue());
        other.setStepUseTags(isStepUseTags());
        FormatHelper.copyTo(m_formatHelper, other, getClass());
        return other;
    }

    /*
     * Implementation of FormattableFieldAction
     */
    @Override
    public FormattingModel getFormattingModel() {
        return m_formatHelper.getFormattingModel();
    }

    @Override
    public void setFormattingModel(FormattingModel formatter) {
        m_formatHelper.setFormattingModel(formatter);
    }

    @Override
    public boolean isActive() {
        return m_formatHelper.isActive();
    }

    @Override
    public Object format(Object value, TagDataStore tds) {
        return m_formatHelper.format(value, tds);
    }

    private static interface ValueTransfer {
        /**
         * get reads the current value, set stores a new one, and reset returns the starting value,
         * possibly resetting the stored value first.
         */
        public String get(FieldActionProcessingContext processingContext, ActionResultCollection results, FieldActionObject sourceNode, FieldActionObject inputNode);

        public void set(FieldActionProcessingContext processingContext, ActionResultCollection results, FieldActionObject sourceNode, FieldActionObject inputNode,
                String value);

        public String reset(FieldActionProcessingContext processingContext, ActionResultCollection results, FieldActionObject sourceNode, FieldActionObject inputNode);
    }
}
