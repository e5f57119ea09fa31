/*
 * Swing panel that edits a ResetAction's reset settings: an every-N-iterations check box and a
 * numeric field for N. setResetAction loads the action's values into the widgets, and stopEditing
 * writes the widget values back into that same action. Every check box click or text edit notifies
 * the registered ResetComponentListeners.
 */
package com.talnoro.fieldactions.value;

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
   private static final String RESET = GHMessages.ResetComponent_reset;
   private static final String ON_START = GHMessages.ResetComponent_onStart;
   private static final String EVERY_N = GHMessages.ResetComponent_everyNIteration;

   private JCheckBox m_onStartCB = null;
   private JCheckBox m_onNCB = null;
   private JTextField m_nValueTF = null;

   /**
    * The action being edited; it is changed only by stopEditing.
    */
   private ResetAction m_resetAction = null;

   /**
    * Listeners notified on every widget change, in the order they were added.
    */
   private final ArrayList<ResetComponentListener> m_listeners = new ArrayList<ResetComponentListener>();



   public ResetComponent( ResetAction resetAction )
   {
      // Builds the widgets before loading the action's values into them.
      buildPanel();
      setResetAction( resetAction );
   }

   private void buildPanel()
   {
      setBorder(BorderFactory.createTitledBorder(RESET));
      // The on-start check box is not placed on the panel. setResetAction and stopEditing still
      // read and write its state.
      add( getonNCB() );
      add( getNValueTF() );
   }

   /**
    * The check box is created on first use, together with a listener that fires component events.
    */
   private JCheckBox getOnStartCB()
   {
      if ( m_onStartCB == null )
      {
         m_onStartCB = new JCheckBox( ON_START );
         m_onStartCB.addActionListener( new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               fireListenerEvent();
            }
         } );
      }
      return m_onStartCB;
   }

   private JCheckBox getonNCB()
   {
      if ( m_onNCB == null )
      {
         m_onNCB = new JCheckBox( EVERY_N );
         m_onNCB.addActionListener( new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               fireListenerEvent();
            }
         } );
      }
      return m_onNCB;
   }

   private JTextField getNValueTF()
   {
      if ( m_nValueTF == null )
      {
         m_nValueTF = new JTextField( 4 );
         m_nValueTF.setDocument( new NumericDocument( 2, true ) );
         // Every insert, removal or attribute change in the text notifies listeners, including the
         // setText in setResetAction.
         m_nValueTF.getDocument().addDocumentListener( new DocumentListener()
         {
            public void changedUpdate( DocumentEvent e )
            {
               fireListenerEvent();
            }

            public void insertUpdate( DocumentEvent e )
            {
               fireListenerEvent();
            }

            public void removeUpdate( DocumentEvent e )
            {
               fireListenerEvent();
            }
         } );
      }
      return m_nValueTF;
   }

   public ResetAction getResetAction()
   {
      return m_resetAction;
   }

   public void setResetAction( ResetAction p_resetAction )
   {
      m_resetAction = p_resetAction;
      // set the values of the children
      getNValueTF().setText( Integer.toString( getResetAction().getNIterations() ) );
      getonNCB().setSelected( getResetAction().isOnNIterations() );
      getOnStartCB().setSelected( getResetAction().isOnStart() );
   }

   /**
    * The on-start check box is not included in the enable and disable calls.
    */
   public void setEnabled( boolean enabled )
   {
      super.setEnabled(enabled);
      getonNCB().setEnabled(enabled);
      getNValueTF().setEnabled(enabled);
   }


   public boolean isEditing()
   {
      // Always false; the panel reports no editing in progress.
      return false;
   }

   public boolean stopEditing()
   {
      ResetAction action = getResetAction();

      if ( action != null )
      {
         // Integer.parseInt throws NumberFormatException when the field text is not a number, for
         // example when it is empty.
         // In that case the action keeps its current number of iterations.
         try
         {
            action.setNIterations( Integer.parseInt( getNValueTF().getText() ) );
         }
         catch ( NumberFormatException e )
         {
            // keep the existing value
         }
         action.setOnNIterations( getonNCB().isSelected() );
         action.setOnStart( getOnStartCB().isSelected() );
      }

      return true;
   }

   public void addResetComponentListener( ResetComponentListener listener )
   {
      // The same listener is never added twice.
      if ( !m_listeners.contains( listener ) )
      {
         m_listeners.add( listener );
      }
   }

   /**
    * Called from the widget listeners to tell every registered listener that the panel's values
    * changed.
    */
   private void fireListenerEvent()
   {
      for ( ResetComponentListener listener : m_listeners )
      {
         listener.componentUpdated();
      }
   }
}
