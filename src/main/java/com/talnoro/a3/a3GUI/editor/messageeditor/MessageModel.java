/*
 * Adapts a tree of MessageFieldNode objects to a tree-table whose columns are the
 * MessageModelColumns constants. Reads go through the static getValueAt, which turns a node's
 * primary action, store actions, validate actions and first filter action into cell values. Writes
 * go through setValueAt, which remaps the stub-in column, notifies the rule-cache update
 * processor, edits, adds or removes actions, and then calls nodeChanged. isCellEditable applies
 * the same stub-in remapping before deciding per column. Registered edit listeners are told only
 * when the primary field action receives a non-null tree value.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageModelEditListener;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.EditableFieldAction;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.gui.FieldActionGroupEnabledValue;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.validate.AssertAction;
import com.talnoro.fieldactions.validate.DoesExistAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.value.FunctionAction;
import com.talnoro.rule.gui.RuleCacheUpdateProcessor;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageModel extends AbstractNodeTreeTableModel<MessageFieldNode, MessageModelColumns> {

    /**
     * Passed to the stub-in remapping on writes and to addNewStoreActionTags after every
     * store-related edit.
     */
    private final TagDataStore store;
    /**
     * Created in the constructor, so it is never null here; it is told the target node and
     * resolved column before each write changes anything.
     */
    private final UpdateProcessor preUpdateListener;

    /**
     * Kept free of duplicates by addMessageModelListener; a listener's position in this list is
     * the index passed with each edit event.
     */
    private final List<MessageModelEditListener> listeners = new ArrayList<MessageModelEditListener>();


	public MessageModel(final MessageFieldNode root, final TagDataStore store) {
		// The columns are every MessageModelColumns constant, in declaration order.
		super(root, MessageModelColumns.values() );
        this.store = store;
		preUpdateListener = new RuleCacheUpdateProcessor();
	}

	public String getColumnName(final int column) {
		return getColumn(column).getName();
	}
	
	public Class<?> getColumnClass(final int column) {
		return getColumn(column).getValueType();
	}

	@Override
	public int getIndexOfChild(final Object parent, final Object child) {
        // Compares by identity, so a node that is equal but not the same instance is not found; an
        // absent child yields -1.
        for (int i=0; i<getChildCount(parent); i++) {
            if (getChild(parent, i)==child) {
            	return i;
            }
        }
        return -1;
    }

    public TagDataStore getTagDataStore() {
        return this.store;
    }

    @Override
	public MessageFieldNode getRoot() {
		// The root was supplied to the constructor as a MessageFieldNode, which is what this cast
		// relies on.
		return (MessageFieldNode) super.getRoot();
	}

	public boolean isCellEditable(final Object node, final int column) {
		MessageFieldNode field = (MessageFieldNode)node;
		MessageModelColumns col = getColumn(column);

		// The stub-in column edits as whichever real column editAsPerColumn picks for this node;
		// null from it means the cell is read-only.
		if (col == MessageModelColumns.COLUMN_STUB_IN) {
		    col = StubInRenderer.editAsPerColumn(field);
		    if (col == null) {
		    	return false;
		    }
		}
		
		switch(col) {
			case COLUMN_PRIMARY_FIELD_ACTION:
				return isEditableAction(field.getPrimaryAction(), field);

			case COLUMN_NAME_OF_TAGS_STORED:
			case COLUMN_ENABLE_PRIMARY_STORE_ACTION:
				FieldActionGroup actions = field.getFieldActionGroup();
				// 2 selects the store actions
				int numOfStoreActions = actions.getActionsOfType(FieldAction.STORE).size();
				
				// Editable with zero or one store action; with two or more, the name cell shows a
				// comma-joined list and the checkbox reads null, so neither is editable.
				if (numOfStoreActions != 1 && numOfStoreActions != 0) {
					return false;
				}
				
				return true;
			
			case COLUMN_PRIMARY_FILTER_ACTION:
				FieldActionGroup filters = field.getFilterActionGroup();
				// The first filter action is treated as the primary filter; with no filters,
				// non-message nodes stay editable so a typed value can become a new equality
				// filter in setValueAt.
				if (filters.size() > 0) {
					return isEditableAction(filters.get(0), field);
				}
				return !field.isMessage();
			
			default:
				return true;
		}
	}
	
	private static boolean isEditableAction(final FieldAction action, final MessageFieldNode node) {

		if (action instanceof EditableFieldAction &&
			((EditableFieldAction)action).isEditable()) {
		
			String value = ((EditableFieldAction)action).getValue();
			// Byte-array values longer than 16 characters are refused; a 17-character value makes
			// the cell read-only, while 16 characters still passes to the multiline check below.
			if (value.length() > 16 && node.getType().getType() == NativeTypes.BYTE_ARRAY.getType()) {
				return false;
			}
			
			//don't edit multilined values in the cell editor
			return (value.equals(StringUtils.getLine(value, 0)));
		} 
		
		// Null actions and actions that are not editable always end here.
		return false;
	}

	public Object getValueAt(final Object o, final int column) {
		return getValueAt((MessageFieldNode)o, getColumn(column));
	}
	
	/**
	 * Static and free of model state; setValueAt calls it to read the current cell before deciding
	 * whether to create a new action.
	 */
	public static Object getValueAt(final MessageFieldNode node, final MessageModelColumns column) {
		MessageModelColumns col = column;
		if (col == MessageModelColumns.COLUMN_STUB_IN) {
		    col = StubInRenderer.editAsPerColumn(node);
		    if (col == null) {
		    	return null;
		    }
		}
		
		FieldActionGroup actions = node.getFieldActionGroup();
		FieldActionGroup filters = node.getFilterActionGroup();

		switch(col) {
			case COLUMN_MESSAGE:
				return node;
					
			case COLUMN_PRIMARY_FIELD_ACTION:
                return getFieldActionValue(node.getPrimaryAction(), node);
				
			case COLUMN_ENABLE_PRIMARY_FIELD_ACTION:
				FieldAction enabledTagAction = node.getPrimaryAction();
				if (enabledTagAction != null && enabledTagAction.isEnabled()) {
					return true;
				}
				return false;
					
			case COLUMN_ENABLE_VALIDATE_ACTIONS:
				return new FieldActionGroupEnabledValue(getFieldActionGroupEnabledState(actions.getActionsOfType(FieldAction.VALIDATE)));
					
			case COLUMN_NAME_OF_TAGS_STORED:
				FieldActionGroup storeGroup = actions.getActionsOfType(FieldAction.STORE);
				int groupCount = storeGroup.size();
					
				// Example: store actions with values "a" and "b" give "a,b"; a single action gives
				// its value alone; none gives null.
				if (groupCount == 1) {
					StoreAction action = (StoreAction)storeGroup.get(0);
					return action.getValue();
				} else if (groupCount > 1) {
					String string = "";
					for (int i = 0; i < groupCount; i++) {
						StoreAction action = (StoreAction)storeGroup.get(i);
						string += action.getValue();
						if (i != groupCount - 1) {
							string += ",";
						}
					}
					return string;
				} else {
					return null;
				}
					
			case COLUMN_STUB_IN:
				return null;
						
			case COLUMN_ENABLE_PRIMARY_STORE_ACTION:
				FieldActionGroup enabledGroup = actions.getActionsOfType(FieldAction.STORE);
				// Only exactly one store action gives a checkbox value; zero or several read as
				// null, which isCellEditable matches by refusing two or more.
				if (enabledGroup.size() == 1) {
					return Boolean.valueOf(enabledGroup.get(0).isEnabled());
				} else {
					return null;
				}
					
					
			case COLUMN_ENABLE_STORE_ACTIONS:
				return new FieldActionGroupEnabledValue(getFieldActionGroupEnabledState(node.getFieldActionGroup().getActionsOfType(FieldAction.STORE)));
				
			case COLUMN_PRIMARY_FILTER_ACTION:
			    FieldAction enabledFilterAction = filters.size() > 0 ? filters.get(0) : null;
				return getFieldActionValue(enabledFilterAction, node);
					
			case COLUMN_ENABLE_PRIMARY_FILTER_ACTION:
				enabledFilterAction = null;
				if (filters.size() > 0) {
					enabledFilterAction = filters.get(0);
                }
                // Null rather than false when there is no filter; setValueAt treats that null as
                // the signal to create a default filter.
                return enabledFilterAction != null ? enabledFilterAction.isEnabled() : null;
                
            default:
                return null;
		}
	}


    /**
     * @param action
     *            the action to get the value from, may be null
     * @param node
     *            the node that owns the action
     * @return an object, either a {@link MessageTreeValue} or a {@link String}
     */
    protected static Object getFieldActionValue(final FieldAction action, final MessageFieldNode node) {
        // With no action the value is empty, and the boolean flag is true only for non-message
        // nodes.
        if (action == null) {
            return new MessageTreeValue("", !node.isMessage(), node);
        }
        String expression = node.getPreProcessorExpression();
		// A pre-processor expression takes precedence over whatever type the action is, and is
		// wrapped with the flag false.
		if (expression != null) {
			return new MessageTreeValue(expression, false, node);
		} else if (FieldActionUtils.isActionOfType(action, FunctionAction.class, AssertAction.class)) {
			return ((EditableFieldAction)action).getValue();
		} else if (action instanceof EditableFieldAction) {
			expression = ((EditableFieldAction)action).getValue();
			return new MessageTreeValue(expression, true, node);
		} else {
			return new MessageTreeValue(action.getActionName(), false, node);
		}
		
	}

	public void setValueAt(final Object aValue, final Object o, final int column) {
		setValueAt(aValue, o, getColumn(column));
	}

	private void setValueAt(Object aValue, final Object o, final MessageModelColumns column) {
		
		MessageFieldNode treeTableNode = (MessageFieldNode) o;
		
		MessageModelColumns col = column;
		
		if (col == MessageModelColumns.COLUMN_STUB_IN) {
		    // The write variant also receives the value and the tag store; null aborts the whole
		    // write, so nodeChanged is not called.
		    col = StubInRenderer.editAsPerColumn(treeTableNode, aValue, getTagDataStore());
		    if (col == null) {
		    	return;
		    }
		}
		
		// Runs before the switch, even when the chosen branch ends up changing nothing.
		if ( preUpdateListener != null ) {
			preUpdateListener.setValueAt(o, col);
		}
        
		FieldActionGroup actions = treeTableNode.getFieldActionGroup();
		FieldActionGroup filters = treeTableNode.getFilterActionGroup();
		
        switch(col) {
			case COLUMN_MESSAGE : {
				// A null value would throw here, since toString is called directly.
				treeTableNode.setName(aValue.toString());
				break;
			}
				
			case COLUMN_PRIMARY_FIELD_ACTION: {
				FieldAction tagAction = treeTableNode.getPrimaryAction();
				setFieldActionValue(aValue, tagAction, treeTableNode);
				break;
			}
				
			case COLUMN_ENABLE_PRIMARY_FIELD_ACTION:
				FieldAction enabledTagAction = treeTableNode.getPrimaryAction();
				if (enabledTagAction != null) {
					enabledTagAction.setEnabled(((Boolean)aValue).booleanValue());
				}
				break;
					
			case COLUMN_ENABLE_VALIDATE_ACTIONS: {
				// State 2 disables every validate action and state 0 enables every one; states 1
				// and 3 leave them unchanged.
				int valEnable = ((FieldActionGroupEnabledValue)aValue).getState();
				if (valEnable == 2) {
					enableActions(actions.getActionsOfType(FieldAction.VALIDATE), false);
                } else if (valEnable == 0) {
					enableActions(actions.getActionsOfType(FieldAction.VALIDATE), true);
                }
                break;
            }
				
			case COLUMN_NAME_OF_TAGS_STORED: {
				FieldActionGroup storeGroup = actions.getActionsOfType(FieldAction.STORE);
				String value = (String)aValue;
				// With one store action, a blank name removes that action, and any other name
				// renames it and resets its default action name.
				if (storeGroup.size() == 1) {
					StoreAction action = (StoreAction)storeGroup.get(0);
                    if (org.apache.commons.lang.StringUtils.isBlank(value)) {
                        // remove the action
                        actions.remove(action);
                    } else {
                        action.setValue(value);
                        action.setDefaultActionName();
                    }
				} else {
					// With no store actions this reads null, so a new store action is added only
					// for a non-blank name; with two or more it reads the non-null joined string,
					// so typing changes nothing.
					String oldValue = (String)getValueAt(treeTableNode, MessageModelColumns.COLUMN_NAME_OF_TAGS_STORED);
					if (oldValue == null && org.apache.commons.lang.StringUtils.isNotBlank(value)) {
						StoreAction action = (StoreAction)MessageFieldActionFactory.getFieldActionInstance(FieldActionCategory.STORE, null);
						action.setValue(value);
						action.setDefaultActionName();
                        applyOtherSensibleDefaults(action);
						actions.add(action);
						// Once a store action exists, the first type-0 equality action is disabled
						// if its expression is blank.
						disableBlankEquality(actions);
					}
				}
				// Runs after every branch above, including removal and the no-change case.
				MessageFieldActionFactory.addNewStoreActionTags(actions, getTagDataStore());
				break;
			}
				
			case COLUMN_STUB_IN:
				// Stub-in was remapped at the top of the method, so this is reached only if
				// editAsPerColumn returned the stub-in column itself.
				throw new AssertionError("should have been remapped");
					
				
			case COLUMN_ENABLE_PRIMARY_STORE_ACTION: {
				FieldActionGroup enabledGroup = actions.getActionsOfType(FieldAction.STORE);
				// Only the first store action receives the flag, even when several exist.
				if (enabledGroup.size() > 0) {
					StoreAction action = (StoreAction)enabledGroup.get(0);
					action.setEnabled(((Boolean)aValue).booleanValue());
                } else if (getValueAt(treeTableNode, MessageModelColumns.COLUMN_NAME_OF_TAGS_STORED) == null) { // Only if there is no value already
					StoreAction action = (StoreAction)MessageFieldActionFactory.getFieldActionInstance(FieldActionCategory.STORE, null);
					String tagName = MessageProcessingUtils.getHierarchicalNodeName(treeTableNode);
					if (tagName == null) {
						tagName = GHMessages.MessageModel_newTagName;
					}
					
					action.setValue(tagName);
					// Only store actions of type "Copy" also get a description built from the
					// node.
					if (action.getType().equals("Copy")) {
						action.setName(MessageProcessingUtils.getStoreActionDescription(treeTableNode));
						
					}
						
					actions.add(action);
				}
				MessageFieldActionFactory.addNewStoreActionTags(actions, getTagDataStore());
				break;
			}
				
			case COLUMN_ENABLE_STORE_ACTIONS: {
				
				int storeEnable = ((FieldActionGroupEnabledValue)aValue).getState();
				if (storeEnable == 2) {
					enableActions(actions.getActionsOfType(FieldAction.STORE), false);
                } else if (storeEnable == 0) {
					enableActions(actions.getActionsOfType(FieldAction.STORE), true);
                }
				break;
			}
				
			case COLUMN_PRIMARY_FILTER_ACTION: {
				if (filters.size() > 0) {
					FieldAction filterAction = filters.get(0);
					// Uses the group-taking overload, so an empty tree value removes this filter
					// instead of setting it.
					setFieldActionValue(aValue, filterAction, filters);
				} else if (getValueAt(treeTableNode, MessageModelColumns.COLUMN_ENABLE_PRIMARY_FILTER_ACTION) == null ) {
				    	// No filter exists, because the enable column reads null only then; the
				    	// value becomes a new equality filter.
				    	addFieldAction(aValue, filters);
					}
					break;
            }
				
			case COLUMN_ENABLE_PRIMARY_FILTER_ACTION:
				if (filters.size() > 0) {
					filters.get(0).setEnabled(((Boolean)aValue).booleanValue());
				} else if (getValueAt(treeTableNode, MessageModelColumns.COLUMN_ENABLE_PRIMARY_FILTER_ACTION) == null ) {
				    // With no filter, a default filter for the node is added; aValue is not read
				    // in this branch.
				    filters.add(MessageModel.getDefaultFieldActionForFilter(treeTableNode));
				}
				break;
        }
        
        // Reached after every write that was not aborted by a null stub-in remapping or the
        // assertion above.
        nodeChanged(treeTableNode);
    }

    /**
     * @param aValue
     *            the value to set into a new field action
     * @param filters
     *            the group that the action will be added to.
     */
    protected void addFieldAction(final Object aValue, final FieldActionGroup filters) {

        // A null tree value adds nothing, while any String, even an empty one, adds an equality
        // action.
        if ( aValue instanceof MessageTreeValue ) {
            MessageTreeValue filterValue = (MessageTreeValue)aValue;
            if ( !filterValue.isNullValue() ) {
                EqualityAction action = new EqualityAction();
                action.setValue(filterValue.getValue());
                filters.add(action);
            }
        }
        else if ( aValue instanceof String ) {
            EqualityAction action = new EqualityAction();
            action.setValue( (String) aValue );
            filters.add(action);
        }
    }

    /**
     * Used for filters: an empty tree value removes the action from the group, and a String is
     * always stored but enables the action only when it is not blank. Actions that are not
     * editable are left untouched.
     */
    private static void setFieldActionValue(final Object value, final FieldAction action, final FieldActionGroup group) {

        if ( action instanceof EditableFieldAction ) {
            if ( value instanceof MessageTreeValue ) {
                MessageTreeValue treeValue = (MessageTreeValue)value;
                if ( !treeValue.isNullValue() ) {
                    String filterString = treeValue.getValue();

                    if ( filterString.length() > 0 ) {
                        ((EditableFieldAction)action).setValue(filterString);
                        ((EditableFieldAction)action).setEnabled(true);
                    }
                    else {
                        group.remove(action);
                    }
                }
            }
            else if ( value instanceof String ) {
                ((EditableFieldAction)action).setValue((String)value);
                if (org.apache.commons.lang.StringUtils.isNotBlank((String) value)) {
                    ((EditableFieldAction)action).setEnabled(true);
                }
            }
        }
    }

    /**
     * Used for the primary field action: it never removes or enables the action, and only a
     * non-null tree value fires the edit event.
     */
    private void setFieldActionValue( final Object value, final FieldAction action, final MessageFieldNode node ) {

        if ( action instanceof EditableFieldAction ) {
            if ( value instanceof MessageTreeValue ) {
                MessageTreeValue treeValue = (MessageTreeValue)value;
                if ( !treeValue.isNullValue() ) {
                    ((EditableFieldAction)action).setValue(treeValue.getValue());
                    fireEditEvent(node);
                }
            }
            else if ( value instanceof String ) {
                ((EditableFieldAction)action).setValue((String)value);
            }
        }
    }

    private static void applyOtherSensibleDefaults(StoreAction storeAction) {
        // Store actions that are data model actions are also marked as used to locate the entity.
        if (storeAction.isDataModelAction()) {
            storeAction.setValueUsedToLocateEntity(true);
        }
    }


    /**
     * Disables that first type-0 equality action only when its expression is blank; a non-blank
     * one is left enabled and the loop still stops.
     */
    private static void disableBlankEquality(Iterable<FieldAction> actions) {
        for (FieldAction action : actions) {
            // only the first equality action of type 0 is considered
            if (action instanceof EqualityAction && action.getActionType() == 0) {
                if (org.apache.commons.lang.StringUtils.isBlank(((EqualityAction) action).getExpression())) {
                    action.setEnabled(false);
                }
                break;
            }
        }
    }

	public static FieldAction getDefaultFieldActionForFilter(final MessageFieldNode node) {

		// Message nodes get an existence check; other nodes get an equality action seeded with the
		// node's expression when it is not null.
		FieldAction action = new DoesExistAction();
		
		if (!node.isMessage()) {
			EqualityAction equal = new EqualityAction();
			
			String expression = node.getExpression();
			
			if (expression != null) {
				equal.setExpression(expression);
			}
			
			action = equal;
		}
			
		return action;
	}
	
	private static void enableActions(final FieldActionGroup group, final boolean enable) {
		for (int i = 0; i < group.size(); i++) {
			FieldAction action = group.get(i);
			action.setEnabled(enable);
		}
	}
	
	// 0 = all enabled, 1 = mixed, 2 = all disabled, 3 = empty group
	private static int getFieldActionGroupEnabledState(final FieldActionGroup group) {
		// An empty group returns 3 before the loop, so state 0 or 2 always means at least one
		// action.
		if (group.size() == 0) {
				return 3;
		}
			
		boolean valEnabled;
		boolean isAllSelected = true;
		boolean groupSelection = true;
		// Example: enabled, enabled, disabled mismatches at index 2 and returns 1; three disabled
		// actions never mismatch and return 2.
		for (int i = 0; i < group.size(); i++) {
			valEnabled = group.get(i).isEnabled();
				
			if (i == 0) {
				groupSelection = valEnabled;
            }

            if (valEnabled != groupSelection) {
                isAllSelected = false;
                break;
            }
        }
			
		if (isAllSelected) {
			if (groupSelection) {
				return 0;
            } else {
				return 2;
            }
        }

        return 1;
    }
    

    //
    // > Listener stuff
    //////////////////////////////////////////////////////////////////////////////////////////////
        
    public void addMessageModelListener(final MessageModelEditListener editListener) {
        // Adding the same listener again is ignored, as decided by contains.
        if (!listeners.contains(editListener)) {
            listeners.add(editListener);
        }
    }
        
    public void removeMessageModelListener(final MessageModelEditListener editListener) {
        listeners.remove(editListener);
    }
                    
    private void fireEditEvent(final MessageFieldNode node) {
        for (int i=0; i<listeners.size(); i++) {
            MessageModelEditListener editListener = listeners.get(i);
            // The second argument is the listener's index in the list, so the first registered
            // listener receives 0.
            editListener.messageFieldEdited(node, i);
        }
    }
}
