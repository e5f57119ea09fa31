/*
 * Builds a dialog from a banner and a vertical stack of RuleComponent sections, and uses it to add
 * rules. showAddDialog builds the type, scope and comment sections from the chosen nodes and shows
 * the dialog. Unless it was cancelled, it creates one rule per node from the shared choices and
 * registers that rule on the node's payload, refreshing the tree when one is given. The
 * constructor lays out the sections top to bottom in argument order, with 5-pixel gaps between
 * them.
 */
package com.talnoro.rule.gui;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.rule.RuleMatchingContexts;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ScreenProportion;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Collection;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A dialog used to specify the rule and where it should be registered.
 */
public class RuleDialog extends GHGenericDialog {
    /** The banner to show at the top of the dialog */
    private static final BannerPanel.BannerBuilder ADD_BANNER =
            new BannerPanel.BannerBuilder();
    static {
        ADD_BANNER.icon(RuleCacheGUIConstants.ENABLE_ICON);
        ADD_BANNER.title(




                GHMessages.RuleDialog_addReule);
        ADD_BANNER.text(




                GHMessages.RuleDialog_addBannerText);
    }

    /**
     * Show the mode and add a rule for each of the given nodes using data from the dialog.
     * @param nodes
     *
     */
    public static void showAddDialog(Window parent, Collection<MessageFieldNode> nodes, MessageTree tree) {
        // nodes must not be empty, because next() on an empty iterator throws. The type section is
        // seeded from the first node only, yet its choices are applied to every node.
        MessageFieldNode firstNode = nodes.iterator().next();
        RuleTypeComponent ruleTypeComponent = new RuleTypeComponent(firstNode);
        NodeDrivenRuleScopeComponent nodeRuleScopeComponent = new NodeDrivenRuleScopeComponent(nodes);
        RuleCommentComponent ruleCommentComponent = new RuleCommentComponent();

        RuleDialog dialog = new RuleDialog(parent, ADD_BANNER, ruleTypeComponent, nodeRuleScopeComponent, ruleCommentComponent);
        // Focus is requested on the comment field before the dialog is shown.
        ruleCommentComponent.focusOn();
        GeneralGUIUtils.centreOnScreen(dialog);
        dialog.setVisible(true);

        // The selections are read after setVisible returns, and only if the dialog was not
        // cancelled.
        if(!dialog.wasCancelled()) {
            // Categories, scope and comment are read once and shared by every rule created in the
            // loop below.
            Set<FieldActionCategory> selectedCategories = ruleTypeComponent.getSelectedCategories();
            boolean isSchemaSpecific = nodeRuleScopeComponent.isSchemaSpecific();
            String comment = ruleCommentComponent.getComment();
            for (MessageFieldNode node : nodes) {
                Rule rule = new Rule();
                rule = RuleCacheUtils.setupRule(rule, node, selectedCategories, comment);
                // Every rule is registered with only the default matching context.
                RuleCacheRegistry.getInstance().setRuleOnPayload(node, rule, isSchemaSpecific, RuleMatchingContexts.DEFAULT.asSet());
                //update the tree if there is one
                if(tree != null) {
                    MessageEditorActionUtils.updateMessageTree(tree, node, false);
                }
            }
        }
    }

    /**
     * @param parent
     * @param b The banner for the dialog.
     * @param components That the content consists of.
     */
    public RuleDialog(Window parent, BannerPanel.BannerBuilder b, RuleComponent... components) {
        super(parent, GHMessages.RuleDialog_ruleCache, 0, true);
        setIconImage(GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/images/a3Message.png").getImage()); //$NON-NLS-1$
        add(b.build(), BorderLayout.NORTH);
        // pack runs after both parts are added so the height follows their preferred sizes. The
        // width is then set to a third of the screen.
        add(X_makeContent(components), BorderLayout.CENTER);
        pack();
        GeneralGUIUtils.setWindowWidth(this, ScreenProportion.THIRD);
    }

    private JComponent X_makeContent(RuleComponent... components) {
        int count = components.length;
        JPanel ret = new JPanel(X_createLayout(count));
        ret.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        for(int i = 0; i < count; i++) {
            RuleComponent rc = components[i];
            JComponent component = rc.getComponent();
            component.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), rc.getTitle()));
            // Components go in even rows 0, 2, 4, and so on. The odd rows are the spacers built by
            // X_createLayout.
            ret.add(component, "0," + (i * 2)); //$NON-NLS-1$
        }
        return ret;
    }

    private TableLayout X_createLayout(int count) {
        // For example, count 3 gives 5 rows: PREFERRED, 5, PREFERRED, 5, PREFERRED. A count of 0
        // gives a length of -1, which throws, so at least one component is required.
        double[] rows = new double[count * 2 - 1];
        for(int i = 0; i < count; i++) {
            rows[i*2] = TableLayout.PREFERRED;
            if(i + 1 < count) {
                rows[i*2 + 1] = 5d;
            }
        }
        return new TableLayout(new double[][] { { TableLayout.FILL }, rows });
    }
}
