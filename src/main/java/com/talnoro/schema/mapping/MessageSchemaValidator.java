/*
 * Validates a tree of MessageFieldNode against a schema from a SchemaProvider by writing an error
 * string and a matches-schema flag onto each node. The public validate overloads all funnel into
 * one private validate, which chooses one of two walks. When the root has no field-expander
 * properties and no resolvable schema, validateTypeAgainstFormatter runs. Otherwise
 * validateAgainstSchema recurses depth-first, checking each node against its AssocDef and, for
 * message nodes, counting children against the parent Definition's occurrence limits. Occurrence
 * violations travel up as BreakException messages, and nested non-choice groups raise
 * UnsupportedOperationException, which switches off the overall child-count limits.
 */
package com.talnoro.schema.mapping;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultWriter;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.validate.contract.ContractValidateAction;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.ObservableMap;
import com.google.common.collect.Multiset;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class MessageSchemaValidator {
    /**
     * Checked exception whose message is a finished error string. getErrorStringsForChildren
     * catches it separately for each top-level child definition and collects the message, so one
     * out-of-range child does not stop the remaining children from being counted.
     */
    private static class BreakException extends Exception {
        public BreakException(final String message) {
            super(message);
        }
    }

    private static final String NOT_DEFINED_IN_SCHEMA_ERROR = GHMessages.MessageTreeSchemaDecorator_notDefinedInSchemaError;
    private static final String ROOT_NOT_DEFINED_IN_SCHEMA_ERROR = GHMessages.MessageTreeSchemaDecorator_rootNotInSchemaError;
    private static final String NOT_A_DEFINED_CHILD = GHMessages.MessageTreeSchemaDecorator_notADefinedChild;
    public static final String EMPTY_NAME_ERROR = GHMessages.MessageTreeSchemaDecorator_emptyNameError;
    private static final String SCHEMA_UNDEFINED_ERROR = GHMessages.MessageTreeSchemaDecorator_schemaUndefinedError;

    /**
     * A null provider falls back to the static provider before anything else, so every later step
     * can call schemaProvider without a null check. The formatter is used only on the fallback
     * walk and the result writer only on the schema walk.
     */
    private static void validate(final MessageFieldNode node, SchemaProvider schemaProvider, final MessageFormatter messageFormatter, final ActionResultWriter actionResultsWriter) {
        if (schemaProvider == null) {
            schemaProvider = StaticSchemaProvider.getSchemaProvider();
        }
        if (node == null) {
            return;
        }

        final String schemaName = node.getSchemaName();
        // The fallback walk is taken only when the root has no field-expander properties and its
        // schema name is blank or names a schema the provider returns null for. For example,
        // schema name "orders" with no such schema takes the fallback and reports schemaNotExist1
        // with "orders".
        if (node.getFieldExpanderProperties() == null && (!StringUtils.isNotBlank(schemaName) || schemaProvider.getSchema(schemaName) == null)) {
            validateTypeAgainstFormatter(node, messageFormatter);
            // This runs after validateTypeAgainstFormatter, so the root is always marked as not
            // matching whatever the formatter check found. The children keep the flags that walk
            // gave them.
            node.setMatchesSchema(false);
            if (StringUtils.isNotBlank(schemaName)) {
                node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_schemaNotExist1, schemaName));
            } else {
                node.setErrorString(NOT_DEFINED_IN_SCHEMA_ERROR);
            }
        } else {
            validateAgainstSchema(schemaProvider, node, actionResultsWriter);
        }
    }

    /**
     * First resets the node to matching with no error, then recurses. This clears stale errors
     * from the whole tree, but the supported-type check applies only to the root and only when a
     * formatter is given.
     */
    private static void validateTypeAgainstFormatter(final MessageFieldNode node, final MessageFormatter formatter) {
        node.setErrorString(null);
        node.setMatchesSchema(true);

        if (formatter != null && MessageFieldNodes.isRoot(node)) {
            // A formatter ID with no registered type set falls back to the default types. If both
            // are null, no type check is made.
            Set<Type> list = TypeManager.getSupportedTypes(formatter.getID());
            if (list == null) {
                list = TypeManager.INSTANCE.getDefaultTypes();
            }
            if (list != null && !list.contains(MessageFieldNodes.getCollapsedType(node))) {
                final String errorString = MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_notSupportType, node.getType().getName(), formatter.getDescription());
                node.setErrorString(errorString);
                node.setMatchesSchema(false);
            }
        }

        // Recursion always reaches every child, so each node in the tree is reset even when the
        // root fails the type check.
        for (final MessageFieldNode child : node.getChildren()) {
            validateTypeAgainstFormatter(child, formatter);
        }
    }

    /**
     * Each node is handled before its children. Xsi attributes skip their own check, but the
     * field-expander check below and the recursion into children still run for them.
     */
    private static void validateAgainstSchema(final SchemaProvider schemaProvider, final MessageFieldNode node, final ActionResultWriter actionResultsWriter) {
        if (!isFilterXsiAttribute(node)) {
            if (node.getSchemaName() != null) {
                // validateAgainstAssocDef already sets the node's error string. The child-count
                // check below can then overwrite that string and turn a passing result into a
                // failure.
                boolean matchesSchema = validateAgainstAssocDef(schemaProvider, node);

                // If the match was OK, we need to check that we don't have too many nodes...
                if (node.isMessage() && node.getFieldExpanderProperties() == null) {
                    final Schema schema = schemaProvider.getSchema(node.getSchemaName());
                    // The conditional has type FieldAction, so it is wrapped as a one-element
                    // varargs array even when the writer is null. This keeps fieldAction[0] in
                    // getErrorStringsForChildren indexable.
                    List<String> errorStrings = getErrorStringsForChildren(node, schema,
                        actionResultsWriter == null ? null : actionResultsWriter.getFieldActionObject());
                    // A null list means the parent definition could not be found. Both null and an
                    // empty list leave the AssocDef result unchanged. Only the first error goes on
                    // the node, but the writer receives every error as a warning.
                    if (errorStrings != null && errorStrings.size() > 0) {
                        matchesSchema = false;
                        node.setErrorString(errorStrings.get(0));
                        if (actionResultsWriter != null) {
                            errorStrings.forEach(error -> actionResultsWriter.warning(error));
                        }
                    }
                }
                node.setMatchesSchema(matchesSchema);
            } else {
                // Nodes without a schema name are judged only by isNameValid.
                if (!isNameValid(node)) {
                    node.setErrorString(EMPTY_NAME_ERROR);
                    node.setMatchesSchema(false);
                } else {
                    node.setErrorString(null);
                    node.setMatchesSchema(true);
                }
            }
        }

        // This runs after the checks above, including for xsi attributes. A missing expander
        // schema therefore overrides any earlier error string and flag on the node.
        final FieldExpanderProperties props = node.getFieldExpanderProperties();
        if (props != null) {
            final Schema schema = schemaProvider.getSchema(props.getSchemaName());
            if (schema == null) {
                node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_schemaNotExist2, props.getSchemaName()));
                node.setMatchesSchema(false);
            }
        }

        // continue on to any children (could possibly exist if schema is undefined)
        for (final MessageFieldNode child : node.getChildren()) {
            validateAgainstSchema(schemaProvider, child, actionResultsWriter);
        }
    }

    /**
     * The core type is preferred over the plain type for all type comparisons. The checks run in
     * this order: no schema name, no AssocDef, missing schema, group, primitive-type match, then
     * membership among the parent's defined children. The first failure sets the error and returns
     * false.
     */
    private static boolean validateAgainstAssocDef(final SchemaProvider schemaProvider, final MessageFieldNode node) {
        final boolean result;

        Type nodeType = node.getCoreType();

        if (nodeType == null) {
            nodeType = node.getType();
        }
        if (node.getSchemaName() == null) { // node is not defined in the schema, so it is OK
            node.setErrorString(null);
            result = true;
        } else if (node.getAssocDef() == null) { // message has not been defined in the schema
            if (MessageFieldNodes.isRoot(node)) {
                node.setErrorString(ROOT_NOT_DEFINED_IN_SCHEMA_ERROR);
            } else {
                node.setErrorString(NOT_DEFINED_IN_SCHEMA_ERROR);
            }
            result = false;
        } else {
            final Schema schema = schemaProvider.getSchema(node.getSchemaName());
            if (schema == null) { // schema name is set but the schema could not be found
                node.setErrorString(SCHEMA_UNDEFINED_ERROR);
                result = false;
            } else {
                // An AssocDef whose group is -2 is accepted without any type or parent check.
                if (node.getAssocDef().getGroup() == -2) {
                    // It's a group, all OK...
                    node.setErrorString(null);
                    result = true;
                } else { // get schema definition
                    // A null primitive type means the schema gives no primitive for this AssocDef
                    // ID. That is accepted only for message nodes that have a referenced
                    // definition.
                    final Type primType = SchemaNodeUtils.convertSchemaTypeToPrimitiveHacked(schema, node.getAssocDef().getID());
                    if (primType == null) {
                        if (!node.isMessage()) { // non-message node has no schema definition, so it does not match
                            node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_expectedSchemaType1, node.getAssocDef().getID(), nodeType.getName()));
                            return false;
                        }
                        if (node.getAssocDef().getReferencedDefinition() == null) {
                            // this is the root node in schema, so it should have an associated definition
                            node.setErrorString(ROOT_NOT_DEFINED_IN_SCHEMA_ERROR);
                            return false;
                        }
                    }

                    // For leaves and field-expanded nodes, a type mismatch is tolerated only when
                    // the ID is not fixed and the node's type name is one of the schema's scalars.
                    // For example, a schema primitive that differs from the node's type, with an
                    // unfixed ID and a known scalar, falls through to the parent check.
                    if (node.isLeaf() || node.getFieldExpanderProperties() != null) {
                        if (primType != null && nodeType != primType) {
                            final boolean validScalar = schema.getScalars().containsScalar(nodeType.getName());
                            if (node.getAssocDef().isIDFixed()) {
                                // not good, incompatible types
                                node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_expectedSchemaType2, primType.getName(), nodeType.getName()));
                                return false;
                            }
                            if (!validScalar) {
                                // not good, node's type can't be interpreted from the schema
                                node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_notRecognisedType, nodeType.getName()));
                                return false;
                            }
                        }
                    } else if (primType != null) {
                        // not good, leaf node expected
                        node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_expectedSchemaType3, primType.getName(), nodeType.getName()));
                        return false;
                    }

                    // Check that the node is a defined child of its parent
                    final MessageFieldNode parent = node.getParent();
                    // Nodes without a parent, and nodes whose parent is field-expanded, skip the
                    // child check and succeed. A parent without an AssocDef or without a
                    // referenced definition makes every child fail with NOT_A_DEFINED_CHILD.
                    if (parent != null && parent.getFieldExpanderProperties() == null) {
                        final AssocDef parentAD = parent.getAssocDef();
                        if (parentAD != null) {
                            final Definition parentDef = parentAD.getReferencedDefinition();
                            if (parentDef != null && validateChildAgainstParentAssocDef(node, parentDef.getChildrenRO())) {
                                // success
                                node.setErrorString(null);
                                return true;
                            }
                        }
                        node.setErrorString(NOT_A_DEFINED_CHILD);
                        return false;
                    }
                    // success
                    node.setErrorString(null);
                    return true;
                }
            }
        }
        // Reached only from the first three branches, because every path inside the schema branch
        // returns directly.
        return result;
    }

    /**
     * Scans the parent's child AssocDefs in order and returns true at the first match. A wildcard
     * for any simple type accepts IDs starting with "#", a wildcard for any other type accepts IDs
     * that do not start with "#", grouped entries are searched recursively, and plain entries
     * match by equals. An empty list gives false.
     */
    private static boolean validateChildAgainstParentAssocDef(final MessageFieldNode node, final List<AssocDef> assocDefs) {
        for (final AssocDef tmpAD : assocDefs) {
            if (tmpAD.isAnySimpleType() && node.getAssocDef().getID().startsWith("#")) {
                return true;
            }
            if (tmpAD.isAny() && !node.getAssocDef().getID().startsWith("#")) {
                return true;
            }
            if (tmpAD.getChildrenRO().size() > 0) {
                // Recurse...
                if (validateChildAgainstParentAssocDef(node, tmpAD.getChildrenRO())) {
                    return true;
                }
            } else if (tmpAD.equals(node.getAssocDef())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNameValid(final MessageFieldNode node) {
        // An empty or null node name is invalid in two cases. The first is a root whose AssocDef
        // name is null or non-empty. The second is an AssocDef that requires non-empty names and
        // whose name is not fixed. For example, a root named "" with AssocDef name "Order" fails,
        // while a root whose AssocDef name is "" passes this clause.
        if (((MessageFieldNodes.isRoot(node) && node.getAssocDef() != null && (node.getAssocDef().getName() == null || node.getAssocDef().getName().length() > 0)) ||
            (node.getAssocDef() != null && node.getAssocDef().isNoEmptyNames() && !node.getAssocDef().isNameFixed()))
            && (node.getName() == null || node.getName().length() <= 0)) {
            return false;
        }
        return true;
    }

    /**
     * Checks if a node is an xsi attribute such as xmlns:xsi, which is skipped during validation.
     *
     * @param node the node
     *
     * @return true if the node is such an attribute
     */
    private static boolean isFilterXsiAttribute(final MessageFieldNode node) {

        final String name = node.getName();

        // Only nodes with the xml.Attribute meta type and exactly one of these four names are
        // skipped. Other namespace or xsi attributes are still validated.
        if ("xml.Attribute".equals(node.getMetaType()) && name != null && (name.equals("xmlns:xsi") || name.equals("xsi:noNamespaceSchemaLocation") || name.equals("xsi:nil") || name.equals("xsi:schemaLocation"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            return true;
        }
        return false;
    }

    /**
     * The formatter ID is read from the "formatter" key of the context map. A null map yields a
     * null formatter, which turns off the supported-type check on the fallback walk.
     */
    private static MessageFormatter getMessageFormatter(final ObservableMap info) {
        if (info != null) {
            return MessageFormatterManager.getFormatter((String) info.get("formatter"));
        } else {
            return null;
        }
    }

    /**
     * This is the only entry point that supplies a formatter. The overload taking an
     * ActionResultWriter is the only one that reports warnings.
     */
    public static void validate(final MessageFieldNode node, final SchemaProvider provider, final ObservableMap contextInfo) {
        validate(node, provider, getMessageFormatter(contextInfo), null);
    }

    public static void validate(final MessageFieldNode node, final SchemaProvider schemaProvider) {
        validate(node, schemaProvider, null, null);
    }

    public static void validate(final MessageFieldNode inputNode, SchemaProvider schemaProvider, final ActionResultWriter actionResultsWriter) {
        validate(inputNode, schemaProvider, null, actionResultsWriter);
    }

    /**
     * This method checks if there are the correct number of AssocDefs and returns a list of error strings
     *
     * @param node the message node whose children are checked
     * @param schema the schema of the node
     * @param fieldAction the field action performing the validation, may be null
     * @return a list of error strings (empty if there are no errors), or null if the node could not be checked
     */
    private static List<String> getErrorStringsForChildren(final MessageFieldNode node, final Schema schema, final FieldAction... fieldAction) {
        // Builds a multiset of the AssocDefs of the node's children. Each child definition of the
        // parent then removes and counts its own instances, and the total is compared with the
        // parent's minChild and maxChild. A total violation replaces all per-child errors with a
        // single message. For example, with minChild 2 and one counted child, only the too-few
        // message is returned.
        final List<String> errors = new ArrayList<>();

        if (node != null && node.getAssocDef() != null && schema != null) {
            final Multiset<AssocDef> childAssocDefs = SchemaNodeUtils.getChildAssocDefs(node);

            final Definition parentDef = getDefinition(node, schema);
            if (parentDef == null) {
                return null;
            }

            int numOfAssocDefChildren = 0;
            boolean supported = true;
            boolean errorWithHTMLTags = true;
            boolean isHTMLBoldTags = true;
            // For the contract-validate action both flags are false, so per-child errors are plain
            // text built from display paths instead of HTML. A null action keeps the HTML form.
            if (fieldAction[0] != null && fieldAction[0].getActionName().equals(ContractValidateAction.NAME)) {
                errorWithHTMLTags = false;
                isHTMLBoldTags = false;
            }
            // Recurse through Definition's AssocDefs
            for (final AssocDef child : parentDef.getChildrenRO()) {
                try {
                    // Strict mode and bold tags always have the same value here. Strict mode
                    // throws HTML-wrapped messages, and the non-strict path with a false bold flag
                    // throws plain ones.
                    numOfAssocDefChildren += removeInstancesOfAssocDef(node, child, childAssocDefs, getMinOccurs(child), child.getMaxOccurs(), errorWithHTMLTags, isHTMLBoldTags);
                } catch (UnsupportedOperationException e) {
                    LoggerFactory.getLogger(MessageSchemaValidator.class.getName()).log(Level.INFO, e.getMessage());
                    supported = false;
                } catch (BreakException e) {
                    errors.add(e.getMessage());
                }
            }

            if (supported) {
                int min = parentDef.getMinChild();
                if (numOfAssocDefChildren < min) {
                    return Arrays.asList(createTooFew(min, numOfAssocDefChildren, parentDef.getID()));
                }

                int max = parentDef.getMaxChild();
                if (isMaxExceeded(numOfAssocDefChildren, max)) {
                    return Arrays.asList(createTooMany(max, numOfAssocDefChildren));
                }
            }
            return errors;
        }
        return null;
    }

    /**
     * Removes the instances of the AssocDef from assocDefs and returns how many were removed
     *
     * @param assocDef the AssocDef to look for
     * @param assocDefs the AssocDefs of the node's children
     * @param min the minimum number of occurrences
     * @param max the maximum number of occurrences, -1 for unbounded
     * @param strict whether mismatches are reported as HTML errors
     * @param isHTMLBoldTags whether names are shown in bold HTML tags
     * @return the number of instances removed
     * @throws BreakException if the number of instances is out of range
     */
    private static int removeInstancesOfAssocDef(
        final AssocDef assocDef,
        final Multiset<AssocDef> assocDefs,
        final int min,
        final int max,
        final boolean strict,
        final boolean... isHTMLBoldTags) throws BreakException {
        // Passes a null node, so messages cannot use display paths. When called from
        // removeInstanceOfChoice with strict false and no bold flag, neither throwing branch below
        // applies, so individual options never raise range errors. Only the choice-level counts
        // do.
        return removeInstancesOfAssocDef(null, assocDef, assocDefs, min, max, strict, isHTMLBoldTags);
    }

    private static int removeInstancesOfAssocDef(
        final MessageFieldNode node,
        final AssocDef assocDef,
        final Multiset<AssocDef> assocDefs,
        final int min,
        final int max,
        final boolean strict,
        final boolean... isHTMLBoldTags) throws BreakException {
        // For a simple AssocDef the count is the multiset count of equal AssocDefs. Any throw
        // happens before the removal, so on a range error those instances stay in the multiset. On
        // success they are removed, which stops a later definition from counting them again.
        if (assocDef.getChildrenRO().isEmpty()) { // Simple AssocDef with no children
            final int numOfChildren = assocDefs.count(assocDef);
            if (strict) { // Throw exception on mismatches
                if (numOfChildren < min) {
                    throw new BreakException(new StringBuilder("<html><body>").append(createTooFew(min, numOfChildren, getAssocDefErrorHTML(assocDef))).append("</body></html>").toString());
                } else if (isMaxExceeded(numOfChildren, max)) {
                    throw new BreakException(new StringBuilder("<html><body>").append(createTooMany(max, numOfChildren, getAssocDefErrorHTML(assocDef))).append("</body></html>").toString());
                }
            } else if (isHTMLBoldTags.length > 0 && !isHTMLBoldTags[0]) {
                if (numOfChildren < min) {
                    throw new BreakException(createTooFew(min, numOfChildren, getAssocDefErrorHTML(node, assocDef, false)));
                } else if (isMaxExceeded(numOfChildren, max)) {
                    throw new BreakException(createTooMany(max, numOfChildren, getAssocDefErrorHTML(node, assocDef, false)));
                }
            }

            assocDefs.remove(assocDef, numOfChildren);
            return numOfChildren;
        } else { // Complex AssocDef with children, determine if Choice or Fixed Field
            // Only choice groups are supported. Any other complex AssocDef, including one nested
            // inside a choice option, throws UnsupportedOperationException up to
            // getErrorStringsForChildren.
            if (!assocDef.orChildren()) {
                throw new UnsupportedOperationException(GHMessages.SchemaNodeUtils_validationCodeNotsupportNested);
            } else {
                return removeInstanceOfChoice(assocDef, assocDefs, min, max);
            }
        }
    }

    /**
     * Calls removeInstancesOfAssocDef on each option of the choice to count the chosen options
     *
     * @param choice the choice AssocDef
     * @param assocDefs the AssocDefs of the node's children
     * @param min the minimum number of occurrences of the choice
     * @param max the maximum number of occurrences of the choice, -1 for unbounded
     * @return the number of instances removed
     * @throws BreakException if the number of chosen options is out of range
     */
    private static int removeInstanceOfChoice(
        final AssocDef choice,
        final Multiset<AssocDef> assocDefs,
        final int min,
        final int max) throws BreakException {
        // Counts the options present at least once, plus the absent options whose minimum is zero.
        // Namespace declarations are treated as minimum zero. The sum is checked against the
        // choice's minChild, and the present-only count against maxChild. For example, with
        // options A, B (min 0) and C, and two A instances, present is 1 and empty is 1, so the sum
        // is 2 and the method returns 2.
        int numOfChoices = 0;
        int numOfEmptyChoices = 0;
        int numOfChildren = 0;
        // Recursively gather all of the errors in the subassocDef
        for (final AssocDef option : choice.getChildrenRO()) {

            final int count = removeInstancesOfAssocDef(option, assocDefs,
                getMinOccurs(option) * min,
                (option.getMaxOccurs() == -1) ? -1 : option.getMaxOccurs() * max,
                false);

            numOfChildren += count;

            if (count > 0) {
                ++numOfChoices;
            } else if (getMinOccurs(option) == 0) {
                ++numOfEmptyChoices;
            }
        }

        if (numOfChoices + numOfEmptyChoices < choice.getMinChild()) {
            throw new BreakException(MessageFormat.format(GHMessages.SchemaNodeUtils_choiceFieldExpectMinHtml,
                getAssocDefErrorHTML(choice), choice.getMinChild(), numOfChoices));
        } else if (isMaxExceeded(numOfChoices, choice.getMaxChild())) {
            throw new BreakException(MessageFormat.format(GHMessages.SchemaNodeUtils_choiceFieldExpectMaxHtml,
                getAssocDefErrorHTML(choice), choice.getMaxChild(), numOfChoices));
        }
        return numOfChildren;
    }

    /**
     * A limit of -1 means unbounded. For example, count 3 with limit 2 is exceeded, and any count
     * with limit -1 is not.
     */
    private static boolean isMaxExceeded(final int count, final int limit) {
        return !(limit == -1 || count <= limit);

    }

    /**
     * A choice lists at most its first four options. Each named option is shown as display path
     * plus name when a node is given and bold is off, otherwise in bold tags; unnamed options fall
     * back to the meta type and then the ID. A simple AssocDef shows its name only if fixed, then
     * its value only if fixed, then the meta type or ID in parentheses.
     */
    private static String getAssocDefErrorHTML(final MessageFieldNode node, final AssocDef def, final boolean isHTMLBoldTags) {
        final StringBuffer buf = new StringBuffer();
        // Only the first 4 choice options are printed
        if (!def.getChildrenRO().isEmpty()) {
            buf.append("Choice  {");

            int max = 4;
            if (def.getChildrenRO().size() < max) {
                max = def.getChildrenRO().size();
            }

            for (int i = 0; i < max; ++i) {
                final AssocDef childDef = def.getChildrenRO().get(i);
                if (childDef != null) {
                    if ((childDef.getName() != null) && (childDef.getName().length() > 0)) {
                        buf.append((node != null && !isHTMLBoldTags) ? new StringBuilder().append(MessageFieldNodePath.getDisplayPath(node)).append("/").append(childDef.getName()).toString()
                            : new StringBuilder().append("<b>").append(childDef.getName()).append("</b>").toString());
                    } else if (childDef.getMetaType() != null && (childDef.getMetaType().length() > 0)) {
                        buf.append(new StringBuilder().append(" (").append(childDef.getMetaType()).append(")").toString());
                    } else if (childDef.getID() != null && (childDef.getID().length() > 0)) {
                        buf.append(new StringBuilder().append(" (").append(childDef.getID()).append(")").toString());
                    }
                    if (i < max - 1) {
                        buf.append("; ");
                    }
                }
            }

            // The ";..." suffix marks options beyond the four that were printed.
            if (def.getChildrenRO().size() > max) {
                buf.append(";...");
            }

            buf.append("}");
        } else {
            if (def.isNameFixed()) {
                if (def.getName() != null && (def.getName().length() > 0)) {
                    buf.append((node != null && !isHTMLBoldTags) ? new StringBuilder().append(MessageFieldNodePath.getDisplayPath(node)).append("/").append(def.getName()).toString()
                        : new StringBuilder().append("<b>").append(def.getName()).append("</b>").toString());
                }
            }
            if (def.isValueFixed()) {
                if ((def.getValue() != null) && (def.getValue().length() > 0)) {
                    buf.append(new StringBuilder().append(" = ").append(def.getValue()).toString());
                }
            }
            if (def.getMetaType() != null && def.getMetaType().length() > 0) {
                buf.append(new StringBuilder().append(" (").append(def.getMetaType()).append(")").toString());
            } else if (def.getID() != null && (def.getID().length() > 0)) {
                buf.append(new StringBuilder().append(" (").append(def.getID()).append(")").toString());
            }
        }
        return buf.toString();
    }

    /**
     * Always produces the bold HTML form, because no node is passed.
     */
    private static String getAssocDefErrorHTML(final AssocDef def) {
        return getAssocDefErrorHTML(null, def, true);
    }

    /**
     * Uses the AssocDef's referenced definition. If that is null and the parent was expanded, it
     * takes the first schema root whose name equals this AssocDef's ID. Null means no definition
     * was found, and the caller then skips child counting.
     */
    private static Definition getDefinition(final MessageFieldNode node, final Schema schema) {
        final Definition def = node.getAssocDef().getReferencedDefinition();
        if (def == null && FieldExpanderUtils.isParentExpanded(node)) {
            return schema.getRoots().getChildrenRO().stream()
                .filter(r -> StringUtils.equals(r.getName(), node.getAssocDef().getID()))
                .map(r -> r.getReferencedDefinition())
                .findFirst()
                .orElse(null);
        }
        return def;
    }

    /**
     * Namespace-declaration AssocDefs always have a minimum of zero, so a missing declaration is
     * never reported as too few.
     */
    private static int getMinOccurs(final AssocDef assocDef) {
        if (SchemaNodeUtils.isNamespaceDeclarationAD(assocDef)) {
            return 0;
        } else {
            return assocDef.getMinOccurs();
        }
    }

    private static String createTooMany(final int max, final int numOfChildren) {
        return createTooMany(max, numOfChildren, null);
    }

    /**
     * A null or empty name selects the template without a name, so the arguments differ between
     * the two message forms. createTooFew below follows the same rule.
     */
    private static String createTooMany(final int max, final int numOfChildren, final String named) {
        if (StringUtils.isEmpty(named)) {
            return MessageFormat.format(GHMessages.SchemaNodeUtils_expectedMax1, max, numOfChildren);
        } else {
            return MessageFormat.format(GHMessages.SchemaNodeUtils_expectedMax2, max, named, numOfChildren);
        }
    }

    private static String createTooFew(final int min, final int numOfChildren, final String named) {
        if (StringUtils.isEmpty(named)) {
            return MessageFormat.format(GHMessages.SchemaNodeUtils_expectedmin1, min, numOfChildren);
        } else {
            return MessageFormat.format(GHMessages.SchemaNodeUtils_expectedmin2, min, named, numOfChildren);
        }
    }

}
