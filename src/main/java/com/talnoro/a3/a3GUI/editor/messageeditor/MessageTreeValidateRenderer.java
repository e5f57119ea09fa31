/*
 * Draws the Value column of message tree tables as a one-line, tag-aware text field. For a tree
 * value it takes the string for the cell's column, and in the default mode it works the value out
 * again without rules when a rule sits on the payload. It then lets the chosen render mode add a
 * rule icon feature, which may hand back a different wrapping component. A shortened preview is
 * set as the text, and the background shows whether the cell is selected or is the anchor, or
 * whether it is read-only or only partly shown. Colours go to both the returned component and this
 * field, so a wrapper and the inner text always match.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.MessageTreeBackgroundMediator;
import com.talnoro.a3.a3GUI.NodeIconFeatureRenderer;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPreviewFactory;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.rule.DataMaskRuleMatchingContexts;
import com.talnoro.rule.QNameGuiUtils;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.rule.RuleMatchingContext;
import com.talnoro.rule.RuleMatchingContexts;
import com.talnoro.schema.gui.IconFeature;
import com.talnoro.schema.gui.RenderFeature;
import com.talnoro.schema.gui.RenderFeatureProperties;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang.BooleanUtils;

/**
 * The table cell renderer used in the message tree for the Value column in all message tree
 * tabs. The class shows a single-line preview of the value in a
 * {@link ScrollingTagAwareTextField}.
 *
 */
public class MessageTreeValidateRenderer extends ScrollingTagAwareTextField implements TableCellRenderer {

	/**
	 * Determines the functionality to use for painting the field
	 *
	 */
	public enum RenderMode {
		/** Original mode that shows the value of the rule on the render */
		RULES {
			// Each mode pairs the icon feature to draw with the context used to look up rules;
			// DEFAULT returns null for both, and decorate never asks it for them.
			@Override
			public RenderFeature getRenderFeature() { return IconFeature.RULE_CACHE_PAYLOAD; } 
		
			@Override
			public RuleMatchingContext getContext() { return RuleMatchingContexts.DEFAULT; }
		},
		
		/** Special mode when used in Data Masking that paints new values, or custom field actions */
		DATA_MASKING {
			@Override
			public RenderFeature getRenderFeature() { return IconFeature.DATA_MASKING; }
		
			@Override
			public RuleMatchingContext getContext() { return DataMaskRuleMatchingContexts.DATA_MASKING; }
		},
		
		/** Always render the original value and no indication of rules over payload */
		DEFAULT {
			@Override
			public RenderFeature getRenderFeature() { return null; }  
		
			@Override
			public RuleMatchingContext getContext() { return null; }
		};

		public abstract RenderFeature getRenderFeature();
		public abstract RuleMatchingContext getContext();
	}

	/**
	 * Need different modes for different features.
	 */
	private RenderMode m_renderMode = RenderMode.RULES;

	/**
	 * Provides the normal background for cells that are editable and show their full value.
	 */
	private final MessageTreeBackgroundMediator m_backgroundMediator;

    public MessageTreeValidateRenderer(MessageTreeBackgroundMediator bgMediator, TagDataStore dataStore){
    	super(dataStore);
    	this.m_backgroundMediator = bgMediator;
        getTextComponent().setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    	this.setBorder(BorderFactory.createEmptyBorder());
    }

    public void setRenderMode(RenderMode mode){
    	this.m_renderMode  = mode;
    }

	/**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
     *      java.lang.Object, boolean, boolean, int, int)
     */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
        String sValue = null;
        boolean editable = true;
        JComponent rval = this;
        boolean qname = false;
        MessageFieldNode node = null;

