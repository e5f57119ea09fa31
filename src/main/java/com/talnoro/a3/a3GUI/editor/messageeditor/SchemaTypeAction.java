/*
 * Changes the schema type of a message field node and moves field actions across type changes.
 * processChangeSchemaType clones the node and applies the chosen association definition from the
 * named schema, asking about optional fields for message nodes. It validates the schema and the
 * node's enabled field and filter actions, and shows a problems dialog when any problem is
 * reported. Keeping the change applies schema properties; rejecting it, or any exception, restores
 * the clone and remaps it. The static reapplyRelevantFieldActions moves pre-change field actions
 * into the node's new group by category, value actions first.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldActionTypeMediator;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldActionEditorProblem;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldActionProblemSource;
import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionRegistry;
import com.talnoro.fieldactions.validate.name.NameAction;
import com.talnoro.fieldactions.validate.type.TypeAction;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionType;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.problems.gui.GoToProblemActionFactory;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.schema.mapping.MessageSchemaValidator;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

public class SchemaTypeAction extends NodeAction
{
    private static final String VALIDATION_WARNING = GHMessages.SchemaTypeAction_validationWarning;
    private final String m_schemaName;
    private final AssocDef m_ad;
    private final Window m_frame;
    private final MessageTree m_messageTree;

    public SchemaTypeAction(String name, String schemaName, AssocDef ad, Window frame, MessageTree messageTree)
    {
        super(name, NodeActionType.SELECT_TYPE,  false);
        m_schemaName = schemaName;
        m_ad = ad;
        m_frame = frame;
        m_messageTree = messageTree;
    }

    public void processChangeSchemaType(MessageFieldNodeSettings messageFieldNodeSettings, MessageFieldNode node, ObservableMap contextInfo)
    {
        // Without an association definition there is no target type, so the node is left
        // untouched.
        if (m_ad == null)
        {
            return;
        }

        // A full copy is taken before any change. restore is cleared only after the change is
        // kept, so the finally block rolls back both on rejection and on exceptions.
        MessageFieldNode backup = node.cloneNode();
        boolean restore = true;

        try
        {
            X_doTypeChange(messageFieldNodeSettings, node, contextInfo);
            ProblemsModel result = new ProblemsModel();
            // Short circuit: the dialog appears only when validation found problems, and a true
            // result from either call keeps the change.
            if (X_validateTypeChange(node, result) || X_acceptChanges(result))
            {
                // Properties are applied with the tree's context info when there is a tree,
                // otherwise with the contextInfo argument.
                MessageSchemaPropertyListener.applyAllSchemaProperties(node, m_ad, m_messageTree != null ? m_messageTree.getContextInfo() : contextInfo);
                restore = false;
            }
        }
        finally
        {
            if (restore)
            {
                // The backup's state is copied back and remapped so the node matches its restored
                // type again.
                node.copyOf(backup);
                MessageSchemaMapper.mapToSchema(StaticSchemaProvider.getSchemaProvider(), node);
            }
        }
    }

    private void X_doTypeChange(MessageFieldNodeSettings messageFieldNodeSettings, MessageFieldNode node, ObservableMap contextInfo)
    {
        Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(m_schemaName);
        MessageFieldNode parent = node.getParent();
        // Unmatched data is discarded, and the settings are wrapped so that only the
        // optional-fields choice differs from the caller's.
        MessageSchemaApplicator.apply(node, new MappingParams(schema, m_ad)
                .settings(promptForOptional(node, messageFieldNodeSettings))
                .discardUnmatchedData());

        // Validation starts from the parent when there is one without field expander properties,
        // otherwise from the node itself.
        if(parent != null && parent.getFieldExpanderProperties() == null)
        {
            MessageSchemaValidator.validate(parent, StaticSchemaProvider.getSchemaProvider(), contextInfo);
        }
        else
        {
            MessageSchemaValidator.validate(node, StaticSchemaProvider.getSchemaProvider(), contextInfo);
        }

        // The tree model is reloaded only when the action belongs to a tree.
        if (m_messageTree != null)
        {
            m_messageTree.getMessageModel().reload(node);
        }
    }

    private ForwardingMessageFieldNodeSettings promptForOptional(MessageFieldNode node,
            final MessageFieldNodeSettings settings) {
        // reply starts at 0, the Yes index, so non-message nodes always include optional fields
        // whatever the settings say.
        int reply = 0;
        if (node.isMessage()) {
            // A Yes/No dialog naming this action, with the option that matches the current setting
            // preselected.
            reply = JOptionPane.showOptionDialog(m_frame, MessageFormat.format(GHMessages.SchemaTypeAction_includeOptional, new Object[] {getName()}), GHMessages.SchemaTypeAction_titleIncludeOptional,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[]{GHMessages.SchemaTypeAction_yes, GHMessages.SchemaTypeAction_no},
                settings.isIncludeOptionalFields() ? GHMessages.SchemaTypeAction_yes : GHMessages.SchemaTypeAction_no);
        }
        // Index 0 is the Yes option; No gives 1 and closing the dialog gives
        // JOptionPane.CLOSED_OPTION (-1), and both exclude optional fields.
        final boolean includeOptional = reply == 0;

        // Forwards every setting to the caller's settings except isIncludeOptionalFields, which
        // returns the choice made above.
        return new ForwardingMessageFieldNodeSettings() {
            @Override
            protected MessageFieldNodeSettings delegate() {
                return settings;
            }
            @Override
            public boolean isIncludeOptionalFields() {
                return includeOptional;
            }
        };
    }

    /**
     * Returns true when no problem was found and fills result with the problems otherwise.
     */
    private boolean X_validateTypeChange(MessageFieldNode node, ProblemsModel result)
    {
        ActionResultCollection results = new ActionResultList();
        results.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);

        FieldActionGroup fieldActionGroup = node.getFieldActionGroup();
        // Only enabled actions are validated; field and filter actions report into the same
        // collection.
        for (int i = 0; i < fieldActionGroup.size(); i++)
        {
            FieldAction action = fieldActionGroup.get(i);
            if (action.isEnabled()) {
                action.validate(node, results);
            }
        }

        FieldActionGroup filterActionGroup = node.getFilterActionGroup();
        for (int i = 0; i < filterActionGroup.size(); i++)
        {
            FieldAction fa = filterActionGroup.get(i);
            if (fa.isEnabled()) {
                fa.validate(node, results);
            }
        }

        // Results are turned into problems only when at least one warning exists, and then every
        // result becomes a problem whatever its level.
        if(results.getStatusCount(ActionResultCollection.ResultLevel.WARNING) > 0)
        {
            for(ActionResult r : results.asCollection())
            {
                 FieldActionEditorProblem problem = new FieldActionEditorProblem(r);
                 result.addProblem(problem);
            }
        }

        boolean isValid = result.getCount() == 0;
        return isValid;
    }

    /**
     * Returns whether the user confirmed keeping the change despite the listed problems.
     */
    private boolean X_acceptChanges(ProblemsModel result)
    {
        DefaultProblemsDialog pv = null;
        GoToProblemActionFactory actionFactory = null;

        // Go-to actions are offered only with a tree, because they open the action editor of
        // m_messageTree.
        if (m_messageTree != null)
        {
            actionFactory = new SchemaTypeActionGotoActionFactory();
        }

        pv = new DefaultProblemsDialog(m_frame,
                VALIDATION_WARNING,
                GHMessages.SchemaTypeAction_validationWarningOccurredConfirm,
                result,
                actionFactory);

        GeneralGUIUtils.centreOnParent(pv, m_frame);
        pv.setVisible(true);
        // The change is kept unless the dialog reports it was cancelled.
        return !pv.wasCancelled();

    }

    private class SchemaTypeActionGotoActionFactory implements GoToProblemActionFactory
    {
        @Override
        public Action getGoToAction(ProblemSource problemSource)
        {
            // Each problem source is cast to FieldActionProblemSource to reach the field action to
            // open.
            SchemaTypeActionGotoAction gotoAction = new SchemaTypeActionGotoAction(((FieldActionProblemSource) problemSource).getAction());
            return gotoAction;
        }
    }

    /**
     * Opens m_messageTree's action editor on the field action behind a problem.
     */
    private class SchemaTypeActionGotoAction extends AbstractAction
    {
        private final FieldAction m_action;

        public SchemaTypeActionGotoAction(FieldAction action)
        {
            super();
            this.m_action = action;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            m_messageTree.openActionEditor(m_action);
        }
    }

    /**
     * Re-homes any field actions in the specified group that remain compatible with the node's changing
     * field type.
     * <P>
     * This is done by moving the field actions from the set of <CODE>premodActions</CODE> to their new
     * homes in the node's {@link FieldActionGroup}, as allowed by a mediator built for the node.
     * If a field action of the same type and category of the action in <CODE>premodActions</CODE>
     * is already in the {@link FieldActionGroup}, it is replaced with the migrating field action.
     * <P>
     * Otherwise, the field action is added to the group.
     *
     * @param node the node that was acted upon.
     * @param premodActions the actions that existed before the field type was changed.
     */
    public static void reapplyRelevantFieldActions(
            MessageFieldNode node,
            final FieldActionGroup premodActions)
    {
        final FieldActionGroup postmodActions = node.getFieldActionGroup();
        // The first pre-change action is remembered so it can be put back in first place if it
        // migrates.
        final FieldAction defaultValueAction = premodActions.getFirst();

        final DefaultFieldActionTypeMediator mediator = new DefaultFieldActionTypeMediator(node);
        // Identity-based, so two equal but distinct action instances are tracked separately.
        final Collection<FieldAction> migratedActions = Collections.newSetFromMap( new IdentityHashMap<FieldAction,Boolean>());

        //do values first, in case any replace default field actions
        final FieldAction firstValueAction = getActionsOfType(postmodActions, FieldActionCategory.VALUE).getFirst();
        X_addAllSupportedFieldActions(
                postmodActions,
                migratedActions,
                getActionTypes( mediator, FieldActionCategory.VALUE),
                Optional.ofNullable(firstValueAction),
                getActionsOfType( premodActions, FieldActionCategory.VALUE));

        //add validate next, including any existing name/type actions
        X_addAllSupportedFieldActions(
                postmodActions,
                migratedActions,
                getActionTypes( mediator, FieldActionCategory.VALIDATE, NameAction.class, TypeAction.class),
                Optional.empty(),
                getActionsOfType( premodActions, FieldActionCategory.VALIDATE));

        //store actions go last
        X_addAllSupportedFieldActions(
                postmodActions,
                migratedActions,
                getActionTypes( mediator, FieldActionCategory.STORE),
                Optional.empty(),
                getActionsOfType( premodActions, FieldActionCategory.STORE));


        //if the former first field action was migrated, put it back as the first action
        if(defaultValueAction != null && migratedActions.contains( defaultValueAction))
        {
            // Only a migrated action is moved back to the front; one not recognised for the new
            // type is left out of the group.
            postmodActions.remove(defaultValueAction);
            postmodActions.addFirstFieldAction(defaultValueAction);
        }
    }

    /**
     * Get all field actions of the given category from the specified field action group.
     *
     * @param group the group from which to find all actions of the specified category.
     * @param category represents a common class of field actions.
     * @return the actions.
     *
     * @see #getActionTypes(DefaultFieldActionTypeMediator, FieldActionCategory, Class[])
     */
    private static FieldActionGroup getActionsOfType(final FieldActionGroup group, final FieldActionCategory category)
    {
        // Actions are selected by the category's outer type.
        return group.getActionsOfType( category.getOuterType());
    }

    /**
     * Retrieve a test for the field action reference types that are valid objects of the specified category for
     * the mediator.
     * <P>
     * Additionally it is possible to specify additional field actions to accept, which is handy
     * for field actions like {@link TypeAction} and {@link NameAction} that can be added to any field type.
     *
     * @param mediator the mediator which will be queried for its supported types.
     * @param category the type of arbitrary field actions to find (e.g. string value, validation, etc)
     * @param additionalTypes additional field action types to be valid irrespective of the mediator or category.
     * @return a predicate accepting all field action types that the mediator supports, plus the additional types
     */
    @SafeVarargs
    private static Predicate<? super Class<? extends FieldAction>> getActionTypes(final DefaultFieldActionTypeMediator mediator, FieldActionCategory category, Class<? extends FieldAction> ... additionalTypes)
    {
        // Membership in this set is the whole test, so a reference type must equal a supported or
        // extra class exactly; subclasses are not matched.
        final Set<Class<? extends FieldAction>> allowedTypeSet = new HashSet<>(mediator.getSupportedTypes(category));
        allowedTypeSet.addAll( Arrays.asList(additionalTypes));
        return allowedTypeSet::contains;
    }

    /**
     * <P>
     * Adds the field actions to the {@link FieldActionGroup} if the reference type of the field action is
     * recognised.
     * <P>
     * If a replacement action is given, it is replaced. Otherwise the first action in the group of the same
     * class that hasn't already been migrated is replaced. If there is none, the action is added to the group.
     *
     * @param postModActions the group which can receive the field actions
     * @param migratedSet keeps track of migrated field actions so that the same instance can't be
     *      considered twice
     * @param recognisedTypes accepts the reference types of {@link FieldAction} that are compatible with the group.
     * @param optionalActionToReplace a field action that is replaced by each recognised field action in
     *      <CODE>actions</CODE>, if present.
     * @param actions the field actions to be added to the group. These are expected to be compatible in
     *      category.
     */
    private static void X_addAllSupportedFieldActions(
            final FieldActionGroup postModActions,
            final Collection<? super FieldAction> migratedSet,
            final Predicate<? super Class<? extends FieldAction>> recognisedTypes,
            final Optional<FieldAction> optionalActionToReplace,
            final Iterable<FieldAction> actions)
    {
        for (FieldAction actionToAdd : actions)
        {
            @SuppressWarnings("unchecked")
            Class<? extends FieldAction> typeOfAddition = (Class<? extends FieldAction>) actionToAdd.getClass();
            //recognise the class as its reference type
            if( recognisedTypes.test( FieldActionRegistry.getReferenceType(typeOfAddition)))
            {
                //use the default action if there is one
                Optional<FieldAction> actionToReplace = optionalActionToReplace;

                //or default to the one of the same type that isn't already receiving an add
                if( ! actionToReplace.isPresent())
                {
                    // The fallback compares concrete classes and skips already-migrated actions.
                    // Example: two pre-change actions of one class, with existing p1 and p2 of
                    // that class, replace p1 and then p2 rather than both targeting p1.
                    actionToReplace = postModActions.stream().filter(
                            a -> typeOfAddition.equals(a.getClass()) && ! migratedSet.contains(a)).findFirst();
                }

                // With no replacement target the action is appended to the group.
                if(actionToReplace.isPresent())
                {
                    postModActions.replace(actionToReplace.get(), actionToAdd);
                    // Recording each migrated action lets later fallbacks skip it and lets the
                    // final first-action check find it.
                    migratedSet.add(actionToAdd);
                }
                else
                {
                    postModActions.add(actionToAdd);
                    migratedSet.add(actionToAdd);
                }
            }
        }
    }
}
