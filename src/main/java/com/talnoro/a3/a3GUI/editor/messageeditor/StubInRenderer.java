/*
 * Renders a row's stub-in cell and picks which column an edit of that row belongs to. Both paths
 * build the same list of enabled actions, each paired with its category. Only a list with exactly
 * one pair counts as a primary action, whose category then chooses a column, or an icon and text.
 * With no pair the cell is disabled, and with several it shows a multiple-actions label.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategories;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.validate.name.NameAction;
import com.talnoro.fieldactions.validate.type.TypeAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.UserTagConstants;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang.StringUtils;

public class StubInRenderer extends DefaultTableCellRenderer {

	/**
	 * Enabled type or name checks are left out of the list, so they never count as a primary
	 * action.
	 */
	private static final Set<Class<?>> USELESS_FIELD_ACTIONS =
			new HashSet<>(FieldActionUtils.unmodifiableList(TypeAction.class, NameAction.class));

	/**
	 * Builds a new list on each call, with enabled filter actions first and enabled field actions
	 * after them.
	 */
	@SuppressWarnings("unchecked")
	private static Iterable<PairValue<FieldActionCategory, FieldAction>> asViewOfEnabledFieldActions(
			MessageFieldNode node) {
		final List<PairValue<FieldActionCategory, FieldAction>> actions = new ArrayList<>();

		for (final FieldAction action : node.getFilterActionGroup()) {
			if (action.isEnabled()) {
				actions.add(PairValue.of(FieldActionCategories.MAP_BACK_FILTER_ACTIONS.apply(action), action));
			}
		}

		for (final FieldAction action : node.getFieldActionGroup()) {
			if (action.isEnabled() && !USELESS_FIELD_ACTIONS.contains(action.getClass())) {
				final FieldActionCategory category = FieldActionCategories.MAP_BACK_FIELD_ACTIONS.apply(action);
				// Value-category field actions are dropped, and on a publisher node every field
				// action is dropped, so publisher rows list only filter actions.
				if (category != FieldActionCategory.VALUE && !node.isPublisher()) {
					actions.add(PairValue.of(category, action));
				}
			}
		}

		// This fallback applies when nothing was collected but the expression is not blank. The
		// node's primary action is then listed unchecked, even if it is disabled.
		if (actions.isEmpty() && StringUtils.isNotBlank(node.getExpression())) {
			// An unknown field action, (probably) the primary action.
			final FieldAction primary = node.getPrimaryAction();
			actions.add(PairValue.of(FieldActionCategories.MAP_BACK_FIELD_ACTIONS.apply(primary), primary));
		}

		return actions;
	}

	/**
	 * If there is a single primary action, its column is used. Otherwise non-blank text goes to
	 * the tags-stored column when the store holds it as a mutable tag, and to the primary filter
	 * column if not. For example, two enabled actions plus the text of a mutable tag give the
	 * tags-stored column. Blank or non-string values give null.
	 */
	public static MessageModelColumns editAsPerColumn(MessageFieldNode node, Object aValue, TagDataStore tagDataStore) {
		final FieldActionCategory primary = getFieldActionCategory(node);
		if (primary != null) {
			return getColumnForCategory(primary);
		}
		if (aValue instanceof String) {
			final String text = (String) aValue;

			if (StringUtils.isNotBlank(text)) {
				if (tagDataStore.contains(text) && tagDataStore.isMutable(text)) {
					return MessageModelColumns.COLUMN_NAME_OF_TAGS_STORED;
				}
				return MessageModelColumns.COLUMN_PRIMARY_FILTER_ACTION;
			}
		}
		return null;
	}

	public static MessageModelColumns editAsPerColumn(MessageFieldNode node) {
		final FieldActionCategory primary = getFieldActionCategory(node);
		if (primary != null) {
			return getColumnForCategory(primary);
		}
		// With no single primary action, a field node goes to the stub-in column and a message
		// node gives null.
		if (!node.isMessage()) {
			return MessageModelColumns.COLUMN_STUB_IN;
		}
		return null;
	}

	// Iff it's unambiguous what the primary field action is.
	private static FieldActionCategory getFieldActionCategory(MessageFieldNode node) {
		// Zero entries, or two or more, give null.
		final Iterator<PairValue<FieldActionCategory, FieldAction>> iterator = asViewOfEnabledFieldActions(node).iterator();
		if (iterator.hasNext()) {
			final PairValue<FieldActionCategory, FieldAction> first = iterator.next();
			if (!iterator.hasNext()) {
				return first.getFirst();
			}
		}
		return null;
	}

	private static MessageModelColumns getColumnForCategory(final FieldActionCategory category) {
		// VALUE and VALIDATE share the primary field-action column; any other category gives null.
		switch (category) {
		case FILTER:
			return MessageModelColumns.COLUMN_PRIMARY_FILTER_ACTION;
		case VALUE:
		case VALIDATE:
			return MessageModelColumns.COLUMN_PRIMARY_FIELD_ACTION;
		case STORE:
			return MessageModelColumns.COLUMN_NAME_OF_TAGS_STORED;
		default:
			return null;
		}
	}

	/**
	 * A MessageTreeValue is unwrapped to its value, and any other non-string type gives an empty
	 * string.
	 */
	private static String getText(final FieldActionCategory category, final MessageFieldNode node) {
		final Object value = MessageModel.getValueAt(node, getColumnForCategory(category));
		if (value instanceof MessageTreeValue) {
			return ((MessageTreeValue) value).getValue();
		}
		if (value instanceof String) {
			return (String) value;
		}
		return "";
	}

	@SuppressWarnings("unchecked")
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Passing an empty string clears the text, so a row with no single action shows no text
		// while still getting the base selection styling.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		final MessageFieldNode node = ((MessageTree) table).getNodeAtRow(row);

		// See if there is an unambiguous, enabled field-action.
		Iterator<PairValue<FieldActionCategory, FieldAction>> iterator = asViewOfEnabledFieldActions(node).iterator();
		// The node's own category is kept unless one action is found; it is the category handed to
		// the decorator.
		FieldActionCategory shownCategory = node.getPrimaryActionCategory();

		if (iterator.hasNext()) {
			final PairValue<FieldActionCategory, FieldAction> first = iterator.next();
			if (!iterator.hasNext()) {
				// Only the expression fallback can list a disabled action, and that greys the cell
				// out.
				setEnabled(first.getSecond().isEnabled());
				final FieldActionCategory category = first.getFirst();
				switch (shownCategory = category) {
				case FILTER:
					setIcon(GeneralGUIUtils.getIcon(MessageModelColumns.COLUMN_PRIMARY_FILTER_ACTION.getIconPath()));
					setText(getText(category, node));
					break;
				case VALUE:
					setIcon(GeneralGUIUtils.getIcon(MessageModelColumns.COLUMN_PRIMARY_FIELD_ACTION.getIconPath()));
					setText(getText(category, node));
					break;
				case VALIDATE:
					setIcon(GeneralGUIUtils.getIcon(MessageModelColumns.COLUMN_ENABLE_VALIDATE_ACTIONS.getIconPath()));
					setText(getText(category, node));
					break;
				case STORE:
					final StoreAction store = (StoreAction) first.getSecond();
					// Data-model stores show the tag name without its data-mode prefix, with the
					// key image when the value locates the entity at runtime.
					if (store.isDataModelAction()) {
						setText(UserTagConstants.trimDataModePrefix(store.getTagName()));
						if (store.isValueUsedToLocateEntityRuntime()) {
							setIcon(GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/key.png"));
						} else {
							setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/Ecore.gif"));
						}
					} else {
						setText(store.getTagName());
						setIcon(GeneralGUIUtils.getIcon(MessageModelColumns.COLUMN_NAME_OF_TAGS_STORED.getIconPath()));
					}
					break;
				}
			} else {
				// Two or more actions are shown as enabled, with the multiple-actions label and no
				// icon.
				setEnabled(true);
				setText(GHMessages.StubInRenderer_multiActions);
				setIcon(null);
			}
		} else {
			setEnabled(false);
			setIcon(null);
		}
		return MessageTreeValidateRenderer.decorate(this, node, MessageTreeValidateRenderer.RenderMode.RULES, shownCategory);
	}
}