        if(value instanceof MessageTreeValue){
            MessageTreeValue mtValue = (MessageTreeValue) value;
            editable = mtValue.isEditable();

			// A tree value implies the table is a MessageTree whose model columns are
			// MessageModelColumns; any other table would fail on these casts.
			MessageTree messageTree = (MessageTree) table;
			MessageModelColumns messageModelColumn = messageTree.getMessageModel().getColumn( column );
            sValue = getValue(mtValue, messageModelColumn);
            node = mtValue.getMessageFieldNode();
            if ( node != null && NativeTypes.QNAME.getInstance().equals( node.getType() ) ) {
                qname = true;
            }
            // May give back a component other than this one, which is why the colour helpers below
            // set both.
            rval = decorate(rval, node, m_renderMode, getRenderedFieldActionCategoryType( mtValue ));
        }
        else if (value != null) {
            sValue = value.toString();
        }

        String previewText = getPreviewText(sValue, node);
        setText(previewText);

        // The anchor cell of the row and column selection is painted as selected even when it is
        // not in the selection itself.
        if( !isSelected && 
                // the anchor cell is painted as selected too
                (table.getSelectionModel().getAnchorSelectionIndex() != row  || 
                table.getColumnModel().getSelectionModel().getAnchorSelectionIndex() != column))
        {
            setForeground(rval, table.getForeground());
            // Plain background only when the cell is editable and its preview matches the full
            // value; a null value becomes an empty preview and so also gets grey.
            if (editable && Objects.equals(previewText, sValue)) {
                setBackground(rval, m_backgroundMediator.getBackground(isSelected, row, column));
            } else {
                setBackground( rval, Color.LIGHT_GRAY); //Field isn't editable or only a preview is shown
            }
        } else {
            setBackground( rval, table.getSelectionBackground());
            // Also overrides the inner text component's colours, which otherwise keep their own
            // styling over the selection colours.
            this.getTextComponent().overrideColours( table.getSelectionBackground(), table.getSelectionForeground());
        }

        // isFalse is true only for an explicit false, so an unknown (null) QName match leaves the
        // prefix as it is.
        if ( qname && BooleanUtils.isFalse( ElementValidateAction.isQNameMatching( node ) )) {
            QNameGuiUtils.documentStrikeThroughPrefix((StyledDocument) this.getTextComponent().getDocument());
        }

