package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionType;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Action that collapses a {@link MessageFieldNode}.
 * 
 *
 */
public class CollapseFieldAction extends NodeAction {

	/**
	 * Action that collapses an expanded message field back to a single value.
	 */
	public static final String CONFIRM_PROCCED_TEXT = GHMessages.CollapseFieldAction_confirmCollapseProccedText;
	public static final String CONFIRM_PROCEED_TITLE = GHMessages.CollapseFieldAction_confirmCollapseNodeVal;
	
	private boolean m_collapseNestedXMLNodes = true;
	private boolean m_escapeNestedXMLContent = true;
	private boolean m_setValue = false;
	
	/**
	 * @return the setValue
	 */
	public boolean isSetValue() {
		return m_setValue;
	}

	/**
	 * @param setValue the setValue to set
	 */
	public void setSetValue(boolean setValue) {
		m_setValue = setValue;
	}

	/**
	 * Constructor
	 * @param collapseNestedXMLNodes Whether nested XML nodes should be collapsed
	 * @param escapeNestedXMLContent Whether nested XML content should be escaped
	 */
	public CollapseFieldAction(boolean collapseNestedXMLNodes, boolean escapeNestedXMLContent){

		super(GHMessages.CollapseFieldAction_showAsTree, NodeActionType.COLLAPSE_FIELD_SCHEMA, false);
		m_collapseNestedXMLNodes = collapseNestedXMLNodes;
		m_escapeNestedXMLContent = escapeNestedXMLContent;
	}
	
	public void collapseField(MessageFieldNode node) throws FormatterException {
		collapseField(node, m_setValue);
	}
	
	public void collapseField(MessageFieldNode node, boolean isSetValue) throws FormatterException {
		collapseNodeField(node, m_collapseNestedXMLNodes, m_escapeNestedXMLContent, isSetValue);
	}
	
	public static void collapseNodeField(MessageFieldNode node) throws FormatterException {
		
		collapseNodeField(node, true, true, false);
	}
	
	/**
	 * Static helper method that collapses a node
	 * @param node
	 * @param collapseNestedXMLNodes
	 * @param escapeNestedXMLContent
	 * @param setValue 
	 * @throws FormatterException
	 */
	public static void collapseNodeField(MessageFieldNode node, boolean collapseNestedXMLNodes, boolean escapeNestedXMLContent, boolean setValue) throws FormatterException {
		
		try {
			// Nodes with no field-expander properties are left unchanged.
			if ( node != null && node.getFieldExpanderProperties() != null ) {
				
				FieldExpanderUtils.collapseField(node, new DefaultCollapseSettings(false, true, collapseNestedXMLNodes, setValue));
			
				// The content type is cleared only after a successful collapse.
				node.setContentType(null);
			}
		} catch ( ClassCastException e ) {
			// Reported as a formatter failure, so callers see that the collapse did not succeed.
			throw new FormatterException(e.toString(), e);
		}
	}
	
	/**
	 * Pops an are you sure dialog if the field currently has content.
	 * @param node Node about to be collapsed.
	 * @param parent Component for modal dialog.
	 * @return <code>true</code> if we shoud proceed <code>false</code> otherwise.
	 */
	public static boolean checkCollapseProceed(MessageFieldNode node, Component parent){

		// The user is asked to confirm only when collapsing would discard tag expressions; YES
		// proceeds and any other answer cancels.
		if(!checkWontLoseData(node)){
			int confirm = GeneralGUIUtils.showConfirm(CollapseFieldAction.CONFIRM_PROCCED_TEXT, CollapseFieldAction.CONFIRM_PROCEED_TITLE, parent);
			
			if(confirm == JOptionPane.YES_OPTION){
				return true;
			} else {
				return false;
			}
			
		} else {
			return true;
		}
	}

	/**
	 * @param node Node about to be collapsed.
	 * @return <code>true</code> if we wont loose data if the field is collapsed.
	 */
	public static boolean checkWontLoseData(MessageFieldNode node) {
		
		// Non-message nodes always return true; message nodes are searched recursively for any
		// non-empty tag expression.
		if (node.isMessage()) {
			// modification actions
			FieldActionGroup modGroup = node.getFieldActionGroup().getActionsOfType(FieldAction.VALUE);
	
			for (int i = 0; i < modGroup.size(); i++) {
				FieldAction action = modGroup.get(i);
	
				// Only modification actions of type 101 are cast to TagExpressionAction and
				// checked for a non-empty expression.
				if (action.getActionType() == 101) {
					if (((TagExpressionAction) action).getExpression() != null && ((TagExpressionAction) action).getExpression().length() > 0) {
						return false;
					}
				}
			}
	
			// validation actions
			FieldActionGroup valGroup = node.getFieldActionGroup().getActionsOfType(FieldAction.VALIDATE);
	
			for (int i = 0; i < valGroup.size(); i++) {
				FieldAction action = valGroup.get(i);
	
				// Among validation actions only types 102 and 103 are checked.
				if (action.getActionType() == 102 || action.getActionType() == 103) {
					if (((TagExpressionAction) action).getExpression() != null &&
							((TagExpressionAction) action).getExpression().length() > 0) {
						return false;
					}
				}
			}
	
			for (int i = 0; i < node.getChildCount(); i++) {
				// Any child that would lose data makes the whole collapse lose data.
				if (!checkWontLoseData(node.getChild(i))) {
					return false;
				}
			}
		}
		return true;
	}
}
