/*
 * Draws each node of a message tree as one HTML label made of an optional schema-error cross, the
 * name, the type, the content type, the formatter description, the repeat or optional markers and,
 * if asked for, a shortened leaf value. The main render call first runs the inherited default
 * rendering to set up selection and focus state, and then replaces its text, tooltip and icon.
 * Nodes that are array elements come back wrapped in a shared panel that puts a separate index
 * label to the left of this label. The panel, the index renderer and this component are reused on
 * every call, so each call rebuilds all of their state.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.ArrayUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.compiletypes.ContentType;
import com.talnoro.a3.a3utils.repeating.ChunkSplitter;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.rule.QNameGuiUtils;
import com.talnoro.schema.ArrayDefinition;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.DecoratedIcon;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The <code>MessageTreeRenderer</code> maps the icon to the type of messagefield
 * displayed e.g. String, Int etc.
 */
public class MessageTreeRenderer extends DefaultTreeCellRenderer {
    private static final Color OPTIONAL_ELEMENT_BACKGROUND = new Color(192, 255, 255);
    private static final Color REPEATING_ELEMENT_BACKGROUND = new Color( 192, 255, 192);

	/**
	 * Returns the color which the cell in the tree should be painted according to
	 * the status of the node. Nodes which are optional or for which there is repetition
	 * specified have distinctive colors.
	 *
	 * @param delegate
	 *            renderer which is used to get the default background
	 * @param node
	 *            node which is being painted
	 * @return the background color for the node
	 */
	public static Color getBackgroundColor(JComponent delegate, MessageFieldNode node) {
		// The repeating check comes first, so a node that is both repeating and optional gets the
		// repeating colour. Any other node keeps the delegate's own background.
		if (node.isRepeatingNode()) {
			return REPEATING_ELEMENT_BACKGROUND;
		} else if (node.isOptional()) {
			return OPTIONAL_ELEMENT_BACKGROUND;
		}
		return delegate.getBackground();
	}

    /**
     * Overlay drawn in the lower-right corner of the type icon for repeating nodes; if it fails to
     * load, the icon is left plain.
     */
    private static final ImageIcon REPEATING_ICON = GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/messageEditor/images/repeating_olay.png");

    /**
     * Reused for every array element: each index render empties it and adds the index renderer and
     * this renderer again.
     */
    private final JPanel m_indexPanel;
    /**
     * Separate default renderer that draws only the array index, so the index text never mixes
     * with this renderer's HTML text.
     */
    private final DefaultTreeCellRenderer m_indexRenderer = new DefaultTreeCellRenderer();

    private final boolean m_includeValue;

    /**
     * Constructs a new message tree renderer.
     *
     * @param includeValue
     *            <code>true</code> if, for leaf nodes, the value should be
     *            rendered in the tree.
     */
    public MessageTreeRenderer(boolean includeValue) {
        m_includeValue = includeValue;

        // The 8-pixel left inset puts a gap between the index and the tree connector, and clearing
        // every icon slot leaves only the number visible.
        m_indexRenderer.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
        m_indexRenderer.setClosedIcon(null);
        m_indexRenderer.setLeafIcon(null);
        m_indexRenderer.setOpenIcon(null);
        m_indexRenderer.setDisabledIcon(null);
        m_indexRenderer.setIcon(null);

        // container for array index label and message tree label
        double size[][] = { { TableLayout.PREFERRED, TableLayout.PREFERRED }, { TableLayout.FILL } };
        // Two columns sized to their preferred widths (index, then label) in one row that fills
        // the height.
        m_indexPanel = new JPanel(new TableLayout(size));
        // Transparent and without a border, so the tree's own selection painting still shows
        // around the pair.
        m_indexPanel.setBorder(null);
        m_indexPanel.setOpaque(false);
    }

    /**
     * Constructs a new message tree renderer excluding leaf node values.
     */
    public MessageTreeRenderer() {
        this(false);
    }

