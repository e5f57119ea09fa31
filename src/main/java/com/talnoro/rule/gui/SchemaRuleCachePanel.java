/*
 * Swing editor for a single cached rule: a comment field, an enabled check box and a field/filter
 * action editor, with buttons to delete the rule, delete all or orphaned rules in a namespace, and
 * add or save. Selection events reaching the listener from getSelectionChangedListener set an
 * UpdateAllProvider target, and doReload copies that target's rule into the widgets. Edits to the
 * comment or the actions go through doStale, which enables saving. doSave builds a new Rule from
 * the widgets and writes it back through the target, after which the panel reloads. Namespace-wide
 * deletions go straight to the RuleCacheRegistry singleton.
 */
package com.talnoro.rule.gui;

import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldActionTypeMediator;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.gui.ActionEditorPanelFactory;
import com.talnoro.fieldactions.gui.FieldActionEditorListener;
import com.talnoro.fieldactions.gui.FilterActionsEditorPanel;
import com.talnoro.fieldactions.masking.DataMaskUtils;
import com.talnoro.lang.UpdateAllProvider;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.rule.DataMaskRuleMatchingContexts;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.rule.RuleMatchingContext;
import com.talnoro.schema.Schema;
import com.talnoro.schema.gui.roots.SchemaRootPreview;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;
import com.google.common.base.Predicate;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class SchemaRuleCachePanel extends JPanel {
    /**
     * Editor for the rule's field and filter action groups, limited to the categories chosen in
     * the inner extension class.
     */
    private final FilterActionsEditorPanel m_fieldEditor;
    /**
     * Created once in the constructor and handed out by getSelectionChangedListener, so an outside
     * selection source decides which rule the panel edits.
     */
    private final ISelectionChangedListener m_listener;

    private final JLabel m_commentLabel = new JLabel(GHMessages.SchemaRuleCachePanel_comment);
    private final JTextField m_commentField = new JTextField();

    /**
     * Namespace passed to the registry by delete all, delete orphans and the hasRules checks in
     * doReload; taken from the schema at construction and replaced whenever a rule table row
     * selection carries its own.
     */
    private String m_targetNamespace;
    /**
     * Reads and writes the rule for the current selection; null when nothing editable is selected,
     * which doReload treats as no rule and uses to disable the editing widgets.
     */
    private transient UpdateAllProvider<Rule> m_target;

    /**
     * True only when the panel was built for a schema; when false, doReload enables delete orphans
     * whenever the namespace has any rules, without asking the registry for orphans.
     */
    private final boolean m_checkForOrphans;

    /**
     * Removes the current rule by writing null through the target. A rule with the DATA_MASKING
     * context also needs delete permission; without it a permissions dialog is shown and nothing
     * changes. The button is enabled only while a rule exists, which requires a non-null target.
     */
    private final AbstractButton m_delete = new JButton(new AbstractAction(GHMessages.SchemaRuleCachePanel_delete) {
        @Override
        public void actionPerformed(final ActionEvent e) {
            final Rule rule = m_target.get();
            if (RuleCacheUtils.hasContext(rule, DataMaskRuleMatchingContexts.DATA_MASKING)) {
                if (!DataMaskUtils.checkPermissions(PermissionCategory.DELETE)) {
                    DataMaskUtils.showPermissionsDialog(SchemaRuleCachePanel.this, PermissionCategory.DELETE, null);
                    return;
                }
            }

            m_target.update(null);

            doReload();
        }
    });
    /**
     * Asks for confirmation, deletes the permitted rules in the namespace, then tells the target
     * to refresh all its views. The three delete buttons are switched off directly instead of
     * through doReload; m_deleteOrphans is read only when the action runs, after every field
     * exists.
     */
    private final AbstractButton m_deleteAll = new JButton(new AbstractAction(GHMessages.SchemaRuleCachePanel_delAll) {
        @Override
        public void actionPerformed(final ActionEvent e) {
            int result = JOptionPane.showConfirmDialog(SchemaRuleCachePanel.this,
            	GHMessages.SchemaRuleCachePanel_delAllRules,
                (String) getValue(Action.NAME), JOptionPane.OK_CANCEL_OPTION);

            if (result == JOptionPane.OK_OPTION) {
                doDeleteAll();
                notifyUpdateAll();

                m_delete.setEnabled(false);
                m_deleteAll.setEnabled(false);
                m_deleteOrphans.setEnabled(false);
            }
        }
    });
    /**
     * Confirms, then deletes orphaned rules in the namespace; only this button is disabled
     * afterwards, since other rules may remain.
     */
    private final AbstractButton m_deleteOrphans = new JButton(new AbstractAction(GHMessages.SchemaRuleCachePanel_delOrphans) {
        @Override
        public void actionPerformed(final ActionEvent e) {
            int result = JOptionPane.showConfirmDialog(SchemaRuleCachePanel.this,
                GHMessages.SchemaRuleCachePanel_delAllOrphanedRule,
                (String) getValue(Action.NAME), JOptionPane.OK_CANCEL_OPTION);

            if (result == JOptionPane.OK_OPTION) {
                doDeleteOrphans();

                m_deleteOrphans.setEnabled(false);
            }
        }
    });

    /**
     * Toggling the flag counts as an edit, so saving becomes possible.
     */
    private final JCheckBox m_enable = new JCheckBox(new AbstractAction(GHMessages.SchemaRuleCachePanel_enableRule) {
        @Override
        public void actionPerformed(final ActionEvent e) {
            m_save.setEnabled(true);
        }
    });
    /**
     * Saves, then reloads so the buttons follow the stored rule; for example, after adding, delete
     * becomes enabled and the button text switches from the add message to the save message.
     */
    private final AbstractButton m_save = new JButton(new AbstractAction(GHMessages.SchemaRuleCachePanel_save1) {
        @Override
        public void actionPerformed(final ActionEvent e) {
            doSave();
            doReload();
        }
    });

    /**
     * tagDataStore must be non-null; schema may be null, as the rule table passes, which turns
     * orphan checking off. The layout is built before listeners are attached, and the panel starts
     * with no target, so the first reload shows an empty, disabled editor.
     */
    public SchemaRuleCachePanel(final Schema schema, final MRUHistorySource source, final TagDataStore tagDataStore, TaggedFilePathUtils.BaseDirectory baseDir) {
    	if (tagDataStore == null) {
    		throw new IllegalArgumentException("Cannot create a " + SchemaRuleCachePanel.class.getSimpleName() + " will a null " + TagDataStore.class.getSimpleName() + ".");
    	}
        
    	m_fieldEditor = new FilterActionsEditorPanelExtension(source, tagDataStore, baseDir);

        buildLayout();
        m_commentField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(final DocumentEvent e) {
                doStale();
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
                doStale();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                doStale();
            }
        });

        // Each selection replaces the target and then reloads. A schema field node selection gets
        // a provider backed by the registry's rule for that node, whose writes also notify the
        // selection; a rule table row selection is itself the provider and supplies the namespace;
        // anything else, null included, clears the target. The namespace stays unchanged for field
        // node selections.
        m_listener = new ISelectionChangedListener() {
            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                if (event.getSelection() instanceof SchemaRootPreview.MessageFieldNodeSelection) {
                    final SchemaRootPreview.MessageFieldNodeSelection selection = (SchemaRootPreview.MessageFieldNodeSelection) event.getSelection();

                    setValueProvider(new UpdateAllProvider<Rule>() {
                        @Override
                        public Rule get() {
                            return RuleCacheRegistry.getInstance().getRuleOnSchema(selection.getSelection());
                        }

                        @Override
                        public void update(final Rule t) {
                            RuleCacheRegistry.getInstance().setRuleOnSchema(selection.getSelection(), t);
                            selection.valueForSelectionChanged();
                        }

                        @Override
                        public void updateAll() {
                            selection.valuesChanged();
                        }
                    });
                } else if (event.getSelection() instanceof SchemaRuleCacheTab.UpdateAllProviderRuleSelection) {
                    m_targetNamespace = ((SchemaRuleCacheTab.UpdateAllProviderRuleSelection) event.getSelection()).getTargetNamespace();
                    setValueProvider((SchemaRuleCacheTab.UpdateAllProviderRuleSelection) event.getSelection());
                } else {
                    setValueProvider(null);
                }

                doReload();
            }
        };

        m_checkForOrphans = schema != null;
        m_targetNamespace = RuleCacheRegistry.getInstance().getTargetNamespace(schema);
        setValueProvider(null);

        // must be after the m_deleteOrphans is created.
        doReload();
    }

    /**
     * Deletes the namespace's rules through the registry, with the predicate deciding per matching
     * context. Every context other than GLOBAL_DATA_MASK is accepted; GLOBAL_DATA_MASK is rejected
     * when delete permission is missing, and a single dialog is shown afterwards however many were
     * skipped.
     */
    private void doDeleteAll() {
        // One-element array so the anonymous predicate can set the flag, since a captured local
        // cannot be reassigned.
        final Boolean[] showDialog = {false};

        // we avoid deleting those rules without the necessary permission
        RuleCacheRegistry.getInstance().deleteWhere(m_targetNamespace, new Predicate<RuleMatchingContext>() {
            @Override
            public boolean apply(final RuleMatchingContext ctx) {
                if (ctx == DataMaskRuleMatchingContexts.GLOBAL_DATA_MASK) {
                    // check permission
                    if (!DataMaskUtils.checkPermissions(PermissionCategory.DELETE)) {
                        showDialog[0] = true;
                        return false;
                    }
                }
                return true;
            }
        });

        if (showDialog[0]) {
            DataMaskUtils.showPermissionsDialog(SchemaRuleCachePanel.this, PermissionCategory.DELETE, GHMessages.SchemaRuleCachePanel_ruleNotDeleted);
        }
    }

    private void doDeleteOrphans() {
        RuleCacheRegistry.getInstance().deleteOrphans(m_targetNamespace);
    }

    /**
     * Pushes the target's current rule into every widget. The editing widgets follow whether there
     * is a target, delete follows whether a rule exists, and save starts enabled only for adding a
     * new rule, so an existing rule needs an edit first. Delete all and delete orphans depend on
     * the registry state for the namespace, not on the selection.
     */
    private void doReload() {
        final Rule rule = getRule();

        m_enable.setEnabled(m_target != null);
        m_enable.setSelected(rule == null ? false : rule.isEnabled());
        m_commentLabel.setEnabled(m_target != null);
        m_commentField.setEnabled(m_target != null);
        m_commentField.setText(rule == null ? null : rule.getComment());
        m_delete.setEnabled(rule != null);
        m_save.setText(rule != null ? GHMessages.SchemaRuleCachePanel_save2 : GHMessages.SchemaRuleCachePanel_add);
        m_save.setEnabled(m_target != null && rule == null);

        writeToFieldEditor(rule);

        final RuleCacheRegistry ruleCache = RuleCacheRegistry.getInstance();
        m_deleteAll.setEnabled(ruleCache.hasRules(m_targetNamespace));

        // For example, with two rules in the namespace, a panel built without a schema enables
        // delete orphans even if none is orphaned; with a schema, hasOrphanRules must also be
        // true.
        final boolean hasOrphans = ruleCache.hasRules(m_targetNamespace) && (!m_checkForOrphans || ruleCache.hasOrphanRules(m_targetNamespace));
        m_deleteOrphans.setEnabled(hasOrphans);
    }

    /**
     * Builds a replacement rule instead of changing the existing one; an existing rule's contexts
     * are carried over so it keeps matching where it did, while a new rule uses the no-argument
     * constructor. Needs a non-null target, which the save button's enabling ensures.
     */
    private void doSave() {
        final Rule existing = getRule();
        final Rule rule;

        if (existing != null) {
            rule = new Rule(existing.getContexts());
        } else {
            rule = new Rule();
        }

        rule.setEnabled(m_enable.isSelected());
        rule.setComment(m_commentField.getText());
        readFromFieldEditor(rule);

        m_target.update(rule);
    }

    /**
     * Runs for any comment or action edit and is ignored with no target. It also re-selects the
     * enabled flag, so an edited rule is saved as enabled unless the user clears the box again.
     */
    private void doStale() {
        if (m_target != null) {
            m_save.setEnabled(true);
            m_enable.setSelected(true);
        }
    }

    private Rule getRule() {
        return m_target == null ? null : m_target.get();
    }

    public ISelectionChangedListener getSelectionChangedListener() {
        return m_listener;
    }

    private void notifyUpdateAll() {
        if (m_target != null) {
            m_target.updateAll();
        }
    }

    /**
     * Stops any edit still open in the editor before reading, so the last typed value is included;
     * the editor fills a fresh node, and its two groups are set on the rule wrapped in new
     * FieldActionGroup objects.
     */
    private void readFromFieldEditor(final Rule rule) {
        final MessageFieldNode node = SubscriberMessageFieldNodes.create();

        m_fieldEditor.stopEditing();
        m_fieldEditor.populateMessageFieldNode(node);
        rule.setFieldActionGroup(new FieldActionGroup(node.getFieldActionGroup()));
        rule.setFilterActionGroup(new FieldActionGroup(node.getFilterActionGroup()));
    }

    private void setValueProvider(final UpdateAllProvider<Rule> target) {
        m_target = target;
    }

    /**
     * A null rule leaves the node empty, which clears the editor; the final mediator accepts every
     * action type.
     */
    private void writeToFieldEditor(final Rule rule) {
        final MessageFieldNode node = SubscriberMessageFieldNodes.create();

        if (rule != null) {
            node.setFieldActionGroup(new FieldActionGroup(rule.getFieldActionGroup()));
            node.setFilterActionGroup(new FieldActionGroup(rule.getFilterActionGroup()));
        }

        // no limitation for an action
        m_fieldEditor.populateActionsEditor(node, new DefaultFieldActionTypeMediator(
            SubscriberMessageFieldNodes.create()),
            new ActionTypeMediator() {
            @Override
            public boolean isSupportedAction(Class<? extends FieldAction> action) {
                return true;
            }
        });
    }

    /**
     * Comment row on top, action editor filling the centre, buttons at the bottom, separated by a
     * 5 pixel vertical gap.
     */
    private void buildLayout() {
        setLayout(new BorderLayout(0 , 5));

        add(createNorthPanel(), BorderLayout.NORTH);
        add(m_fieldEditor.getComponent(), BorderLayout.CENTER);
        add(createSouthPanel(), BorderLayout.SOUTH);
    }

    /**
     * Columns: label, 5 pixel gap, stretching comment field, 5 pixel gap, enable check box.
     */
    private JPanel createNorthPanel() {
        final JPanel ret = new JPanel(new TableLayout(new double[][] {
                    {TableLayout.PREFERRED, 5d, TableLayout.FILL, 5d, TableLayout.PREFERRED},
                    { TableLayout.PREFERRED }
                }));

        ret.add(m_commentLabel, "0,0");
        ret.add(m_commentField, "2,0");
        ret.add(m_enable, "4,0");

        return ret;
    }

    /**
     * The three delete buttons sit at the left with 5 pixel gaps; the FILL column pushes save to
     * the right edge in column 6.
     */
    private JPanel createSouthPanel() {
        final JPanel ret = new JPanel(new TableLayout(new double[][] {
                    {TableLayout.PREFERRED, 5d, TableLayout.PREFERRED, 5d, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
                    { TableLayout.PREFERRED }
                }));

        ret.add(m_delete, "0,0");
        ret.add(m_deleteAll, "2,0");
        ret.add(m_deleteOrphans, "4,0");
        ret.add(m_save, "6,0");

        return ret;
    }

    /**
     * Small extension that listen to changes and triggers the 'stale' processing on the enclosing {@link SchemaRuleCachePanel}.
     */
    private class FilterActionsEditorPanelExtension extends FilterActionsEditorPanel {
        /**
         * The editor offers only VALUE, VALIDATE and STORE action categories, and each editor
         * change is routed to doStale.
         */
        public FilterActionsEditorPanelExtension(final MRUHistorySource source, final TagDataStore tagDataStore, TaggedFilePathUtils.BaseDirectory baseDir) {
            super(new ActionEditorPanelFactory(source, tagDataStore, baseDir),
                  FieldActionCategory.VALUE, FieldActionCategory.VALIDATE, FieldActionCategory.STORE);

            addFieldActionEditorListener(new FieldActionEditorListener() {
                @Override
                public void fieldActionEditorChanged() {
                    doStale();
                }
            });
        }
    }
}
