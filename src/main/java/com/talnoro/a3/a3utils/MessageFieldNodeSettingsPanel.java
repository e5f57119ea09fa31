/*
 * Swing panel for editing message field node settings. It has a "content" group of checkboxes for
 * text nodes and optional fields, with an optional limit on generated optional fields, and an
 * "assert" group of four comparison checkboxes. getValue and setValue move the six checkboxes to
 * and from a MessageFieldNodeSettings, while the optional-field limit travels separately through
 * getMaximumOptionalFieldsLimit and setMaximumOptionalFieldsLimit. When the constructor receives a
 * dirty property name, every checkbox change and every edit to the limit text fires a property
 * change under that name. The limit label and text field are enabled only while the limit checkbox
 * is selected.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MessageFieldNodeSettingsPanel extends JPanel {

  /**
   * Include text nodes starts selected; all other checkboxes start cleared.
   */
  private final JCheckBox m_jcbIncludeTextNodes = new JCheckBox(GHMessages.MessageFieldNodeSettingsPanel_includeTextNode, true);
  private final JCheckBox m_jcbIncludeOptionalFields = new JCheckBox(GHMessages.MessageFieldNodeSettingsPanel_includeOptField, false);
  private final JCheckBox m_jcbLimitOptionalFields = new JCheckBox(GHMessages.MessageFieldNodeSettingsPanel_limitGenerationOfOptionalFields, false);
  private final JLabel m_jlMaxOptionalFieldsLabel = new JLabel(GHMessages.MessageFieldNodeSettingsPanel_maximumOptionalFields, SwingConstants.RIGHT);
  /**
   * Starts at "1000", the same value getMaximumOptionalFieldsLimit falls back to when the text
   * does not parse.
   */
  private final JTextField m_jtfMaxOptionalFields = new JTextField("1000"); //$NON-NLS-1$
  private final JCheckBox m_jcbAccept = new JCheckBox(GHMessages.MessageFieldNodeSettingsPanel_acceptFieldInAnyOrder);
  private final JCheckBox m_jcbIgnoreMissing = new JCheckBox(GHMessages.MessageFieldNodeSettingsPanel_ignoreMissingField);
  private final JCheckBox m_jcbIgnoreAdd = new JCheckBox(GHMessages.MessageFieldNodeSettingsPanel_ignoreAdditionalField);
  private final JCheckBox m_jcbValidateTimeBased = new JCheckBox(GHMessages.MessageFieldNodeSettingsPanel_enableValidTimeBasedField);

  /**
   * A null dirtyProperty builds the panel without change notifications. With showOptionalLimits
   * false, the limit controls are left off the panel but still exist and keep their values.
   */
  public MessageFieldNodeSettingsPanel(String dirtyProperty, boolean showOptionalLimits) {
    buildPanel(showOptionalLimits);
    setActions(dirtyProperty);
  }

  public JCheckBox getIncludeTextNodes() {
    return m_jcbIncludeTextNodes;
  }

  public JCheckBox getIncludeOptionalFields() {
    return m_jcbIncludeOptionalFields;
  }

  /**
   * The optional-field limit is not part of the returned settings; read it with
   * getMaximumOptionalFieldsLimit.
   */
  public MessageFieldNodeSettings getValue() {
    return new DefaultMessageFieldNodeSettings(m_jcbIncludeTextNodes.isSelected(),
        m_jcbIncludeOptionalFields.isSelected(), m_jcbAccept.isSelected(), m_jcbIgnoreMissing.isSelected(),
        m_jcbIgnoreAdd.isSelected(), m_jcbValidateTimeBased.isSelected());
  }

  /**
   * Selection changes here fire the item listeners, so with a dirty property set, loading values
   * also raises the change notification for each checkbox whose state differs.
   */
  public void setValue(MessageFieldNodeSettings value) {
    m_jcbIncludeTextNodes.setSelected(value.isIncludeTextNodes());
    m_jcbIncludeOptionalFields.setSelected(value.isIncludeOptionalFields());
    m_jcbAccept.setSelected(value.isAnyOrder());
    m_jcbIgnoreMissing.setSelected(value.isIgnoreMissing());
    m_jcbIgnoreAdd.setSelected(value.isIgnoreAdditional());
    m_jcbValidateTimeBased.setSelected(value.isEnableTimeBasedValidation());
  }

  /**
   * Returns -1 when the limit checkbox is clear, otherwise the trimmed text parsed as an int: "
   * 250 " gives 250 and "abc" gives 1000. A parsed zero or negative number is returned as typed.
   */
  public int getMaximumOptionalFieldsLimit() {
    if (m_jcbLimitOptionalFields.isSelected()) {
      final String maxFields = m_jtfMaxOptionalFields.getText();
      try {
        return Integer.parseInt(maxFields.trim());
      } catch (final NumberFormatException e) {
        // Return 1000 as the default maximum number of optional fields.
        return 1000;
      }
    } 
    // There is no limit for the maximum optional fields.
    return -1;
  }

  public void setMaximumOptionalFieldsLimit(final int maxFields) {
    // Any value below 1, such as the -1 from getMaximumOptionalFieldsLimit, clears the limit and
    // resets the text to "1000"; 50 selects the limit and shows "50".
    if (maxFields < 1) {
      m_jcbLimitOptionalFields.setSelected(false);
      m_jtfMaxOptionalFields.setText("1000"); //$NON-NLS-1$
    } else {
      m_jcbLimitOptionalFields.setSelected(true);
      m_jtfMaxOptionalFields.setText(String.valueOf(maxFields));
    }
    // setSelected does not fire action events, so the action listener that normally syncs the
    // enabled state does not run here, and the state is updated directly.
    setOptionalFieldLimitState();
  }

  private void setOptionalFieldLimitState() {
    m_jlMaxOptionalFieldsLabel.setEnabled(m_jcbLimitOptionalFields.isSelected());
    m_jtfMaxOptionalFields.setEnabled(m_jcbLimitOptionalFields.isSelected());
  }

  private void buildPanel(boolean showOptionalLimits) {
    final double[][] size;

    // TableLayout takes column sizes, then row sizes. With limits, rows 0, 2, 4 and 6 have
    // preferred height and are separated by 5-pixel gaps, and the text field sits in the fill
    // column 2 beside the label in row 6.
    if (showOptionalLimits) {
      size = new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL, 5}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
          TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5}};
    } else {
      // Without limits, only two rows are laid out, one for each content checkbox.
      size = new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5}};
    }
    
    final JPanel contentPanel = new JPanel(new TableLayout(size));
    contentPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.MessageFieldNodeSettingsPanel_content));

    contentPanel.add(m_jcbIncludeTextNodes, "0, 0"); //$NON-NLS-1$
    contentPanel.add(m_jcbIncludeOptionalFields, "0, 2"); //$NON-NLS-1$

    if (showOptionalLimits) {
      contentPanel.add(m_jcbLimitOptionalFields, "0, 4"); //$NON-NLS-1$

      contentPanel.add(m_jlMaxOptionalFieldsLabel, "0, 6"); //$NON-NLS-1$
      contentPanel.add(m_jtfMaxOptionalFields, "2, 6"); //$NON-NLS-1$
    }

    final JPanel assertPanel = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL},
        {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
        TableLayout.FILL}}));
    assertPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.MessageFieldNodeSettingsPanel_assert));
    assertPanel.add(m_jcbAccept, "0,0"); //$NON-NLS-1$
    assertPanel.add(m_jcbIgnoreMissing, "0,2"); //$NON-NLS-1$
    assertPanel.add(m_jcbIgnoreAdd, "0,4"); //$NON-NLS-1$
    assertPanel.add(m_jcbValidateTimeBased, "0,6"); //$NON-NLS-1$

    setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.FILL}}));
    add(contentPanel, "0, 0"); //$NON-NLS-1$
    add(assertPanel, "0, 2"); //$NON-NLS-1$

    // Applies the initial enabled state: the limit checkbox starts clear, so the label and field
    // start disabled.
    setOptionalFieldLimitState();
  }

  private void setActions(final String dirtyProperty) {
    if (dirtyProperty != null) {
      ItemListener listener = new ItemListener() {

        @Override
        public void itemStateChanged(ItemEvent e) {
          // The old and new values always differ (false to true), so the property change fires on
          // every event instead of being suppressed as unchanged.
          MessageFieldNodeSettingsPanel.this.firePropertyChange(dirtyProperty, false, true);
        }
      };

      m_jcbIncludeTextNodes.addItemListener(listener);
      m_jcbIncludeOptionalFields.addItemListener(listener);
      m_jcbAccept.addItemListener(listener);
      m_jcbIgnoreMissing.addItemListener(listener);
      m_jcbIgnoreAdd.addItemListener(listener);
      m_jcbValidateTimeBased.addItemListener(listener);

      m_jcbLimitOptionalFields.addItemListener(listener);

      // Every insert, removal or attribute change in the limit text counts as a modification.
      m_jtfMaxOptionalFields.getDocument().addDocumentListener(new DocumentListener() {

        @Override
        public void insertUpdate(DocumentEvent e) {
          MessageFieldNodeSettingsPanel.this.firePropertyChange(dirtyProperty, false, true);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          MessageFieldNodeSettingsPanel.this.firePropertyChange(dirtyProperty, false, true);
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          MessageFieldNodeSettingsPanel.this.firePropertyChange(dirtyProperty, false, true);
        }
      });

    }

    // Added whatever the dirtyProperty, so the limit controls follow the checkbox on user clicks
    // even when no change notifications are wanted.
    m_jcbLimitOptionalFields.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        setOptionalFieldLimitState();
      }
    });
  }

}
