/*
 * Builds a field action menu for one or more selected message field nodes, so the user can flip
 * enable, find and write states across all matching actions at once. The constructor walks each
 * node's field actions and, unless filters are excluded, its filter actions. It sorts them by
 * category, then by sub-menu name, then by bulk command into FieldActionCollection buckets.
 * buildMenu turns that three-level map into nested JMenus. Each item shows the bucket's state icon
 * and, when clicked, applies one target state to every action in the bucket and notifies the
 * updater for each owning node.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategories;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.gui.MultipleDataActionsEditor;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Function;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.commons.lang.StringUtils;

public final class FieldActionMenu extends JMenu {
	/**
	 * True only for a single-node menu. In that case a field action's own non-blank name labels
	 * its sub-menu; otherwise the generic action name is used, so like actions from different
	 * nodes merge into one bucket.
	 */
	private final boolean m_isNameShown;
	private final MessageFieldNodeUpdater m_mfnUpdater;

	/**
	 * Summarises the states of all actions in a bucket. It is NONE before any action is added,
	 * TRUE or FALSE while every added action agrees, and BOTH once they disagree. The target is
	 * what a click sets: an all-true bucket is set to false, while FALSE and BOTH set everything
	 * true. Example: adding true then false goes NONE to TRUE to BOTH, so clicking sets all to
	 * true.
	 */
	private enum BulkState {
		BOTH("com/talnoro/ghTester/images/question16.png", true) { //$NON-NLS-1$
			@Override
			public BulkState update(boolean commandState) {
				return BOTH;
			}

		}, NONE(null, false) {

			@Override
			public BulkState update(boolean commandState) {
				return commandState ? TRUE : FALSE;
			}

		}, TRUE("com/talnoro/a3/a3GUI/images/pass.gif", false) { //$NON-NLS-1$
			@Override
			public BulkState update(boolean commandState) {
				return commandState ? TRUE : BOTH;
			}

		}, FALSE(null, true) {
			@Override
			public BulkState update(boolean commandState) {
				return commandState ? BOTH : FALSE;
			}

		};

		/**
		 * Only TRUE and BOTH carry an icon path; NONE and FALSE hold null.
		 */
		private String iconPath;
		private boolean target;

		private BulkState(String iconPath, boolean target) {
			this.iconPath = iconPath;
			this.target = target;
		}

		Icon getIcon() {
			return GeneralGUIUtils.getIcon(iconPath);
		}

		boolean getTargetState() {
			return target;
		}

		/**
		 * Provide the new state once an action has been performed with the
		 * command state.
		 * 
		 * @param commandState
		 *            the state of the command
		 * @return the new state, never <code>null</code>.
		 */
		public abstract BulkState update(boolean commandState);
	}

	/**
	 * Each command reads and writes one boolean of a field action. ENABLE works on any action.
	 * FIND works only on store actions that are data model actions. WRITE is FIND inverted, so
	 * setting WRITE true clears the flag that says the value locates an entity.
	 */
	private enum BulkCommands {
		ENABLE {
			@Override
			public String getName() {
				return GHMessages.FieldActionMenu_enable;
			}

			@Override
			public boolean getState(FieldAction a) {
				return a.isEnabled();
			}

			@Override
			public void setState(FieldAction a, boolean state) {
				a.setEnabled(state);
			}

			@Override
			boolean canOperateOn(FieldAction a) {
				return true;
			}

		},
		WRITE {

			@Override
			public String getName() {
				return MultipleDataActionsEditor.DataModelStoreAction.WRITE.toString();
			}

			@Override
			public boolean getState(FieldAction a) {
				return !FIND.getState(a);
			}

			@Override
			public boolean canOperateOn(FieldAction a) {
				return FIND.canOperateOn(a);
			}

			@Override
			public void setState(FieldAction a, boolean state) {
				FIND.setState(a, !state);
			}

		},
		FIND {

			@Override
			public String getName() {
				return MultipleDataActionsEditor.DataModelStoreAction.FIND.toString();
			}

			@Override
			public boolean getState(FieldAction a) {
				// The cast relies on canOperateOn, which fillFieldActions checks before adding, so
				// only data model store actions reach FIND or WRITE.
				return ((StoreAction) a).isValueUsedToLocateEntity();
			}

			@Override
			public boolean canOperateOn(FieldAction a) {
				if (a instanceof StoreAction) {
					if (((StoreAction) a).isDataModelAction()) {
						return true;
					}
				}
				return false;
			}

			@Override
			public void setState(FieldAction a, boolean state) {
				((StoreAction) a).setValueUsedToLocateEntity(state);
			}
		};

		/**
		 * @return The human readable-text for the command without the
		 *         representing item name.
		 */
		abstract String getName();

		/**
		 * @param a
		 *            the action to check
		 * @return <code>true</code> if this field action supports the command,
		 *         otherwise <code>false</code>.
		 */
		abstract boolean canOperateOn(FieldAction a);

		abstract boolean getState(FieldAction a);

		abstract void setState(FieldAction a, boolean state);
	}

	public interface MessageFieldNodeUpdater {
		void nodeUpdated(MessageFieldNode mfn);
	}

	/**
	 * Bucket of actions for one command under one sub-menu name, each mapped to the node it came
	 * from so that node can be refreshed after a change. bulkState is folded over every add, so
	 * the icon and the click target reflect all added actions.
	 */
	private abstract static class FieldActionCollection {
		/**
		 * Keyed by identity so that the lookup does not depend on the
		 * equals/hash of {@link FieldAction}.
		 */
		private final Map<FieldAction, MessageFieldNode> actions = new IdentityHashMap<FieldAction, MessageFieldNode>();
		private BulkState bulkState = BulkState.NONE;

		public void add(FieldAction a, MessageFieldNode node) {
			bulkState = bulkState.update(getCommand().getState(a));
			// Adding the same action twice folds its state in again but keeps a single map entry.
			actions.put(a, node);
		}

		/**
		 * Every action receives the same target from bulkState as it stood before the loop.
		 * bulkState itself is not changed by executing.
		 */
		public final void execute() {
			for (Map.Entry<FieldAction, MessageFieldNode> pair : actions.entrySet()) {
				execute(pair.getKey(), pair.getValue());
			}
		}

		protected void execute(FieldAction fa, MessageFieldNode node) {
			getCommand().setState(fa, bulkState.getTargetState());
		}

		protected abstract BulkCommands getCommand();

		public BulkState getState() {
			return bulkState;
		}
	}

	public static FieldActionMenu create(MessageFieldNode[] mfns, MessageFieldNodeUpdater mfnUpdater) {
		return new FieldActionMenu(mfns, mfnUpdater, true);
	}

	/**
	 * Skips filter actions entirely, so only each node's field action group is offered.
	 */
	public static FieldActionMenu createWithoutFilterActions(MessageFieldNode[] mfns, MessageFieldNodeUpdater mfnUpdater) {
		return new FieldActionMenu(mfns, mfnUpdater, false);
	}

	/**
	 * Makes one bucket per command for ordinary field actions; each per-action execute notifies
	 * m_mfnUpdater after the state is set.
	 */
	private final Function<BulkCommands, FieldActionCollection> ACTION_GROUP_COLLECTION_PROVIDER = new Function<BulkCommands, FieldActionCollection>() {

		@Override
		public FieldActionCollection apply(final BulkCommands from) {
			return new FieldActionCollection() {
				@Override
				protected BulkCommands getCommand() {
					return from;
				}

				@Override
				protected void execute(FieldAction fa, MessageFieldNode node) {
					super.execute(fa, node);
					// update UI rows
					m_mfnUpdater.nodeUpdated(node);
				}
			};
		}
	};

	/**
	 * For filter buckets, an empty node filter group first receives the action, which may be the
	 * disabled default made in the constructor. That default therefore becomes a real filter
	 * action before its state is set.
	 */
	private final Function<BulkCommands, FieldActionCollection> FILTER_GROUP_COLLECTION_PROVIDER = new Function<BulkCommands, FieldActionCollection>() {

		@Override
		public FieldActionCollection apply(final BulkCommands from) {
			return new FieldActionCollection() {

				@Override
				protected void execute(FieldAction fa, MessageFieldNode node) {

					// Having invoked this action we need to make sure that we
					// enable matching.
					if (node.getFilterActionGroup().isEmpty()) {

						// Enable filter matching.
						node.getFilterActionGroup().add(fa);
					}
					super.execute(fa, node);
					// update UI rows
					m_mfnUpdater.nodeUpdated(node);
				}

				@Override
				protected BulkCommands getCommand() {
					return from;
				}

			};
		}

	};

	private FieldActionMenu(MessageFieldNode[] mfns, MessageFieldNodeUpdater mfnUpdater, boolean isFilterActionSupported) {
		this.setText(GHMessages.FieldActionMenu_fieldAction);
		m_mfnUpdater = mfnUpdater;
		m_isNameShown = mfns.length == 1;
		// An empty selection leaves the menu disabled, and it has no sub-menus.
		if (mfns.length == 0) {
			this.setEnabled(false);
		}

		// TreeMaps order categories by FieldActionCategory's ordering and names alphabetically.
		// The innermost EnumMap keeps command declaration order: ENABLE, WRITE, FIND.
		Map<FieldActionCategory, Map<String, Map<BulkCommands, FieldActionCollection>>> groups = new TreeMap<FieldActionCategory, Map<String, Map<BulkCommands, FieldActionCollection>>>();
		for (MessageFieldNode child : mfns) {
			for (FieldAction fa : child.getFieldActionGroup()) {
				fillFieldActions(groups, FieldActionCategories.MAP_BACK_FIELD_ACTIONS.apply(fa), fa, child, ACTION_GROUP_COLLECTION_PROVIDER);
			}

			// Publisher nodes get no filter entries. A node with no filter actions is offered a
			// single disabled default, which joins the node only if a command on it is executed.
			if (isFilterActionSupported && !child.isPublisher()) {
				Collection<FieldAction> filterActionGroup = child.getFilterActionGroup();
				if (filterActionGroup.isEmpty()) {
					FieldAction defaultFieldActionForFilter = MessageModel.getDefaultFieldActionForFilter(child);
					defaultFieldActionForFilter.setEnabled(false);
					filterActionGroup = Collections.singleton(defaultFieldActionForFilter);
				}
				for (FieldAction fa : filterActionGroup) {

					fillFieldActions(groups, FieldActionCategories.MAP_BACK_FILTER_ACTIONS.apply(fa), fa, child, FILTER_GROUP_COLLECTION_PROVIDER);
				}
			}
		}

		buildMenu(groups);
	}

	private void buildMenu(Map<FieldActionCategory, Map<String, Map<BulkCommands, FieldActionCollection>>> groups) {
		for (Map.Entry<FieldActionCategory, Map<String, Map<BulkCommands, FieldActionCollection>>> group : groups.entrySet()) {
			JMenu menu = new JMenu(group.getKey().getName());
			buildSubMenu(menu, group.getValue());
			this.add(menu);
		}
	}

	/**
	 * A name with only one command becomes a direct item labelled with that name. A name with
	 * several commands gets a sub-menu of command items, unless it is the only name in its
	 * category, in which case the items go straight into the category menu. Example: a lone data
	 * model store action in its category yields three items directly under the category.
	 */
	private void buildSubMenu(JMenu menu, Map<String, Map<BulkCommands, FieldActionCollection>> value) {
		for (Map.Entry<String, Map<BulkCommands, FieldActionCollection>> g : value.entrySet()) {
			Map<BulkCommands, FieldActionCollection> group = g.getValue();
			if (group.size() == 1) {
				FieldActionCollection entry = group.values().iterator().next();
				addMenuItem(menu, g.getKey(), entry);
			} else {
				JMenu subMenu;
				if (value.size() == 1) {
					subMenu = menu;
				} else {
					subMenu = new JMenu(g.getKey());
					menu.add(subMenu);
				}
				for (Map.Entry<BulkCommands, FieldActionCollection> entry : group.entrySet()) {
					addMenuItem(subMenu, entry.getKey().getName(), entry.getValue());
				}
			}
		}
	}

	private void addMenuItem(JMenu menu, String name, final FieldActionCollection value) {
		// The icon reflects the bucket's state at the moment the menu is built.
		JMenuItem find = new JMenuItem(new AbstractAction(name, value.getState().getIcon()) {

			@Override
			public void actionPerformed(ActionEvent e) {
				value.execute();
			}

		});

		menu.add(find);
	}

	/**
	 * Creates the category map, the name map and each command bucket lazily, then adds the action
	 * to the bucket of every command that can operate on it. provideEmptyGroup decides whether new
	 * buckets are the ordinary or the filter kind, and a reused bucket keeps the kind it was
	 * created with.
	 */
	private void fillFieldActions(Map<FieldActionCategory, Map<String, Map<BulkCommands, FieldActionCollection>>> groups, FieldActionCategory category, FieldAction fa, MessageFieldNode node, Function<BulkCommands, FieldActionCollection> provideEmptyGroup) {
		Map<String, Map<BulkCommands, FieldActionCollection>> group = groups.get(category);
		if (group == null) {
			group = new TreeMap<String, Map<BulkCommands, FieldActionCollection>>();
			groups.put(category, group);
		}
		String name = getSubMenuName(fa);
		for (BulkCommands command : BulkCommands.values()) {
			if (command.canOperateOn(fa)) {
				Map<BulkCommands, FieldActionCollection> actions = group.get(name);
				if (actions == null) {
					actions = new EnumMap<BulkCommands, FieldActionCollection>(BulkCommands.class);
					group.put(name, actions);
				}
				FieldActionCollection action = actions.get(command);
				if (action == null) {
					action = provideEmptyGroup.apply(command);
					actions.put(command, action);
				}

				action.add(fa, node);
			}
		}

	}

	private String getSubMenuName(FieldAction a) {
		return m_isNameShown && StringUtils.isNotBlank(a.getName()) ? a.getName() : a.getActionName();
	}

}
