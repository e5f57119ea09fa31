/*
 * Swing panel for editing alignment settings: whether output uses a custom length, which
 * justification applies, the left and right padding characters, and whether values that are too
 * long are trimmed. The constructor lays out the controls, computes which of them are enabled, and
 * then attaches listeners. getValue copies the controls into a new AlignmentProperties, and
 * setValue pushes one back into them. Every user edit fires a PANEL_UPDATED property change so an
 * owner can re-read getValue. Radio-button clicks also rerun setupInternalState first, so the
 * enabled controls always match the chosen length and justification.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class AlignmentPropertiesEditor extends JPanel {

	  /**
	   * Id for notification that we've changed.
	   */
	  public static final String PANEL_UPDATED = "common_controls_panel_updated";
	  
	  private final JLabel m_lengthLabel = new JLabel( GHMessages.AlignmentPropertiesEditor_length );
	  
	  private final JRadioButton m_lengthNoneRadioButton = new JRadioButton( GHMessages.AlignmentPropertiesEditor_none );
	  
	  private final JRadioButton m_lengthCustomRadioButton = new JRadioButton( GHMessages.AlignmentPropertiesEditor_custom );

	  /**
	   * Custom length starts at 10 and is limited to 0 through 99 in steps of 1. The model is
	   * built from int arguments, so its values are Integer, which is what the cast in getValue
	   * relies on.
	   */
	  private final JSpinner m_lengthCustomSpinner = new JSpinner(new SpinnerNumberModel(10, 0, 99, 1));
	  
	  private final JLabel m_justificationLabel = new JLabel( GHMessages.AlignmentPropertiesEditor_justification );
	  
	  private final JRadioButton m_justLeftRadioButton = new JRadioButton( GHMessages.AlignmentPropertiesEditor_left1 );
	  
	  private final JRadioButton m_justRightRadioButton = new JRadioButton( GHMessages.AlignmentPropertiesEditor_right1 );

	  private final JRadioButton m_justCenterRadioButton = new JRadioButton( GHMessages.AlignmentPropertiesEditor_center );
		
	  private final JLabel m_paddingLabel = new JLabel( GHMessages.AlignmentPropertiesEditor_character );
	
	  private final JLabel m_paddingLeftLabel = new JLabel( GHMessages.AlignmentPropertiesEditor_left2 );

	  /**
	   * Which of the two padding fields is editable depends on the justification chosen; see
	   * X_buildPaddingState.
	   */
	  private final JFormattedTextField m_paddingLeftTextField = new JFormattedTextField( FormattingUtils.createMaskFormatter("*") );//$NON-NLS-1$
	  
	  private final JLabel m_paddingRightLabel = new JLabel( GHMessages.AlignmentPropertiesEditor_right2 );
	  
	  private final JFormattedTextField m_paddingRightTextField = new JFormattedTextField( FormattingUtils.createMaskFormatter("*") );//$NON-NLS-1$
	  
	  private final JCheckBox m_trimCheckBox = new JCheckBox( GHMessages.AlignmentPropertiesEditor_trimTooLong );
	  
	    
	  /**
	   * Create a panel for editing alignment properties.
	   * 
	   */
	  AlignmentPropertiesEditor() {
	    super();
	    
	    // Three columns keeps the padding fields narrow inside the PREFERRED-sized layout cells.
	    m_paddingLeftTextField.setColumns(3);
	    
	    m_paddingRightTextField.setColumns(3);

	    // Must run before setupInternalState, because building the length panel selects None by
	    // default and setupInternalState reads that selection.
	    X_build();

	    // With None selected by default, this starts the panel with the justification, padding,
	    // spinner and trim controls disabled.
	    setupInternalState();
	    X_setListeners();
 	  }

	  /**
	   * Get current panel values
	 	 * 
	 	 * @return
	 	 *        Current state of panel values.
	   */
	  AlignmentProperties getValue() {
	    // A fresh object is built on each call, so the caller gets a snapshot that does not change
	    // when the controls are edited later.
	    AlignmentProperties ret = new AlignmentProperties();
	     
	    ret.setCustomLength(m_lengthCustomRadioButton.isSelected());
	    // This is a separate overload taking the spinner's Integer. The length is recorded even
	    // when None is selected.
	    ret.setCustomLength((Integer) m_lengthCustomSpinner.getValue());
	    // Padding text is read even when the field is disabled, so a value hidden by the current
	    // justification is still kept.
	    ret.setLeftChar(m_paddingLeftTextField.getText());
	    ret.setRightChar(m_paddingRightTextField.getText());
	    ret.setJustification(X_getJustification());
	    ret.setTrim(m_trimCheckBox.isSelected());

	    return ret;
	  }

	  /**
	   * Set the panel values.
	 	 * 
	 	 * @param existing
	 	 *        Panel values to set.
	   */
	  void setValue(AlignmentProperties existing) {
	    // setSelected does not fire action events, so setValue does not refresh enable states;
	    // callers that need them current should call setupInternalState afterwards. The spinner
	    // and text-field updates below do fire PANEL_UPDATED, possibly several times.
	    (existing.isCustomLength() ? m_lengthCustomRadioButton : m_lengthNoneRadioButton).setSelected(true);
	    
	    m_lengthCustomSpinner.setValue(existing.getCustomLength());
	    
	    m_paddingLeftTextField.setText(existing.getLeftChar());
	    
	    m_paddingRightTextField.setText(existing.getRightChar());
	    
	    X_setJustification(existing.getJustification());
	    
	    m_trimCheckBox.setSelected(existing.isTrim());
	  }

	  /**
	   * Ensure that the panel is in a valid state, by enabling and disabling UI
	   * components as appropriate.
	   */
	  void setupInternalState() {
	    // When the panel itself is disabled, nothing happens and the child controls keep their
	    // previous enable states.
	    if (isEnabled() == true) {
	      // With None selected, everything except the length radios and their label is disabled.
	      if (m_lengthNoneRadioButton.isSelected() == true) {
		      m_paddingLeftTextField.setEnabled(false);
		      m_paddingRightTextField.setEnabled(false);
		      
		      m_justLeftRadioButton.setEnabled(false);
		      m_justRightRadioButton.setEnabled(false);
		      m_justCenterRadioButton.setEnabled(false);
		      
		      m_lengthCustomSpinner.setEnabled(false);
		      m_trimCheckBox.setEnabled(false);
		      
		      m_paddingLabel.setEnabled(false);
		      m_paddingLeftLabel.setEnabled(false);
		      m_paddingRightLabel.setEnabled(false);
		      m_justificationLabel.setEnabled(false);
	      } else if (m_lengthCustomRadioButton.isSelected() == true) {
		      m_justLeftRadioButton.setEnabled(true);
		      m_justRightRadioButton.setEnabled(true);
		      m_justCenterRadioButton.setEnabled(true);
		      
		      m_paddingLabel.setEnabled(true);
		      m_paddingLeftLabel.setEnabled(true);
		      m_paddingRightLabel.setEnabled(true);
		      m_justificationLabel.setEnabled(true);
		      m_trimCheckBox.setEnabled(true);
		      m_lengthCustomSpinner.setEnabled(true);
		      X_buildPaddingState();
	      } 
	    }
	  }
	  
	  /**
	   * When neither left nor right is selected, including the case where no button is selected,
	   * the result is CENTER.
	   */
	  private Justification X_getJustification() {
	    if (m_justLeftRadioButton.isSelected() == true) {
	      return Justification.LEFT;
	    } else if (m_justRightRadioButton.isSelected() == true) {
	      return Justification.RIGHT;
	    } else {
	      return Justification.CENTER;
	    }
	  }

	  /**
	   * Selecting one button through its ButtonGroup clears the others. A null justification
	   * throws NullPointerException from the switch.
	   */
	  private void X_setJustification(final Justification justification) {
	    switch (justification) {
	    case LEFT:
	      m_justLeftRadioButton.setSelected(true);
	      break;
	    case RIGHT:
	      m_justRightRadioButton.setSelected(true);
	      break;
	    case CENTER:
	      m_justCenterRadioButton.setSelected(true);
	      break;
	    default:
	      break;
	    }
	  }

	  private void X_build() {
	    // Five-pixel gaps sit in the even rows and columns. Labels go in column 1 and their
	    // controls in column 3, on rows 1, 3, 5 and 7.
	    this.setLayout(new TableLayout(new double[][] { 
	        // Cols
	        {5,  TableLayout.PREFERRED,  5,  TableLayout.PREFERRED,  5 },

	        // Rows
	        {5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5} 
	    }));
	    
	    m_trimCheckBox.setSelected(true);
	    
	    this.add(m_lengthLabel,"1,1");
	    this.add(X_createLengthPanel(),"3,1");
	    this.add(m_justificationLabel,"1,3");
	    this.add(X_createJustificationPanel(),"3,3");
	 	 this.add(m_paddingLabel, "1,5");
	 	 this.add(X_createPaddingPanel(), "3,5");
	    // The cell string spans the checkbox from column 1 to column 3 of row 7, so it needs no
	    // separate label.
	    this.add(m_trimCheckBox, "1,7,3,7");	    
	 	 
	  }

	  private JPanel X_createLengthPanel() {
	    final JPanel ret = new JPanel(new TableLayout(new double[][] {
	        // Cols
	        { TableLayout.PREFERRED,  5, TableLayout.PREFERRED,  5, TableLayout.PREFERRED }, 
	        // Rows
	        { TableLayout.PREFERRED } 
	    }
	    ));

	    // The group makes None and Custom mutually exclusive. None is the initial choice that
	    // setupInternalState first sees.
	    ButtonGroup bg = new ButtonGroup();
	    bg.add(m_lengthNoneRadioButton);
	    bg.add(m_lengthCustomRadioButton);
      m_lengthNoneRadioButton.setSelected(true);
      
	    ret.add(m_lengthNoneRadioButton,"0,0");
	    ret.add(m_lengthCustomRadioButton,"2,0");
	    ret.add(m_lengthCustomSpinner,"4,0");
	    return ret;
	  }
	  
	  private JPanel X_createJustificationPanel() {
	    final JPanel ret = new JPanel(new TableLayout(new double[][] {
	        // Cols
	        { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, 
	        // Rows
	        { TableLayout.PREFERRED } 
	    }));
	    
      // Left is the initial justification, which gives X_buildPaddingState a defined selection
      // from the start.
      ButtonGroup bg = new ButtonGroup();
      bg.add(m_justLeftRadioButton);
      bg.add(m_justRightRadioButton);
      bg.add(m_justCenterRadioButton);
      m_justLeftRadioButton.setSelected(true);
      
	    ret.add(m_justLeftRadioButton,"0,0");
	    ret.add(m_justRightRadioButton,"2,0");
	    ret.add(m_justCenterRadioButton,"4,0");
	    return ret;
	  }	  
	  
	  private JPanel X_createPaddingPanel() {
	    final JPanel ret = new JPanel(new TableLayout(new double[][] {
	        // Cols
	        { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, 
	        // Rows
	        { TableLayout.PREFERRED } 
	    }
	    ));
	    
		 // Each label and field pair sits at columns 0/2 and 4/6, with 5-pixel gaps between them.
		 ret.add(m_paddingLeftLabel,"0,0");
		 ret.add(m_paddingLeftTextField,"2,0");
		 ret.add(m_paddingRightLabel,"4,0");
		 ret.add(m_paddingRightTextField,"6,0");
	   
	    return ret;
	  }
	  
	  /**
	   * Padding goes on the side away from the justification. For example, Left disables the left
	   * field and enables the right one, and Right enables only the left field. Center enables
	   * both fields.
	   */
	  private void X_buildPaddingState() {
	    if( m_justCenterRadioButton.isSelected() ) {
	      m_paddingLeftTextField.setEnabled(true);
	      m_paddingRightTextField.setEnabled(true);
	    } else if( m_justLeftRadioButton.isSelected() ) {
	      m_paddingLeftTextField.setEnabled(false);
	      m_paddingRightTextField.setEnabled(true);
	    } else {
	      m_paddingLeftTextField.setEnabled(true);
	      m_paddingRightTextField.setEnabled(false);
	    }
	  }
	  
	  private void X_setListeners() {
	    // The enable state is refreshed before the notification, so a listener that reads getValue
	    // sees a consistent panel.
	    ActionListener buttonAL = new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	        setupInternalState();
	        firePropertyChange(PANEL_UPDATED, false, true);
	      }
	    };

	    m_lengthNoneRadioButton.addActionListener(buttonAL);
	    m_lengthCustomRadioButton.addActionListener(buttonAL);

	    m_justLeftRadioButton.addActionListener(buttonAL);
	    m_justRightRadioButton.addActionListener(buttonAL);
	    m_justCenterRadioButton.addActionListener(buttonAL);
	    
	    // Spinner changes only notify listeners, because the length value does not affect which
	    // controls are enabled.
	    m_lengthCustomSpinner.addChangeListener(new ChangeListener() {

	      public void stateChanged(final ChangeEvent e) {
	        firePropertyChange(PANEL_UPDATED, false, true);
	      }
	    });
	    
	    // Replacing text with setText fires a remove and then an insert, so a single edit can
	    // produce two notifications. changedUpdate reports attribute changes, which plain text
	    // fields do not generate.
	    DocumentListener dl = new DocumentListener() {

	      public void removeUpdate(final DocumentEvent e) {
	        firePropertyChange(PANEL_UPDATED, false, true);
	      }

	      public void insertUpdate(final DocumentEvent e) {
	        firePropertyChange(PANEL_UPDATED, false, true);
	      }

	      public void changedUpdate(final DocumentEvent e) {
	      }
	    };
	    
		 m_paddingLeftTextField.getDocument().addDocumentListener(dl);
		 m_paddingRightTextField.getDocument().addDocumentListener(dl);
		 
	    // Trim changes only notify listeners and leave enable states alone.
	    m_trimCheckBox.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	        firePropertyChange( PANEL_UPDATED, false, true);
	      }
	    });
	  }	  
	}