    /**
     * Renders the cell with the component that is returned by a superclass
     * <code>DefaultTreeCellRenderer</code> but extends it further by
     * appending a type icon, marking optional and repeating fields, and
     * displaying the relevant schema error icon if the field does not match
     * schema.
     *
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
     *      java.lang.Object, boolean, boolean, boolean, int, boolean)
     * @param tree
     *            the tree which is requesting the rendering
     * @param hasFocus
     *            specifies if the tree has focus
     * @param value
     *            the value for which the render is being customised
     * @param sel
     *            signifies whether the value is selected
     * @param expanded
     *            signifies whether the tree is expanded
     * @param leaf
     *            signified the tree is leaf
     * @param row
     *            the tree row
     */
    @Override
	public JComponent getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {

        // Passes null instead of the node so the default text is not used; the text is built again
        // as HTML straight after.
        doDefaultRender(tree, null, sel, expanded, leaf, row, hasFocus);

        MessageFieldNode node = (MessageFieldNode) value;
        X_setText(tree, sel, node);

        X_setToolTip(node);

        // set the icon
        Type type = node.getCoreType() != null ? node.getCoreType() : node.getType();
        boolean repeatingNode = node.isRepeatingNode();
        setIcon(type, repeatingNode);

        // array elements are shown with their index in front
        Integer index = ArrayUtils.getArrayElementIndex(node);
        if (index != null) {
        	return X_getIndexComponent(tree, sel, expanded, leaf, row,
        			hasFocus, index);
        }

        return this;
    }

	/**
	 * Final so that subclasses can reach the inherited rendering without being able to change it.
	 */
	protected final void  doDefaultRender(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	}

    /**
     * Selected rows get light text on the selection highlight, with a different shade for
     * repeating nodes; unselected rows are always black.
     */
    protected String getForegroundColorPreference(JTree tree, boolean sel, MessageFieldNode node) {
		if (sel) {
			String color;
			if (node.isRepeatingNode()) {
				color = "#40ff40";
			} else {
				color = "white";
			}
			return color;
			} else {
				return "black";
			}
	}

    private JComponent X_getIndexComponent(JTree tree, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus,
            Integer index) {

		// A component has only one parent, so adding this renderer to the panel takes it out of
		// any earlier container, and removeAll keeps the panel from gathering stale children.
		m_indexPanel.removeAll();
		m_indexRenderer.getTreeCellRendererComponent(tree, index, sel,
				expanded, leaf, row, hasFocus);

		// TableLayout constraints are column, row: index in column 0 and label in column 1.
		m_indexPanel.add(m_indexRenderer, "0,0");
		m_indexPanel.add(this, "1,0");

		return m_indexPanel;
	}

	private void X_setText(JTree tree, boolean sel, MessageFieldNode node) {
        StringBuilder b = new StringBuilder();
        // The body colour sets the text colour for the whole label, so selected and unselected
        // rows read differently.
        b.append("<html><body color=\"" + getForegroundColorPreference(tree, sel, node) + "\">");
        X_appendSchemaErrorRedCross(node, b);
        appendNodeMetadata(node, b);

        // append the value, if desired
		if (m_includeValue && node.isLeaf()) {
			Object value = node.getValue();
			String valueString;
			// Byte arrays appear as hex text; a null conversion result turns into an empty string
			// so the length check below cannot fail.
			if (value instanceof byte[]) {
				valueString = GeneralUtils
						.convertBytesToHexString((byte[]) value);
				if (valueString == null) {
					valueString = "";
				}
			} else {
				// A null value becomes the text "null" here.
				valueString = String.valueOf(value);
			}
			// A value of 25 characters keeps its first 20 and gets one ellipsis character, which
			// makes 21 characters in all.
			if (valueString.length() > 20) {
				valueString = valueString.substring(0, 20) + "\u2026";
			}
        	b.append(" ");
			b.append(valueString);
        }
        b.append("</body></html>");
        setText(b.toString());

        // set the preferred width to the width of the text
        Dimension d = this.getPreferredSize();
        FontMetrics fm = this.getFontMetrics(this.getFont());
        // The preferred width is the font width of the whole text string as set, and the height
        // stays the one the default rendering worked out.
        this.setPreferredSize(new Dimension(fm.stringWidth(getText()), d.height));
	}

