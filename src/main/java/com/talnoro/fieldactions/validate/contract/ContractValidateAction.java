/*
 * Validates a message node against one or more chosen schema roots, then checks that every node's
 * value parses as its declared type. The chosen root IDs are kept in one set. Cloning copies that
 * set, saveState writes it as "root" child configs under "fieldAction", and restoreState reads it
 * back. For each root, process points the input node's association definition at that root's
 * definition. It then runs the schema validator, writing findings into the result collection, and
 * finally walks the whole tree for data type checks.
 */
package com.talnoro.fieldactions.validate.contract;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.ActionResultWriter;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageSchemaValidator;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ContractValidateAction extends ValidateFieldAction {

    public static final String NAME = GHMessages.ValidateAction_validateAgainstContract;
    /**
     * The same set instance is kept for the object's lifetime and only its contents are replaced.
     * A caller holding the getter's result therefore sees later changes.
     */
    private final Set<String> selectedRootIDs = new HashSet<>();
    private static final String ROOT_ID = "rootID";
    private static final String ROOT_CONFIG_NAME = "root";

    @Override
    public int getActionType() {
        return ValidateAction.CONTRACT_TYPE;
    }

    @Override
    public String getActionName() {
        return NAME;
    }

    @Override
    public FieldAction cloneAction() {
        return copyTo(new ContractValidateAction());
    }

    private ContractValidateAction copyTo(ContractValidateAction target) {
        super.copyTo(target);

        // The clone gets its own set because setSelectedRootIDs copies the contents rather than
        // keeping the argument.
        target.setSelectedRootIDs(getSelectedRootIDs());
        return target;
    }

    /**
     * Returns the internal mutable set, not a copy, so edits made through it change this action
     * directly.
     */
    public Set<String> getSelectedRootIDs() {
        return selectedRootIDs;
    }

    public void setSelectedRootIDs(Set<String> rootIDs) {
        // The set is cleared before the copy. The argument must therefore be a different set from
        // selectedRootIDs, or there would be nothing left to add back.
        selectedRootIDs.clear();
        selectedRootIDs.addAll(rootIDs);
    }

    @Override
    public void process(FieldActionProcessingContext context, ActionResultCollection resultSet,
            FieldActionObject sourceObject, FieldActionObject inputObject) {

        // Assumes the input object is a MessageFieldNode; any other type fails this cast.
        MessageFieldNode inputNode = (MessageFieldNode) inputObject;

        AssocDef ad = inputNode.getAssocDef();
        // Every chosen root is validated against the same node, so results for all roots
        // accumulate in resultSet. Iteration order follows the HashSet. An empty selection
        // validates nothing.
        for (String rootID : selectedRootIDs) {

            ad.setID(rootID);

            inputNode.setAssocDef(ad);
            if (rootID != null) {
                // Looks up the root definition by ID in the node's own schema and installs it as
                // the node's association definition, so the validator below checks the node
                // against that root.
                AssocDef definition = StaticSchemaProvider.getSchemaProvider().getSchema(inputNode.getSchemaName()).getDefinitions().getChild(rootID).asAssocDef();
                inputNode.setAssocDef(definition);
            }
			// ActionResultWriter routes the validator's findings into resultSet, tagged with this
			// action and the source and input objects.
			MessageSchemaValidator.validate(inputNode,
					StaticSchemaProvider.getSchemaProvider(),
					new ActionResultWriter(resultSet, sourceObject, inputNode, this));
        }
        // might as well do a data type check on the leaf nodes as well.

        if (!selectedRootIDs.isEmpty()) {
            validateLeafNodeDataType(inputNode, resultSet);
        }

    }

    /**
     * Tries to parse each node's value with its type's implementation and records a WARNING for
     * each ParseException. It then recurses into all children, so every node in the tree is
     * checked and a failure never stops the walk.
     */
    private void validateLeafNodeDataType(MessageFieldNode node, ActionResultCollection resultSet) {

        try {
            node.getType().getImplementation().valueOf(node.getType(), node.getValue(),true );
        } catch (ParseException e) {

            resultSet.add(new ActionResultImpl(node, node.getParent(), ActionResultCollection.ResultLevel.WARNING,
                    MessageFormat.format(GHMessages.ContractValidateAction_notSupportType, node.getName(), e.getMessage())
                    )
                    );

        }

        for (MessageFieldNode child : node.getChildren()) {

            validateLeafNodeDataType(child, resultSet);
        }

    }

    @Override
    public void saveState(Config config) {
        super.saveState(config);
        // Root entries are stored under the "fieldAction" child; if that child is absent, no roots
        // are saved.
        final Config child = config.getChild("fieldAction");

        if (child != null) {
            for (String rootID : selectedRootIDs) {
                // Each root ID gets its own "root" config carrying a "rootID" value, so two
                // selected roots give two children.
                Config c = new SimpleXMLConfig();
                c.set(ROOT_ID, rootID);
                c.setName(ROOT_CONFIG_NAME);
                child.addChild(c);
            }
        }
    }

    @Override
    public void restoreState(Config config) {
        super.restoreState(config);
        final Config fieldActionChild = config.getChild("fieldAction");
        if (fieldActionChild != null) {
            Collection<Config> children = fieldActionChild.getChildren();
            Set<String> rootIDs = new HashSet<>();
            children.forEach(child -> {
                // Reads every child of "fieldAction", whatever its name. A child without rootID
                // yields "" and is skipped.
                String rootID = child.getString(ROOT_ID, "");
                if (StringUtils.isNotEmpty(rootID)) {
                    rootIDs.add(rootID);
                }
            });
            // The restored set replaces the current selection. If "fieldAction" is missing, the
            // selection is left unchanged.
            setSelectedRootIDs(rootIDs);
        }
    }

    @Override
    public String toString() {
        // Joins the root IDs with ", " in HashSet order; an empty selection gives an empty string.
        return String.join(", ", selectedRootIDs);
    }

}
