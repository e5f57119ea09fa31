/*
 * Base class for the panels that view or edit a MessageFieldNode. It owns the panel, the current
 * node, the editable and changed flags, two mediators, a post-edit processor, the listeners and
 * resource selection support. Subclasses build the panel contents and implement the editing
 * lifecycle, in which stopEditing is consulted before cancelEditing. Validity changes reach
 * registered listeners through fireFieldEditorEvent.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.ResourceSelectionSupport;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.schema.AssocDef;
import com.talnoro.tags.context.ITagEditingContext;

import java.util.Collection;
import java.util.HashSet;

import javax.swing.JPanel;

public abstract class FieldEditor<T extends MessageFieldNode> {

	public FieldEditor() {
        // The panel is created here, so it already exists when a subclass constructor runs;
        // DefaultFieldViewer adds its widgets to getComponent from its own constructor.
        m_panel = new JPanel();
    }

	/**
	 * Returns the panel that contains the field editor contents.
	 * @return The component.
	 */
	public JPanel getComponent() {
	    return m_panel;
	}

	/**
	 * Notification that {@link #cancelEditing()} is about to be called and it
	 * is still safe to use the <em>old</em> component.
	 *
	 * @return <code>true</code> if it can be cancelled now.
	 */
	public abstract boolean stopEditing();

	/**
	 * Instructs the editor to cancel it's current editing
	 */
	public abstract void cancelEditing();

	/**
	 * Returns <code>true</code> if the field viewer is editing a message
	 * field.
	 *
	 * @return <code>true</code> if the field viewer is editing a message
	 *         field.
	 */
	public abstract boolean isEditing();

	private final JPanel m_panel;
	private T m_messageFieldNode = null;
	/**
	 * Editors start editable until setEditable(false) is called.
	 */
	private boolean m_isEditable = true;
	private TypeMediator m_mediator = null;
	private ActionTypeMediator m_actionTypeMediator = null;
	private PostEditProcessor m_postEditProcessor = null;
	private boolean m_changed = false;
	/**
	 * The HashSet registers a listener only once, however often it is added, and notifies
	 * listeners in no defined order.
	 */
	private final Collection<FieldEditorListener> m_listeners = new HashSet< FieldEditorListener >();
	private ResourceSelectionSupport m_resourceSelectionSupport = null;

	/**
	 * Allows editors to indicate whether they have been changed in the GUI.
	 *
	 * @return Whether the editor has changed.
	 */
	public boolean hasChanged() {
		return( m_changed );
	}

	/**
	 * Sets the indication of whether the editor has changed.
	 *
	 * @param changed
	 *            set to <code>true</code> to indicate that the editor is
	 *            changed.
	 */
	public void setChanged( boolean changed ) {
		m_changed = changed;
	}

	/**
	 * Set the field node that is being viewed.
	 *
	 * @param messageFieldNode The node being viewed.
	 */
	public void setMessageFieldNode( T messageFieldNode ) {
		m_messageFieldNode = messageFieldNode;
	}

	/**
	 * Get the field node that is being viewed.
	 *
	 * @return The field node being viewed.
	 */
	public T getMessageFieldNode() {
		return( m_messageFieldNode );
	}

	/**
	 * Indicate whether the field viewer is editable.
	 *
	 * @param isEditable <code>true</code> if editable.
	 */
	public void setEditable( boolean isEditable ) {
		this.m_isEditable = isEditable;
	}

	/**
	 * Provides the tag-editing context. May be <code>null</code>.
	 *
	 * @return The tag-editing context.
	 */
    public abstract ITagEditingContext getTagEditingContext();

	/**
	 * Indicate whether the field viewer is editable.
	 *
	 * @return <code>true</code> if editable.
	 */
	public boolean isEditable() {
		return( m_isEditable );
	}

	/**
	 * Get the type mediator assigned to this field editor.
	 * @return The working type mediator.
	 */
	public TypeMediator getMediator() {
		return( m_mediator );
	}

	/**
	 * Set the type mediator that can be called to obtain subtypes.
	 *
	 * @param mediator
	 *            the mediator
	 */
	public void setMediator( TypeMediator mediator ) {
		this.m_mediator = mediator;
	}
	
	/**
	 * Get the action type mediator assigned to this field editor.
	 * @return The working action type mediator.
	 */
	public ActionTypeMediator getActionTypeMediator() {
		return( m_actionTypeMediator );
	}

	/**
	 * Set the action type mediator.
	 *
	 * @param mediator
	 *            the mediator
	 */
	public void setActionTypeMediator( ActionTypeMediator mediator ) {
		this.m_actionTypeMediator = mediator;
	}

    public PostEditProcessor getPostEditProcessor() {
        // A processor that was never set, or was set to null, is replaced with
        // PostEditProcessor.NONE, so this getter never returns null.
        if (m_postEditProcessor == null){
            m_postEditProcessor = PostEditProcessor.NONE;
        }
        return m_postEditProcessor;
    }

    public void setPostEditProcessor(PostEditProcessor processor) {
        this.m_postEditProcessor = processor;
    }


    public String getFieldValueToolTipText() {
        // Stays null when there is no node, giving a null tooltip.
        StringBuffer text = null;

        if (getMessageFieldNode() != null) {
            text = new StringBuffer();
            text.append("<html>"); //$NON-NLS-1$
            AssocDef ad = getMessageFieldNode().getAssocDef();
            // A tooltip is built only if the assoc def has an annotation or restrictions;
            // otherwise the result is null. For example, an annotation alone yields "<html>" plus
            // the annotation's HTML plus "</html>".
            if (ad != null && (ad.getAnnotation() != null || ad.hasRestrictions())) {
                if (ad.getAnnotation() != null) {
                    text.append(ad.getAnnotation().toHTMLString());
                }
                if (ad.hasRestrictions()) {
                    text.append(ad.getRestrictionsChild().toHTMLString());
                }

                // Additional info is appended inside pre tags, but only alongside an annotation or
                // restrictions.
                if (ad.getAdditionalInfo() != null) {
                    text.append("<pre>" + ad.getAdditionalInfo() + "</pre>");
                }
            } else {
            	return null;
            }
            text.append("</html>"); //$NON-NLS-1$
        }
        return text == null ? null : text.toString();
    }
    
	public  void addFieldEditorListener(final FieldEditorListener l) {
		m_listeners.add(l);
	}
	
	public  void removeFieldEditorListeners(final FieldEditorListener l) {
		m_listeners.remove(l);
	}
	
	/**
	 * Every registered listener receives the same validity flag.
	 */
	public  void fireFieldEditorEvent( boolean isValidContents) {
		for (FieldEditorListener l : m_listeners) {
			l.onFieldEditorEvent(isValidContents);
		}
	}

	/**
	 * The three empty methods are hooks that subclasses may override.
	 */
	public void setCategoryVisible( FieldActionCategory t )	{
	}

	public void requestFocusOnName() { }

	public void dispose() { }

	/**
	 * The getter is protected and final, so only subclasses can read the support object, and
	 * neither accessor can be overridden.
	 */
	protected final ResourceSelectionSupport getResourceSelectionSupport() {
		return m_resourceSelectionSupport;
	}
	public final void setResourceSelectionSupport(ResourceSelectionSupport rsp) {
		m_resourceSelectionSupport = rsp;
	}
}
