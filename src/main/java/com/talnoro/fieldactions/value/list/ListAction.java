/*
 * Supplies a field value from a delimited list, stepping to the next entry each time process runs
 * and wrapping back to the first entry after the last. The expression is split by the separator
 * into a cached token list, and setExpression and setListSeparator discard that cache so the next
 * read re-splits. process picks the item at the current position and advances the position. It
 * then optionally replaces tags, converts the item through the input node's type and applies
 * formatting before writing the VALUE attribute. A non-default separator and position are
 * persisted through saveState and restoreState alongside the formatting settings.
 */
package com.talnoro.fieldactions.value.list;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.value.FormatHelper;
import com.talnoro.fieldactions.value.FormattableFieldAction;
import com.talnoro.fieldactions.value.ModifyAction;
import com.talnoro.fieldactions.value.ResetAction;
import com.talnoro.fieldactions.value.formatting.FormattingModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.Type;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * An action that returns the next value in the list of configured values.
 */
public class ListAction extends ResetAction implements FormattableFieldAction {
	/**
	 * Config keys under the fieldAction child; saveState writes them only when their values differ
	 * from the defaults below.
	 */
	private static final String LIST_SEPARATOR = "lsep";
	private static final String LIST_POSITION = "lPos";

	private static final String DEFAULT_LIST_SEPARATOR = ",";

	private static final int DEFAULT_LIST_POS = 0;

	/**
	 * Holds the formatting model; getFormattingModel, setFormattingModel, isActive, format,
	 * saveState, restoreState and copyTo all delegate to it.
	 */
	private final FormattableFieldAction m_formatHelper = new FormatHelper();

	/**
	 * Clearing the cached tokens makes the next read split the expression with the new separator.
	 */
	public void setListSeparator(String p_separator) {
		this.m_listSeparator = p_separator;
		reset();
	}

	public String getListSeparator() {
		return this.m_listSeparator == null ? DEFAULT_LIST_SEPARATOR : this.m_listSeparator;
	}

	/**
	 * Splits the expression lazily and caches the tokens until reset() clears them. The separator
	 * is taken literally, so "." or "|" splits only at that character.
	 * String.split drops trailing empty tokens, so "a,b," gives two items, while an empty
	 * expression gives one empty item.
	 */
	private List<String> getListValuesList() {
		if (m_listValuesList == null) {
			m_listValuesList = new ArrayList<String>();

			String seperator = getListSeparator();
			if (seperator.equals(".")){
				seperator = "\\.";
			} else {
				seperator = Pattern.quote(seperator);
			}
			for (String token : getExpression().split(seperator)) {
				m_listValuesList.add(token);
			}
		}
		return m_listValuesList;
	}

	/**
	 * A negative position is clamped to 0 and stored, so the indexing in X_getNextListItem never
	 * starts below zero.
	 */
	public int getListPos() {
		if (this.m_listPos < 0) {
			this.m_listPos = 0;
		}
		return this.m_listPos;
	}

	public void setListPos(int p_listPos) {
		this.m_listPos = p_listPos;
	}

	/**
	 * Transient cache of split tokens; null means it must be rebuilt from the current expression
	 * and separator.
	 */
	private transient List<String> m_listValuesList = null;

	private String m_listSeparator = DEFAULT_LIST_SEPARATOR;

	private int m_listPos = DEFAULT_LIST_POS;

	public static final String NAME = GHMessages.ModifyAction_list;

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getActionType() {
		return ModifyAction.LIST_TYPE;
	}

	@Override
	public int getOuterType() {
		return FieldAction.VALUE;
	}