	/**
	 * Public and static so other code can build the same name, type and marker text into its own
	 * builder; the order of the parts is fixed here.
	 */
	public static void appendNodeMetadata(MessageFieldNode node, StringBuilder b) {
		X_appendName(node, b);
        X_appendType(node, b);
        X_appendCoreType(node, b);
		b.append(MessageFieldNodes.getNodeFormatterDescription(node));
        X_appendRepeatMode(node, b);
	}

	private static void X_appendRepeatMode(MessageFieldNode node, StringBuilder b) {
		ChunkSplitter splitter = node.getRepeatingChunkSplitter();
		if (splitter != null) {
			// The splitter description, between asterisks, is shown only on a repeating node with
			// no repeating ancestor, so nested repeats are not labelled again.
			if (MessageFieldNodes.getParentRepeatingChunkSplitter(node) == null) {
				b.append(" *");
				b.append(splitter.getShortDescription());
				b.append('*');
			}
		}
		if (node.isOptional()) {
			b.append(" <b style=\"color:blue\">?</b>");
		}
	}

	private void X_setToolTip(MessageFieldNode node) {
        setToolTipText(QNameGuiUtils.getToolTipText(node, node.getErrorString()));
	}

    protected void setIcon(Type type, boolean repeatingNode) {
    	setIcon(X_getDecoratedIcon(repeatingNode, GeneralGUIUtils.getIcon(type.getTypeInfo().getIconPath())));
    }

    /**
     * Only builds a new decorated icon when the node repeats and the overlay image exists;
     * otherwise the type icon comes back unchanged.
     */
    private static Icon X_getDecoratedIcon(boolean repeating, Icon icon) {
        if (repeating && REPEATING_ICON != null) {
            return new DecoratedIcon(icon, REPEATING_ICON, DecoratedIcon.Location.LOWER_RIGHT);
        }

        return icon;
    }

    private static void X_appendSchemaErrorRedCross(MessageFieldNode node, StringBuilder text) {
        // A mismatch with an error string gets a dark red cross, and one without an error string
        // gets an orange cross.
        if (!node.isMatchesSchema()) {
            if(node.getErrorString()!=null){
            text.append("<strong><font color=\"#B60000\">X</font></strong>");
            }
            else{
                text.append("<strong><font color=\"#ff8800\">X</font></strong>");

            }
        }
    }

    private static void X_appendName(MessageFieldNode node, StringBuilder text) {
        // The struck-through form of the name comes first, then the plain name, then an empty
        // string; a trailing space always separates it from the type.
        String nodeName = QNameGuiUtils.getStrikeThroughName(node);
        if (nodeName == null) {
            nodeName = node.getName();
        }
        if (nodeName == null) {
        	nodeName = "";
        }
        text.append(nodeName + " ");
    }

    private static void X_appendType(MessageFieldNode node, StringBuilder text) {
        // An array definition's override text comes before the schema meta type, and the
        // not-defined message is the last fallback.
        String type = X_getArrayType(node);
        if (type == null) {
            type = SchemaNodeUtils.convertMetaType(node);
        }
        if (type == null) {
            type = GHMessages.MessageTreeRenderer_typeNotDefined;
        }

		text.append("(" + type + ")");
    }

    private static String X_getArrayType(MessageFieldNode node) {
        String st = null;
        ArrayDefinition definition = ArrayUtils.getArrayDefinition(node);
        if (definition != null) {
            st = definition.getOverridingTypeDisplayText();
       }
        return st;
    }

    private static void X_appendCoreType(MessageFieldNode node, StringBuilder text) {
		ContentType coreTypeText = node.getContentType();
		// Shown in bold square brackets, and only when both the content type and its display name
		// are non-null.
		if (coreTypeText != null) {
			String contentType = coreTypeText.getDisplayName();
			if (contentType != null) {
				text.append(" <b>[" + contentType + "]</b>");
			}
		}
	}
}
