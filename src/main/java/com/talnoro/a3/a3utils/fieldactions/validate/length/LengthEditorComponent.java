/*
 * Swing panel with two spinners editing the minimum and maximum length of a LengthAction. The
 * constructor builds the panel, and the getters create each spinner lazily from the action's
 * current bounds. A spinner edit only fires an editor-changed event; the action itself changes
 * only when stopEditing copies both spinner values back.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.length;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor for the minimum and maximum lengths of a {@link LengthAction}.
 */
public class LengthEditorComponent extends FieldActionComponent {
   
   /**
    * Spinner limits matching LengthAction.MIN_LENGTH and MAX_LENGTH; the action's current bounds
    * must lie in this range or the SpinnerNumberModel constructor throws IllegalArgumentException.
    */
   private static final int MIN_LENGTH = 0; 
   private static final int MAX_LENGTH = 1000000;
   private static final int STEP_LENGTH = 1;
   
   private JSpinner m_maxSpinner = null;
   private JSpinner m_minSpinner = null;
   
   private JLabel m_maxLengthLabel = null;
   private JLabel m_minLengthLabel = null;
   
   /**
    * Standard constructor.
    */
   public LengthEditorComponent(FieldAction fieldAction, TagDataStore tagDataStore) {
      super(fieldAction, tagDataStore);
      buildPanel();
   }

   /**
    * Creates the panel.
    */
   protected void buildPanel() {
      setBorder(BorderFactory.createEtchedBorder());
        
      // Columns are a 3-pixel margin, the label at preferred width, a 3-pixel gap, the spinner
      // filling the rest and a 3-pixel margin; rows are a 3-pixel top margin and the two control
      // rows 1 pixel apart, which the "column, row" constraints 1,1 to 3,3 below address.
      double[][] size = 
         { { 3, TableLayout.PREFERRED, 3, TableLayout.FILL, 3 },  // Columns.
           { 3, TableLayout.PREFERRED, 1, TableLayout.PREFERRED} }; // Rows.
   
      setLayout(new TableLayout(size));
      
      add(getMinLengthLabel(), "1, 1");
      add(getMinSpinner(), "3, 1");
      
      add(getMaxLengthLabel(), "1, 3");
      add(getMaxSpinner(), "3, 3");
   }
   
   private JLabel getMaxLengthLabel() {
	   if(m_maxLengthLabel == null) {
		   m_maxLengthLabel = new JLabel(GHMessages.LengthEditorComponent_maxLength);
	   }
	   return m_maxLengthLabel;
   }
   
	private JSpinner getMaxSpinner() {
		if (m_maxSpinner == null) {
			// getFieldAction must return a LengthAction; its maximum becomes the spinner's
			// starting value.
			m_maxSpinner = new JSpinner(new SpinnerNumberModel(
					((LengthAction) getFieldAction()).getMaxLength(), MIN_LENGTH,
					MAX_LENGTH, STEP_LENGTH));
			m_maxSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					fireEditorChanged();
				}
			});
		}
		return m_maxSpinner;
	}
	
	private JLabel getMinLengthLabel() {
		if (m_minLengthLabel == null) {
			m_minLengthLabel = new JLabel(GHMessages.LengthEditorComponent_minLength);
		}
		return m_minLengthLabel;
	}

   
	private JSpinner getMinSpinner() {
		if (m_minSpinner == null) {
			m_minSpinner = new JSpinner(new SpinnerNumberModel(
					((LengthAction) getFieldAction()).getMinLength(),
					MIN_LENGTH, MAX_LENGTH, STEP_LENGTH));

			m_minSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					fireEditorChanged();
				}
			});
		}
		return m_minSpinner;
	}

   
   /**
    * @see com.talnoro.fieldactions.FieldActionComponent#stopEditing()
    */
   public boolean stopEditing() {   	
	  // The minimum is not compared with the maximum here; an inverted pair is stored as is, and
	  // LengthAction.validate reports it.
	  final LengthAction action = ((LengthAction) getFieldAction());

	  if (action != null) {
		// The values are Integers because the model was built from int arguments.
		action.setMinLength( ((Integer) getMinSpinner().getValue()).intValue());
		action.setMaxLength(((Integer) getMaxSpinner().getValue()).intValue());
	  }   	   
      	
      
      return super.stopEditing();
   }  
}
