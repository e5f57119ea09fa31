/*
 * Shows a modal dialog that edits a MessageProperty's name, type and value, and reports whether
 * the user confirmed. showEditor builds the dialog, an EditorPanel with the input fields and a
 * ControlsPanel with OK and Cancel, then blocks in setVisible until the dialog is disposed.
 * Escape, Ctrl+Enter and the two buttons each end by setting m_selectedOption and disposing the
 * dialog; only a successful EditorPanel.ok writes the fields back into the property. Both inner
 * panels read the outer instance's fields, so m_hideType must be set before the EditorPanel is
 * built, and m_dialog and m_controlsPanel must exist before any key action fires.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageEditorUtils;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.ui.GHTextPane;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

public class MessagePropertyEditor {
    /**
     * Mode codes for showEditor: ADD_MODE selects the new-property title, and any other value
     * selects the edit title.
     */
    public static final int ADD_MODE = 0;
    public static final int EDIT_MODE = 1;

    /**
     * Result codes returned by showEditor.
     */
    public static final int OK = 0;
    public static final int CANCEL = 1;
    
    private static final String ACTION_NAME_ESCAPE = "ESCAPE";
	private static final String ACTION_NAME_CTRL_ENTER = "CTRL_ENTER";

	/**
	 * Read by showEditor once the modal dialog closes. It is reset to CANCEL on each call, so
	 * closing the window any other way than OK reports CANCEL.
	 */
	private int m_selectedOption = CANCEL;

    private EditorPanel m_editorPanel;
    private ControlsPanel m_controlsPanel;

    private JDialog m_dialog;
    /**
     * Gives components that are added later, anywhere inside the dialog, the same key bindings as
     * the initial walk.
     */
    private ContainerAdapter m_container;
    private boolean m_hideType = false;

    /**
     * The dialog is modal, so this blocks until it is disposed and then returns OK or CANCEL; the
     * property is changed only when OK is returned. hideType drops the type row from both the
     * layout and the focus order, and a non-null ts supplies the value text area.
     */
    public int showEditor(Component parent, MessageProperty prop, int mode, boolean hideType, TagSupport ts) {
    	m_selectedOption = CANCEL;
    	m_hideType = hideType;
        m_container = new ContainerAdapter(){
        	@Override
			public void componentAdded(ContainerEvent e) {
        		X_setInputMap(e.getChild());
        	}
        };
        // The dialog is walked before the panels exist. Its content pane therefore already carries
        // the container listener, and when main is added to it, main and both panels receive the
        // Escape and Ctrl+Enter bindings.
        m_dialog = X_getDialog(parent, mode);
        X_setInputMap(m_dialog);

        // m_hideType has to be assigned before this line, because EditorPanel's constructor lays
        // itself out from it.
        m_editorPanel = new EditorPanel(prop, mode, ts);
        m_controlsPanel = new ControlsPanel();

        // Focus order is name, type (unless hidden), value, OK, Cancel. Initial focus goes to the
        // value field when a name is already present, and to the name field otherwise.
        m_dialog.setFocusTraversalPolicy(MessageEditorUtils.getFocusTraversalPolicy(getFocustTraversalPolicySequence(), m_editorPanel.getDefaultComponent()));

        JPanel main = new JPanel(new BorderLayout());
        main.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        main.add(m_editorPanel, BorderLayout.NORTH);
        main.add(m_controlsPanel, BorderLayout.SOUTH);

        m_dialog.getContentPane().setLayout(new BorderLayout());
        m_dialog.getContentPane().add(main, BorderLayout.CENTER);
        // pack sizes the dialog from the panels' preferred sizes, so centring after it uses the
        // final size.
        m_dialog.pack();

        GeneralGUIUtils.centreOnScreen(m_dialog);
        // Returns only after one of the key or button actions disposes the dialog.
        m_dialog.setVisible(true);

        return m_selectedOption;
    }

	private JDialog X_getDialog(Component parent, int mode) {
		JDialog dialog = new JDialog(GeneralGUIUtils.getWindowForParent(parent));
        dialog.setResizable(false);
        dialog.setModal(true);

        if (mode == ADD_MODE) {
            dialog.setTitle(getEditorTitleForNew());
        }
        else {
            dialog.setTitle(getEditorTitleForEdit());
        }
		return dialog;
	}
    
    protected String getEditorTitleForEdit() {
    	return GHMessages.MessagePropertyEditor_editProperty;
    }
    
    protected String getEditorTitleForNew() {
    	return GHMessages.MessagePropertyEditor_newProperty;
    }
    
    protected String getEditorTitle() {
    	return GHMessages.MessagePropertyEditor_property;
    }
    
    protected String getValuelLabel() {
    	return GHMessages.MessagePropertyEditor_value;
    }
    
    /**
     * Recursively walks c and all its descendants. Each JComponent gets Escape (cancel and
     * dispose) and Ctrl+Enter in its focused input map, and each Container gets the listener, so
     * later children are bound as they arrive.
     */
    private void X_setInputMap(Component c) {
		if(c instanceof JComponent){
			JComponent jc = (JComponent)c;
    		ActionMap am = jc.getActionMap();
    		InputMap im = jc.getInputMap();
    		
    		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ACTION_NAME_ESCAPE);
    		am.put(ACTION_NAME_ESCAPE , new AbstractAction(){
				@Override
                public void actionPerformed(ActionEvent e){
    				m_selectedOption = CANCEL;
    				m_dialog.dispose();
    			}
    		});
    		// Ctrl+Enter confirms the dialog
    		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyUtils.getPortableControlMask()), ACTION_NAME_CTRL_ENTER);
    		// Routed through onOk, so an empty name shows an error and leaves the dialog open,
    		// exactly as the OK button does.
    		am.put(ACTION_NAME_CTRL_ENTER, new AbstractAction(){
				@Override
                public void actionPerformed(ActionEvent e){
					m_controlsPanel.onOk();
    			}
    		});
		}
		if(c instanceof Container){
			Container cont = (Container)c;
			cont.addContainerListener(m_container);
			for (Component element : cont.getComponents()) {
				X_setInputMap(element);
			}
		}
	}

	/**
	 * Editor fields come first, then the buttons; both panels must already be built when this is
	 * called.
	 */
	protected List<JComponent> getFocustTraversalPolicySequence() {
		ArrayList<JComponent> traversalPolicySequence = new ArrayList<JComponent>(m_editorPanel.getTraversalPolicySequence());
		traversalPolicySequence.addAll(m_controlsPanel.getTraversalPolicySequence());
		return traversalPolicySequence;
	}

    /**
     * Lets each panel contribute its slice of the focus order and, optionally, the component to
     * focus first.
     */
    public interface ComponentTraversalPolicyProvider {
    	List<JComponent> getTraversalPolicySequence();
    	JComponent getDefaultComponent();
    }
    
    /**
     * Fields are loaded from the property at construction and are written back only by ok.
     */
    private class EditorPanel extends JPanel implements ComponentTraversalPolicyProvider {
        private final JTextField m_jtfName = new JTextField(GHMessages.MessagePropertyEditor_TextFieldname);
        private final JComboBox m_jcbType = new JComboBox();
        private final JTextComponent m_jtfValue;
        private final MessageProperty m_property;

        public EditorPanel(MessageProperty prop, int mode, TagSupport ts) {
            m_property = prop;

            if (ts != null) {
                m_jtfValue = ts.createTagAwareTextArea();
            } else {
                m_jtfValue = new GHTextPane();
            }

            X_layoutPanel();
            X_populateTypeCombo();
            X_populateData();
        }

        /**
         * An empty name shows an error and returns false, leaving the property untouched;
         * otherwise name, type and value are all set together. Only the length is checked, so a
         * name of spaces is accepted.
         */
        public boolean ok() {
            String name = m_jtfName.getText();
            String value = m_jtfValue.getText();
            // The combo holds only Integer type codes; when the type row is hidden, the combo
            // still has a selection, so a type is still written.
            int type = ((Integer) m_jcbType.getSelectedItem()).intValue();

            if (name.length() > 0) {
                m_property.setName(name);
                m_property.setType(type);
                m_property.setValue(value);

                return true;
            } else {
                GeneralGUIUtils.showError(GHMessages.MessagePropertyEditor_mustSpecifyPropertyName, this);
                return false;
            }
        }

        /**
         * Intentionally empty: the property is changed only by ok, so cancelling needs no
         * rollback.
         */
        public void cancel() {
        }

        /**
         * Boxes each supported type code as an Integer; ComboRenderer turns each one into a
         * display name.
         */
        private void X_populateTypeCombo() {
            int[] types = MessageProperty.getSupportedTypes();

            for (int type : types) {
                m_jcbType.addItem(new Integer(type));
            }
        }

        /**
         * Runs after X_populateTypeCombo so that setSelectedItem can find the property's type
         * among the combo items.
         */
        private void X_populateData() {
            m_jtfName.setText(m_property.getName());
            m_jcbType.setSelectedItem(new Integer(m_property.getType()));
            m_jtfValue.setText(m_property.getValue());
        }

        private void X_layoutPanel() {

        	if(!m_hideType) {
	            // Columns are label, a 5px gap and a 300px field. Rows are name, type and a 50px
	            // value area, separated by 5px gaps. The "col, row" constraints below therefore
	            // use even indices only.
	            double[][] size = {{TableLayout.PREFERRED, 5, 300}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, 50}};
	            setLayout(new TableLayout(size));
	
	            add(new JLabel(GHMessages.MessagePropertyEditor_jLabelName), "0, 0");
	            add(m_jtfName, "2, 0");
	
	            add(new JLabel(GHMessages.MessagePropertyEditor_jLabelType), "0, 2");
	            add(m_jcbType, "2, 2");
	
	            add(new JLabel(getValuelLabel()), "0, 4");
	            add(new JScrollPane(m_jtfValue), "2, 4");
        	}
        	else{
        		// Same grid without the type row. The combo is still created and filled but is
        		// never added.
        		double[][] size = {{TableLayout.PREFERRED, 5, 300}, {TableLayout.PREFERRED, 5, 50}};
	            setLayout(new TableLayout(size));
	
	            add(new JLabel(GHMessages.MessagePropertyEditor_jLabelName2), "0, 0");
	            add(m_jtfName, "2, 0");
	
	            add(new JLabel(getValuelLabel()), "0, 2");
	            add(new JScrollPane(m_jtfValue), "2, 2");
        	}
        	
            m_jtfName.setColumns(35);
            m_jcbType.setRenderer(new ComboRenderer()); 
        }

		@Override
		public List<JComponent> getTraversalPolicySequence() {
			// Mirrors the layout: the hidden type combo is left out of the focus order.
			if (m_hideType) {
				return Arrays.<JComponent>asList(m_jtfName, m_jtfValue);
			}
			return Arrays.<JComponent>asList(m_jtfName, m_jcbType, m_jtfValue);
		}

		@Override
		public JComponent getDefaultComponent() {
			// Example: editing a property named "id" focuses the value area, while an empty or
			// blank name focuses the name field.
			if ( ! StringUtils.isBlank( m_jtfName.getText()) ) {
				// if a name is already specified then don't focus that.
				return m_jtfValue;
			} else {
				return m_jtfName;
			}

		}
    }

    /**
     * Right-aligned OK and Cancel buttons, with mnemonics taken from the first character of each
     * localised string.
     */
    private class ControlsPanel extends JPanel implements ComponentTraversalPolicyProvider {
        private final JButton m_ok = new JButton(GHMessages.MessagePropertyEditor_okBtn);
        private final JButton m_cancel = new JButton(GHMessages.MessagePropertyEditor_cancelBtn);

        public ControlsPanel() {
            setLayout(new FlowLayout(FlowLayout.RIGHT));

            m_ok.setMnemonic(GHMessages.MessagePropertyEditor_okBtn_mnemonic.charAt(0));
            m_cancel.setMnemonic(GHMessages.MessagePropertyEditor_cancelBtn_mnemonic.charAt(0));

            setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

            add(m_ok);
            add(m_cancel);

            X_setActionHandlers();
        }

        private void X_setActionHandlers() {
            m_ok.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onOk();
                }
            });

            // Cancel records CANCEL and closes without touching the property.
            m_cancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    m_selectedOption = CANCEL;
                    m_editorPanel.cancel();
                    m_dialog.dispose();
                }
            });
        }
        /**
         * Shared by the OK button and Ctrl+Enter. When ok() rejects the input, the result stays
         * unchanged and the dialog stays open.
         */
        public void onOk(){
        	if (m_editorPanel.ok()) {
                m_selectedOption = OK;
                m_dialog.dispose();
            }
        }

		@Override
		public List<JComponent> getTraversalPolicySequence() {
			return Arrays.asList(m_ok, m_cancel);
		}

		@Override
		public JComponent getDefaultComponent() {
			// Initial focus is taken only from the editor panel, so this panel offers none.
			return null;
		}
    }

    /**
     * Displays each Integer type code as MessageProperty's type string instead of the raw number.
     */
    private class ComboRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            Integer type = (Integer) value;
            setText(MessageProperty.getTypeString(type));

            return this;
        }
    }
}
