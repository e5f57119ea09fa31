/*
 * Holds a single expression string that may contain tags, saves and restores it under the
 * "fieldAction" child of a Config, and resolves its tags against a TagDataStore when asked. The
 * use-tags flag is fixed at true: its setter does nothing, so restoring, copying and comparing it
 * never changes anything. Subclasses use getTagReplacedValue to evaluate the expression and
 * resolvesToEmpty to test whether it resolves to nothing.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagUtils;

import java.util.Collection;

/**
 * <p>The tag expression field action implementation. This implementation takes a single
 * expression which may contain a tag and provides methods to query the tag and use
 * tag flags such as using the gui accordingly. This should be extended by any
 * field action that want's to use an expression with a tag, such as the Equality
 * action.</p>
 */
public abstract class TagExpressionAction extends AbstractFieldAction implements EditableFieldAction {
	/**
	 * Config key under the "fieldAction" child for the expression text.
	 */
	public static final String EXPRESSION = "exp";
	private static final String EXPRESSION_DEFAULT = "";

	/**
	 * Config key for the use-tags flag; it is never written because the flag always equals its
	 * default.
	 */
	private static final String USE_TAGS = "tags";
	private static final boolean USE_TAGS_DEFAULT = true;

	private String m_expression = EXPRESSION_DEFAULT;
	/**
	 * Final and true, so isUseTags always returns true whatever setUseTags or a restored config
	 * says.
	 */
	private final boolean m_useTags = true;


//	====================================================================
//	 PUBLIC METHODS
//	====================================================================

	public String getExpression() {
		return m_expression;
	}

	public void setExpression(String expression) {

		// Null is replaced by the default, which keeps the expression non-null for equals,
		// hashCode and tag extraction.
		if (expression == null) {
			m_expression = EXPRESSION_DEFAULT;
		} else {
			m_expression = expression;
		}
	}

	public boolean isUseTags() {
		return m_useTags;
	}

	// ignores the given value as tags are always used
	public void setUseTags(boolean p_useTags) {

	}


//	====================================================================
//	STORE / RESTORE
//	====================================================================

	@Override
    public void saveState(Config config) {

		super.saveState(config);

		// Without a "fieldAction" child nothing of this class is saved, only what the superclass
		// writes.
		Config child = config.getChild("fieldAction");
		if (child != null) {
			// The expression is written only when it differs from the default, so restoreState
			// reading that default for a missing key round-trips it.
			if ((EXPRESSION_DEFAULT == null && getExpression() != null)
					|| (EXPRESSION_DEFAULT != null && !EXPRESSION_DEFAULT.equals(getExpression()))) {

				child.set(EXPRESSION, getExpression());
			}

			if (USE_TAGS_DEFAULT != isUseTags()) {
				child.set(USE_TAGS, isUseTags());
			}
		}
	}

	@Override
    public void restoreState(Config config) {

		super.restoreState(config);

		Config child = config.getChild("fieldAction");

		if (child != null) {

			// Missing keys fall back to the defaults, and setExpression maps a null result to the
			// default.
			setExpression(child.getString(EXPRESSION, EXPRESSION_DEFAULT));
			setUseTags(child.getBoolean(USE_TAGS, USE_TAGS_DEFAULT));
		}
	}


//	====================================================================
//	EQUALITY / HASH CODE
//	====================================================================

	@Override
    public boolean equals(Object object) {

		// Compares subclass fields only after the superclass agrees; a non-TagExpressionAction
		// argument throws ClassCastException on the cast, which is caught and gives false.
		if (super.equals(object)) {

			try {

				if (((getExpression() != null || ((TagExpressionAction) object).getExpression() != null) &&
				        !getExpression().equals(((TagExpressionAction) object).getExpression())) ||
				        isUseTags() != ((TagExpressionAction) object).isUseTags()) {

				    return false;
				}
				return true;
			} catch (ClassCastException e) {
				return false;
			}

		}
		return false;
	}

	@Override
    public int hashCode() {

		int result = super.hashCode();
		// isUseTags is always true, so this step always adds 0 after multiplying by 37; the
		// expression hash follows.
		result = 37 * result + (isUseTags() ? 0 : 1);

		if (getExpression() != null) {

			result = 37 * result + getExpression().hashCode();
		}
		return result;
	}


//	====================================================================
//	EDITABLE FIELD ACTION
//	====================================================================

	@Override
    public String getValue() {
		return getExpression();
	}

	@Override
    public void setValue(String value) {
		setExpression(value);
	}


//  ====================================================================
//  OBJECT
//  ====================================================================

	@Override
    public String toString() {
		return getExpression();
    }

//	====================================================================
//	TAG REPLACEMENT
//	====================================================================

	public Object getTagReplacedValue(TagDataStore tagDataStore,
                                         String value,
			                             FieldActionProcessingContext context,
                                         ActionResultCollection result,
                                         FieldActionObject sourceObject) throws TagNotFoundException {

		// Text without tags is returned unchanged even when no store is given; text with tags
		// needs a store or a TagNotFoundException is thrown.
		if (!TagUtils.containsTags(value)) {

		    return value;

		} else if (tagDataStore == null) {

		    throw new TagNotFoundException(GHMessages.TagExpressionAction_tagUndefined);

		} else {

		    TagReplacer replacer = new TagDataStoreTagReplacer(tagDataStore);
		    // Replacement goes through the processing context, result collection and source
		    // object, so lookups can report into the given results.
		    return replacer.processTaggedString(value, context, result, sourceObject);
		}
	}

    @Override
    public void getDependencies(Collection<? super String> results) {
        String expr = getExpression();
        if (expr != null) {
            // Tag names referenced by the expression are added to the caller's collection; nothing
            // is removed or cleared.
            TagUtils.extractTagNames(expr, results);
        }
    }

    @Override
    public void getTagNames(Collection<? super String> names) {
        TagUtils.extractTagNames(getExpression(), names);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

//  ====================================================================
//  COPY TO
//  ====================================================================

	protected TagExpressionAction copyTo(TagExpressionAction target) {
		// Copies superclass state, then expression and enabled flag; the use-tags copy has no
		// effect because the setter ignores it.
		super.copyTo(target);
		target.setExpression(getExpression());
		target.setUseTags(isUseTags());
		target.setEnabled(isEnabled());

		return target;
	}


//  ====================================================================
//  STATIC NON-PUBLIC
//  ====================================================================

	/**
	 * Answers
	 * <code><cite>true</cite></code> if the expression resolves to an empty
	 * string.
	 *
	 * @param eqa
	 *            Field action to check for a resolution
	 * @param tds
	 *            Tag Data Store
	 * @return <code><cite>true</cite></code> if the resolution is the empty
	 *         string. Otherwise <code><cite>false</cite></code>.
	 */
	static boolean resolvesToEmpty(TagExpressionAction eqa, TagDataStore tds) {
		// Returns true when replacement yields null, text that converts to empty, or a tag that
		// cannot be found; a missing tag counts as empty rather than failing.
		TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tds);

		try {
			Object value = replacer.processTaggedString(eqa.getExpression());

			if (value == null) {
				return true;
			}

			return String.valueOf(value).isEmpty();

		} catch (TagNotFoundException e) {
			return true;
		}
	}
}