        return(rval);
	}

    @SuppressWarnings("static-method")
	protected FieldActionCategory getRenderedFieldActionCategoryType(MessageTreeValue messageTreeValue) {
    	return messageTreeValue.getMessageFieldNode().getPrimaryActionCategory();
    }

	/**
	 * Carries the result of a value lookup out of the runnable; getValue returns null until run
	 * has executed.
	 */
	private class NewValueRunnable implements Runnable {
		private final MessageFieldNode m_node;
		private final MessageModelColumns m_column;
		private MessageTreeValue m_value;

		public NewValueRunnable(MessageFieldNode node, MessageModelColumns column) {
			m_node = node;
			m_column = column;
		}

		public MessageTreeValue getValue() {
			return m_value;
		}

		@Override
		public void run() {
			m_value = (MessageTreeValue) MessageModel.getValueAt( m_node, m_column );
		}
	}

    private String getValue(MessageTreeValue value, MessageModelColumns column) {
		MessageFieldNode node = value.getMessageFieldNode();
		
		// Only the DEFAULT mode, on a node that looks up rules and has a rule on its payload in
		// the default context, needs this: the value is read again without rules so the cell shows
		// the original payload.
		if (m_renderMode == RenderMode.DEFAULT && node.isRuleLookupEnabled() &&
				RuleCacheRegistry.getInstance().getRuleOnPayload(node, RuleMatchingContexts.DEFAULT) != null)  {
		    NewValueRunnable r = new NewValueRunnable(node, column);
			FieldActionUtils.processWithoutRules(node, r);
			value = r.getValue();
		}

		// A null stored value is passed on as null, which the preview turns into an empty string.
		return !value.isNullValue() ? value.getValue( ) : null;
	}

    /**
     * Decorates the given table cell renderer with the rendering which is based off whether the selected render mode
     * specifies that a feature should be rendered over the rendered component, in essence if the node has a rule
     * attached. This method is meant to be used by other classes which need similar rendering as implemented by this
     * class but where the methods in this class cannot be used as they do not return <b>this</b> but rather a different
     * instance.
     * @param component
     *            the component whose rendering is to be decorated. This parameter is returned unchanged if the node is
     *            not eligible for painting
     * @param node
     *            the node which is being rendered
     * @param renderMode
     *            the rendering behaviour to use
     * @param shownCategory
     *            the field action category currently being shown, can be <code>null</code>
     * @return the decorated rendering.
     */
	public static JComponent decorate(JComponent component, MessageFieldNode node, RenderMode renderMode, FieldActionCategory shownCategory) {
		// Only modes other than DEFAULT with an enabled rule for the node in the mode's context
		// get decorated; everything else comes back unchanged.
		if ( renderMode != RenderMode.DEFAULT ) {
			Rule rule = RuleCacheRegistry.getInstance().getEnabledRuleOnPayload(node, renderMode.getContext());
			if ( rule != null ) {
				List<RenderFeatureProperties> props = RenderFeatureProperties.asWrappedList( renderMode.getRenderFeature() );
				// When the shown category is ignored for the rule cache, the feature is drawn
				// disabled and has no tooltip.
				if (RuleCacheUtils.isFieldActionCategoryRuleCacheIgnored(node, shownCategory)) {
					RenderFeatureProperties.disable(renderMode.getRenderFeature(), props);
					return NodeIconFeatureRenderer.apply(component, node, props);
				}
				RenderFeatureProperties.setTooltip(renderMode.getRenderFeature(), getToolTipText(node, rule), props);
				return NodeIconFeatureRenderer.apply( component, node, props );
			}
		}
		
		return component;
	}

	private static String getToolTipText(MessageFieldNode node, Rule rule) {
		FieldAction call = node.getPrimaryAction(rule.getFieldActionGroup());
		// The tooltip is the name of the node's primary action for the rule's action group, or
		// null when there is none.
		return call == null ? null : call.getName();
	}

	/**
	 * Used to get the string to display for multi-line values.
	 *
	 * @param expression the value to preview
	 * @param node the node being rendered, can be <code>null</code>
	 * @return the preview text
	 */
	private static String getPreviewText(String expression, MessageFieldNode node)
	{
		// Null values show as empty text.
		if(expression == null)
		{
			return "";
		}

		// Formatted nodes without a content type may supply their own preview.
		if(node != null && node.getNodeFormatter() != null && node.getContentType() == null)
	    {
		    String fieldExpanderID = NodeFormatterManager.getInstance().getFieldExpanderID( node.getNodeFormatter() );
		    IFieldExpanderPreviewFactory fieldPreviewFactory = FieldExpanderManager.getInstance().getFieldPreviewFactory( fieldExpanderID );
		
		    // Any preview factory other than the default one supplies the whole preview, which
		    // skips the truncation below.
		    if ( !fieldPreviewFactory.getFactoryID().equals( "default.previewfactory" )) {
		        return fieldPreviewFactory.generatePreview( node );
		    }
	
	    }
		
		// Truncate byte array values, but not tagged ones.
		if ( expression.length() > 16 && node != null &&
			node.getType().getType() == NativeTypes.BYTE_ARRAY.getType() &&
			 TagUtils.containsTags( expression ) == false )
		{
			return expression.substring( 0, 16 ) + "\u2026"; //$NON-NLS-1$
		} else if (expression.length() > 120) {
			expression = expression.substring(0, 120) + "\u2026"; //$NON-NLS-1$
		}
		
		// Only the first line is shown.
		final String firstLineOnly = StringUtils.getLine(expression, 0);
		if(Objects.equals(firstLineOnly, expression))
		{
			return expression;
		}

		return firstLineOnly + " "+ '\u2026'; //$NON-NLS-1$
	}

	/**
	 * The call with one argument inside is the inherited setter for this field, not a recursive
	 * call.
	 */
	private void setBackground(JComponent rval, Color background) {
		rval.setBackground( background );
        if (rval != this) {
            setBackground(background);
        }
	}

	private void setForeground(JComponent rval, Color foreground) {
		rval.setForeground( foreground );
        if (rval != this) {
            setForeground(foreground);
        }
	}

}
