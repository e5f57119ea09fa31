/*
 * Swing panel for editing a ResetAction's reset settings. setResetAction pushes the action's
 * values into checkboxes and a numeric text field, and every user change notifies the registered
 * ResetComponentListeners. stopEditing writes the control values back into the action. The getters
 * create the controls lazily and reuse them after that.
 */
package com.talnoro.a3.a3utils.fieldactions.modify;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.NumericDocument;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ResetComponent extends JPanel
{
    public static final String RESET      = GHMessages.ResetComponent_reset;
    public static final String ON_START   = GHMessages.ResetComponent_onStart;
    public static final String EVERY_N    = GHMessages.ResetComponent_everyNIteration;
    
    /** 
     * Container (GUI) variables.
     */
    protected JCheckBox m_onStartCB = null ;
    protected JCheckBox m_onNCB     = null ;
    protected JTextField m_nValueTF = null ;
    
    /**
     * Data/Model variables.
     */
    private ResetAction m_resetAction;
    /**
     * Listeners are kept in registration order, without duplicates.
     */
    private ArrayList<ResetComponentListener> m_listeners = new ArrayList<ResetComponentListener>();
    
    public ResetComponent(ResetAction resetAction) {
    	// The panel is built before the action is set, so setResetAction finds its controls
    	// already added. Setting the text fires document events, but no listener can be registered
    	// yet at this point.
    	buildPanel();
    	setResetAction(resetAction);
    }
    
    protected void buildPanel()
    {
        // Only the every-N checkbox and the count field are placed on the panel. The on-start
        // checkbox is still created, filled and read through its getter.
        setBorder(BorderFactory.createTitledBorder(RESET));
        add(getonNCB());
        add(getNValueTF());
    }
    
    protected JCheckBox getOnStartCB()
    {
        if ( m_onStartCB == null )
        {
            m_onStartCB = new JCheckBox(ON_START);
            m_onStartCB.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					fireListenerEvent();
				}
			});
        }
        return m_onStartCB;
    }
    
    protected JCheckBox getonNCB()
    {
        if ( m_onNCB == null )
        {
            m_onNCB = new JCheckBox(EVERY_N);
            m_onNCB.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					fireListenerEvent();
				}
			});
        }
        return m_onNCB;
    }
    
    protected JTextField getNValueTF()
    {
        if ( m_nValueTF == null )
        {
            m_nValueTF = new JTextField(4);
            // The numeric document replaces the default one before the listener is attached, so
            // the listener is on the document actually in use.
            m_nValueTF.setDocument( new NumericDocument(2, true));
            m_nValueTF.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent e) {
					fireListenerEvent();				
				}
				@Override
				public void insertUpdate(DocumentEvent e) {
					fireListenerEvent();
				}
				@Override
				public void removeUpdate(DocumentEvent e) {
					fireListenerEvent();
				}
            	
            });
        }
        return m_nValueTF;
    }
    
    public ResetAction getResetAction()
    {
        return m_resetAction;
    }
    
    public void setResetAction( ResetAction resetAction )
    {
        m_resetAction = resetAction;
        // resetAction must be non-null, since its getters are called directly. setText fires
        // document events to listeners, whereas setSelected raises no ActionEvent.
        getNValueTF().setText(Integer.toString(getResetAction().getNIterations()));
        getonNCB().setSelected(getResetAction().isOnNIterations());
        getOnStartCB().setSelected(getResetAction().isOnStart());
    }
    
    @Override
	public void setEnabled( boolean enabled )
    {
    	super.setEnabled(enabled);
        getonNCB().setEnabled( enabled );
        getNValueTF().setEnabled( enabled );
    }
    
    public void cancelEditing()
    {
    	
    }

    public boolean isEditing()
    {
        return false;
    }
    
    public boolean stopEditing()
    {
        ResetAction action = getResetAction();
        if ( action != null )
        {
            // Integer.parseInt throws NumberFormatException if the field is empty, in which case
            // the number of iterations is left unchanged. Nothing is written when no action is set,
            // and the method always returns true.
            try
            {
                action.setNIterations( Integer.parseInt(getNValueTF().getText()) );
            }
            catch ( NumberFormatException e )
            {
                // keep the existing value
            }
            action.setOnNIterations(getonNCB().isSelected());
            action.setOnStart(getOnStartCB().isSelected());
        }
        return true;
    }
    
    public void addResetComponentListener(ResetComponentListener listener) {
    	if (! m_listeners.contains(listener) ) {
    		m_listeners.add(listener);
    	}
    }
    
    public void removeResetComponentListener(ResetComponentListener listener) {
    	m_listeners.remove(listener);
    }
    
    protected void fireListenerEvent() {
    	for (ResetComponentListener listener : m_listeners) {
    		listener.componentUpdated();
    	}
    }
}