	@Override
	public void process(FieldActionProcessingContext p_context,  ActionResultCollection p_result, FieldActionObject p_sourceNode, FieldActionObject p_inputNode) {
		// Rewinds to the first item on the first iteration when on-start reset is set, or every N
		// iterations when that mode is set: with N = 3, iterations 1, 4 and 7 give (iteration - 1)
		// % 3 == 0 and rewind.
		if ((isOnStart() && p_context.getNumOfIterations() - 1 == 0)
				|| (isOnNIterations() && (p_context.getNumOfIterations() - 1) % getNIterations() == 0)) {
			setListPos(0);
		}

		String value = X_getNextListItem();
		// The position advances before tag replacement and type conversion, so an item that fails
		// either step is still consumed and the next call moves on to the following item.
		setListPos(getListPos() + 1);

		// A missing tag is reported at COMPILE level and the node's value is left unchanged.
		if (isUseTags() && TagUtils.containsTags(value)) {
			try {
				value = getTagReplacedValue(p_context.getTagDataStore(), value, p_context, p_result, p_sourceNode).toString();
			} catch (TagNotFoundException e) {
				if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.COMPILE)) {
					p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.COMPILE, e.getMessage()));
				}
				return;
			}
		}

		try {
			// With no type attribute the item stays as text; otherwise the type parses it and
			// renders it back to text, and a parse failure is reported as a WARNING that also
			// leaves the node's value unset.
			Type type = (Type) p_inputNode.getAttribute(FieldActionObjectAttribute.TYPE);

			if (type != null){
				value = type.valueOf(value).toString();
			}
		} catch (ParseException e) {
			if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
				p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.WARNING, e.getMessage()));
			}
			return;
		}

		value = format(value, p_context.getTagDataStore()).toString();
		p_inputNode.setAttribute(FieldActionObjectAttribute.VALUE, value);

		// Only an item that passed tag replacement, type conversion and formatting is recorded as
		// PASS.
		if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)) {
			p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.PASS, null));
		}
	}

	@Override
	public void validate(FieldActionObject contextObject, ActionResultCollection resultSet) {
		Type type = (Type) contextObject.getAttribute(FieldActionObjectAttribute.TYPE);
		if (type == null) {
			return;
		}

		// Validation parses only non-empty items, and only when tags are enabled and the item has
		// no tags. If type is null, no item is checked.
		if (getListValuesList() == null || getListValuesList().size() <= 0) {
			// some warning may be appropriate
		} else {
			for (int i = 0; i < getListValuesList().size(); i++) {
				try {
					String s = getListValuesList().get(i);
					if (s != null && s.length() > 0 && isUseTags() && !TagUtils.containsTags(s)) {
						try {
							type.valueOf(s);
						} catch (ParseException e) {
							if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
								resultSet.add(new ActionResultImpl(null, null, this, ActionResultCollection.ResultLevel.WARNING, e.getMessage()));
							}
						}
					}
				} catch (ClassCastException ex) {
					continue;
				}
			}
		}
	}

	@Override
	public void setExpression(String p_listValues) {
		// Clearing the cache after storing the expression makes the next process or validate call
		// re-split the new text.
		super.setExpression(p_listValues);

		reset();
	}

	/**
	 * @see com.talnoro.fieldactions.value.ResetAction#getExpression()
	 */
	@Override
	public String getExpression() {
		// A null expression reads as empty, which splits into a single empty item.
		String exp = super.getExpression();
		if (exp == null) {
			exp = "";
		}
		return exp;
	}

	@Override
	public void saveState(Config p_config) {
		super.saveState(p_config);
		Config config = p_config.getChild("fieldAction");
		if (config != null) {
			// Defaults are omitted from the saved config, and restoreState falls back to the same
			// defaults when a key is absent.
			if (!getListSeparator().equals(DEFAULT_LIST_SEPARATOR)) {
				config.set(LIST_SEPARATOR, getListSeparator());
			}
			if (getListPos() != DEFAULT_LIST_POS) {
				config.set(LIST_POSITION, getListPos());
			}
			m_formatHelper.saveState(config);
		}
	}

	@Override
	public void restoreState(Config p_config) {
		super.restoreState(p_config);
		Config config = p_config.getChild("fieldAction");
		if (config != null) {
			// setListSeparator also drops the token cache, so a restored separator takes effect on
			// the next read.
			setListSeparator(config.getString(LIST_SEPARATOR, DEFAULT_LIST_SEPARATOR));
			setListPos(config.getInt(LIST_POSITION, DEFAULT_LIST_POS));
			m_formatHelper.restoreState(config);
		}
	}

	private void reset() {
		m_listValuesList = null;
	}

	/**
	 * Wraps with a modulo once the end is reached. For 3 items at position 5, the position becomes
	 * 2. An empty list, from an expression of only separators, yields an empty item.
	 */
	private String X_getNextListItem() {
		if (getListValuesList().isEmpty()) {
			return "";
		}

		if (getListPos() < getListValuesList().size()) {
			return getListValuesList().get(getListPos());
		} else {
			// The wrapped position is stored, so the following call continues from it instead of
			// recomputing the modulo.
			setListPos(getListPos() % getListValuesList().size());
			// Repeat the list
			return getListValuesList().get(getListPos());
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Equality adds only the separator to the inherited comparison; the list position is
		// ignored, and any object that is not a ListAction compares unequal.
		boolean eq = super.equals(obj);
		try {
			ListAction realObj = (ListAction) obj;
			return eq && String.valueOf(getListSeparator()).equals(String.valueOf(realObj.getListSeparator()));
		} catch (ClassCastException e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// getListSeparator never returns null, so the separator always contributes, keeping the
		// hash in step with equals.
		if (getListSeparator() != null) {
			result = 37 * result + getListSeparator().hashCode();
		}
		return result;
	}

	/**
	 * @see com.talnoro.fieldactions.FieldAction#cloneAction()
	 */
	@Override
	public FieldAction cloneAction() {
		return copyTo(new ListAction());
	}

	/**
	 * Copies the position, separator and formatting settings onto the target after the inherited
	 * fields; setting the separator on the target also clears its token cache.
	 */
	private ListAction copyTo(ListAction target) {

		super.copyTo(target);
		target.setListPos(getListPos());
		target.setListSeparator(getListSeparator());
		FormatHelper.copyTo(m_formatHelper, target, getClass());
		return target;
	}

	@Override
	public FormattingModel getFormattingModel() {
		return m_formatHelper.getFormattingModel();
	}

	@Override
	public void setFormattingModel(FormattingModel model) {
		m_formatHelper.setFormattingModel(model);
	}

	@Override
	public boolean isActive() {
		return m_formatHelper.isActive();
	}

	@Override
	public Object format(Object unformatted, TagDataStore tds) {
		return m_formatHelper.format(unformatted,  tds);
	}
}
