/*
 * Decides, for one message field node, which field actions the editor may add, remove, create or
 * offer. The node is fixed at construction, and every answer is derived from its type, message
 * flag, field expander properties, schema name and root status, read through getNode().
 * getSupportedTypes picks a base list per category from static tables and then narrows it by the
 * node's schema source. isSupportedAction applies further per-class vetoes on top of that, and
 * getNewFieldActionInstance picks the default action to create for a category.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpander;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionRegistry;
import com.talnoro.fieldactions.FieldActionTypeMediator;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.store.regex.RegexStoreAction;
import com.talnoro.fieldactions.store.xpath.XPathStoreAction;
import com.talnoro.fieldactions.validate.DoesExistAction;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.fieldactions.validate.name.NameAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.validate.nullcomparison.NotNullEqualityAction;
import com.talnoro.fieldactions.validate.type.TypeAction;
import com.talnoro.fieldactions.value.ModifyAction;
import com.talnoro.fieldactions.value.messageChildrenAction.MessageChildrenAction;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultFieldActionTypeMediator implements FieldActionTypeMediator {

    /**
     * The node every decision reads; it is assigned once and never replaced.
     */
    private final MessageFieldNode m_node;


    public DefaultFieldActionTypeMediator(MessageFieldNode node) {
        m_node = node;
    }

    public MessageFieldNode getNode() {
        return m_node;
    }

    /**
     * The group argument is not consulted. Because the check uses isAssignableFrom, subclasses of
     * NameAction or TypeAction are refused too, while a null class is allowed.
     */
    @Override
    public boolean canAddAction(Class<? extends FieldAction> action, FieldActionGroup group) {
        // name and type actions can't be added
        return !isNameOrTypeAction(action);
    }

    @Override
    public boolean canRemoveAction(Class<? extends FieldAction> action, FieldActionGroup group) {

        // name and type actions can't be removed, and neither can the
        // last remaining equality action
        if (isNameOrTypeAction(action)) {
            return false;
        } else {

            // The count ignores which action is being removed; it only looks at how many non-name,
            // non-type validate actions the group holds.
            FieldActionGroup modActions = group.getActionsOfType(FieldAction.VALIDATE);
            int numOfEqualityActions = 0;
            for (FieldAction modAction : modActions) {

                // Anything that is neither a name nor a type action is counted, not only
                // EqualityAction instances.
                if (!FieldActionUtils.isActionOfType(modAction, NameAction.class, TypeAction.class)) {
                    numOfEqualityActions++;
                }
            }

            // Example: a group holding a name, a type and one equality action gives a count of 1,
            // so removal is refused; with two equality actions, or none, the count is 2 or 0 and
            // removal is allowed.
            return numOfEqualityActions != 1;
        }
    }

    @Override
    public FieldAction getNewFieldActionInstance(FieldActionCategory category) {
        // A null type is treated as a non-message node in both branches below.
        Type type = getNode().getType();

        if (category.getOuterType() == FieldAction.VALUE) {

            // if the node is a message change to the message children
            // action else use the value action instance

            if (type != null && type.isMessage()) {

                MessageChildrenAction action = new MessageChildrenAction();
                return action;
            }

            return new ValueAction();
        } else if (category.getOuterType() == FieldAction.VALIDATE) {

            // if the node is a message then create an instance of the
            // message validate action else use the equality action
            if (type != null && type.isMessage()) {

                //pick the correct action, depending on the category
                if (category == FieldActionCategory.FILTER) {
                    // Under the FILTER category a message node gets an existence check rather than
                    // a full message validation.
                    return new DoesExistAction();
                }

                return new MessageValidateAction();
            }
            return new EqualityAction();
        } else if (category.getOuterType() == FieldAction.STORE) {

            // Store actions do not depend on the node's type here; the factory chooses them from
            // the category alone.
            return MessageFieldActionFactory.getFieldActionInstance(category, null);
        }

        // Any other outer type yields null, so callers must handle a missing instance.
        return null;
    }

    @Override
    public List<Class<? extends FieldAction>> getSupportedTypes(FieldActionCategory category) {

        // Stays null for a category not handled by the switch; a null list skips the schema
        // filtering and is returned as null.
        List<Class<? extends FieldAction>> types = null;

        switch (category) {
            case FILTER :
                // Field expander properties take precedence over every other test. After that the
                // order is message, then byte array or object native type, then XML node, then
                // plain primitive.
                if (getNode().getFieldExpanderProperties() != null) {
                    types = ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.FILTER_XML);
                } else {
                    if (getNode().isMessage()) {
                        types = ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.FILTER_MESSAGE);
                    } else if (getNode().getType() != null && (getNode().getType().getType() == NativeTypes.BYTE_ARRAY.getType() || getNode().getType().getType() == NativeTypes.OBJECT.getType())) {
                        types = ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.FILTER_OBJECT);
                    } else if (XMLFieldExpander.isXMLNode(getNode())) {
                        types = ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.FILTER_PRIMITIVE_XML);
                    } else {
                        types = ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.FILTER_PRIMITIVE);
                    }
                }
                break;
            // VALUE only distinguishes expanded, message and primitive nodes; there is no object
            // or XML variant.
            case VALUE:
                if (getNode().getFieldExpanderProperties() != null) {
                    types = ModifyAction.VALUE_TYPES_EXPANDED;
                } else {
                    if (getNode().isMessage()) {
                        types = ModifyAction.VALUE_TYPES_MESSAGE;
                    } else {
                        types = ModifyAction.VALUE_TYPES_PRIMITIVE;
                    }
                }
                break;
            case VALIDATE:
                if (getNode().getFieldExpanderProperties() != null) {
                    types = ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.VALIDATE_XML);
                } else {
                    if (getNode().isMessage()) {
                        // Unlike FILTER, VALIDATE also separates XML message nodes from other
                        // message nodes.
                        if (XMLFieldExpander.isXMLNode(getNode())) {
                            types = ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.VALIDATE_XML_MESSAGE);
                        } else {
                            types = ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.VALIDATE_MESSAGE);
                        }
                    } else if (getNode().getType() != null && (getNode().getType().getType() == NativeTypes.BYTE_ARRAY.getType() || getNode().getType().getType() == NativeTypes.OBJECT.getType())) {
                        types = ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.VALIDATE_OBJECT);
                    } else if (XMLFieldExpander.isXMLNode(getNode())) {
                        types = ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.VALIDATE_PRIMITIVE_XML);
                    } else {
                        types = ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.VALIDATE_PRIMITIVE);
                    }
                }
                break;
            case STORE:
                types = StoreAction.TYPES;
                break;
        }
        
        // With a schema source available, only the classes that source accepts for this node are
        // kept, in their original order. Example: a source that accepts none of the classes yields
        // an empty unmodifiable list, not null. Without a source, the base list is returned
        // unchanged.
        if (getNode().getSchemaName() != null && types != null) {
            SchemaSource source = StaticSchemaProvider.getSchemaProvider().getSource(getNode().getSchemaName());
            if (source != null) {
                List<Class<? extends FieldAction>> newTypes = new ArrayList<Class<? extends FieldAction>>();
                for(Class<? extends FieldAction> type : types) {
                    if (source.isFieldActionSupported(getNode(), type)) {
                        newTypes.add(type);
                    }
                }
                types = Collections.unmodifiableList(newTypes);
            }
        } 
        return types;
    }

    /**
     * A null class returns false, so canAddAction allows it and canRemoveAction goes on to count.
     */
    private boolean isNameOrTypeAction(Class<?> action) {
        if (action != null && (NameAction.class.isAssignableFrom(action) || TypeAction.class.isAssignableFrom(action))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSupportedAction(Class<? extends FieldAction> actionType) {
        
        // A null action type is reported as supported.
        if (actionType != null) {
            
            Type type = getNode().getType();
            // The node's own type gets the first say, keyed by the registry name of the action
            // class.
            if (type != null && !type.isActionSupportted(FieldActionRegistry.getNameStringForClass(actionType))) {
                return false;
            }
            
            if (getNode().isMessage()  && MessageFieldNodes.isRoot(getNode())){
                
                // List membership uses Class equality, so only these exact classes are refused on
                // a root message node, not their subclasses.
                List<Class<? extends FieldAction>> unModifiableList = FieldActionUtils.unmodifiableList(NullValueAction.class, IsNullEqualityAction.class, NotNullEqualityAction.class);
                if (unModifiableList.contains(actionType)) {
                    return false;
                }
            }
            
            // Regex and XPath store actions are refused on message nodes unless the node sits
            // inside an expanded field; the match is by exact class identity.
            if (!FieldExpanderUtils.isNodePartOfAnExpandedField(getNode()) && getNode().isMessage() && (actionType == RegexStoreAction.class || actionType == XPathStoreAction.class)) {
                return false;
            }
            
        }
        return true;
    }
}
