/*
 * Makes listeners that all do one thing: tell the pane its contents have changed. Each kind is
 * created on first request and then cached, so repeated calls return the same instance and a
 * caller can later remove exactly the object it added. The lazy creation has no locking.
 */
package com.talnoro.a3.a3core;

import com.talnoro.utils.genericGUI.EditNotifier;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelListener;

/**
 * A factory for creating and caching common listeners that notify the pane of changes.
 *
 */
public class ListenerFactory {
	
	/**
	 * The single target of every listener; it is never replaced.
	 */
	private final A3GUIPane pane;
	
	private ItemListener itemListener;
	private DocumentListener documentListener;
	private ActionListener actionListener;
	private ChangeListener changeListener;
	private TableModelListener tableListener;
	private ListDataListener listListener;
	private PropertyChangeListener propertyListener;
	private EditNotifier.OnEditHandler onEditHandler;
	
	public ListenerFactory(A3GUIPane pane) {
		this.pane = pane;
	}
	
	/**
	 * @param c the root component, such as a JPanel, which should be listened to for changes
	 * @return a newly-created notifier that will notify the pane when any change is made to any component in the component
	 * 	hierarchy below (and including) the specified {@code c} component
	 */
	public EditNotifier createEditNotifier(Container c) {
	    // Each call builds a new EditNotifier, but all of them share the one cached edit handler.
	    return EditNotifier.create(createOnEditHandler(), c);
	}
	
	
	public EditNotifier.OnEditHandler createOnEditHandler() {
        if (onEditHandler == null) {
            // A method reference bound to this pane, created only once.
            onEditHandler = pane::fireContentsChanged;
        }

        return onEditHandler;
    }
	
	public ItemListener createItemListener() {
		if (itemListener == null) {
			itemListener = e -> pane.fireContentsChanged();
		}
		
		return itemListener;
	}

    public ListDataListener createListDataListener() {
        if (listListener == null) {
            // All three list-model events count as a change, including additions and removals.
            listListener = new ListDataListener() {
                @Override
                public void contentsChanged(ListDataEvent e) {
                    pane.fireContentsChanged();
                }

                @Override
                public void intervalAdded(ListDataEvent e) {
                    pane.fireContentsChanged();
                }

                @Override
                public void intervalRemoved(ListDataEvent e) {
                    pane.fireContentsChanged();
                }
            };
        }

        return listListener;
    }

    public DocumentListener createDocumentListener() {
        if(documentListener == null) {
            documentListener = new DocumentListener() {
                @Override
                public void changedUpdate(DocumentEvent e) {
                    // Attribute changes fire only when the changed region starts after offset 0,
                    // while every insert or removal fires; for example, a style change starting at
                    // offset 0 is ignored.
                    if(e.getOffset() > 0) {
                        pane.fireContentsChanged();
                    }
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    pane.fireContentsChanged();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    pane.fireContentsChanged();
                }
            };
        }
        
        return documentListener;
    }

    public ChangeListener createChangeListener() {
		if (changeListener == null) {
			changeListener = e -> pane.fireContentsChanged();
		}
		
		return changeListener;
	}

	public ActionListener createActionListener() {
		if (actionListener == null) {
			actionListener = e -> pane.fireContentsChanged();
		}
		
		return actionListener;
	}

	public PropertyChangeListener createPropertyChangeListener() {
		if (propertyListener == null) {
			propertyListener = evt -> pane.fireContentsChanged();
		}
		
		return propertyListener;
	}

	public TableModelListener createTableModelListener() {
		if (tableListener == null) {
			tableListener = e -> pane.fireContentsChanged();
		}
		
		return tableListener;
	}

}
