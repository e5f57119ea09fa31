/*
 * Creates field actions and the editor components for them. An action comes either from a saved
 * Config, where the outer type and an inner type string let FieldActionRegistry build it before
 * its state is restored, or from a category plus a context map, which picks a default action by
 * outer type and, for store actions, a tag name not yet used by the group's store actions or the
 * tag store. Editors are picked by the action's exact class. Any StoreAction subtype shares one
 * editor, and remaining classes go through factories registered in a shared map.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.ResourceSelectionSupport;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.store.StoreActionComponent;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.validate.DoesExistAction;
import com.talnoro.fieldactions.validate.ExpandedFieldEqualityAction;
import com.talnoro.fieldactions.validate.contract.ContractValidateAction;
import com.talnoro.fieldactions.validate.contract.ContractValidateComponent;
import com.talnoro.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.fieldactions.validate.element.ElementValidateComponent;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.equality.InequalityAction;
import com.talnoro.fieldactions.validate.length.LengthAction;
import com.talnoro.fieldactions.validate.length.LengthEditorComponent;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.fieldactions.validate.message.MessageValidateComponent;
import com.talnoro.fieldactions.validate.messageFile.MessageValidateFileAction;
import com.talnoro.fieldactions.validate.messageFile.MessageValidateFileComponent;
import com.talnoro.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.fieldactions.validate.messageTag.MessageValidateTagComponent;
import com.talnoro.fieldactions.validate.name.NameAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.validate.nullcomparison.NotNullEqualityAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.fieldactions.validate.regex.RegexEditorComponent;
import com.talnoro.fieldactions.validate.schema.SchemaAction;
import com.talnoro.fieldactions.validate.schema.SchemaActionComponent;
import com.talnoro.fieldactions.validate.type.TypeAction;
import com.talnoro.fieldactions.validate.type.TypeActionComponent;
import com.talnoro.fieldactions.validate.xpath.XPathAction;
import com.talnoro.fieldactions.validate.xpath.XPathEditorComponent;
import com.talnoro.fieldactions.validate.xsdtype.XSDTypeAction;
import com.talnoro.fieldactions.value.ExpandedValueAction;
import com.talnoro.fieldactions.value.file.FileAction;
import com.talnoro.fieldactions.value.file.FileComponent;
import com.talnoro.fieldactions.value.list.ListAction;
import com.talnoro.fieldactions.value.list.ListComponent;
import com.talnoro.fieldactions.value.messageChildrenAction.MessageChildrenAction;
import com.talnoro.fieldactions.value.messageTag.MessageTagAction;
import com.talnoro.fieldactions.value.messageTag.MessageTagActionComponent;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.type.Type;
import com.talnoro.utils.BinaryLoader;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Message field action factory. This should be used to obtain message
 * field actions and components and should be closely tied to message
 * field actions.</p>
 */
public class MessageFieldActionFactory {

    /**
     * Keyed by the reference type that FieldActionRegistry reports for an action class. It is
     * consulted only in the last branch of getFieldActionComponent. The synchronized wrapper lets
     * registration and lookup happen from different threads, and a second registration for a class
     * replaces the first.
     */
    private static final Map<Class<?>, FieldActionComponentFactory> FIELD_ACTION_COMPONENTS = Collections.synchronizedMap(new HashMap<Class<?>, FieldActionComponentFactory>());

    public static FieldAction getFieldActionInstance(Config config) {
        // The outer type comes from the config's "type" entry and is 0 when absent; it selects how
        // the inner type string is read in getType.
        int outerType = getOuterType(config);
        FieldAction action = FieldActionRegistry.newInstance(outerType, getType(outerType, config));
        // The registry may return null for an unknown type; state is restored only on a real
        // instance, and null passes through to the caller.
        if (action != null) {
            action.restoreState(config);
        }
        return action;
    }

    public static FieldAction getFieldActionInstance(FieldActionCategory category, ObservableMap contextInfo) {
        int fieldActionType = category.getOuterType();
        Type type = null;
        // A null context map is allowed: type stays null and the non-message defaults are chosen.
        if (contextInfo != null) {
            type = (Type) contextInfo.get("type");
        }

        // outer types: 0 = value, 1 = validate, 2 = store
        if (fieldActionType == 0) {
            // Message-typed fields get an action over their children rather than a single value.
            if (type != null && type.isMessage()) {
                return new MessageChildrenAction();
            }
            return new ValueAction();

        } else if (fieldActionType == 2) {

            StoreAction action = new CopyStoreAction();
            String fieldName = getFieldName(contextInfo);

            // With a field name, the tag name is derived from it, so a field "price" whose tag is
            // free gets tag "price" and a name built from both.
            if (fieldName != null && fieldName.length() > 0) {

                String tagName = createTagName(fieldName, contextInfo);
                action.setName(MessageFormat.format(GHMessages.MessageFieldActionFactory_storeCopyInTag1, fieldName, tagName));
                action.setTagName(tagName);

            } else {

                // Without a field name the base is "newTag", made unique the same way when a
                // context map is present.
                String tagName = createTagName(null, contextInfo);
                action.setName(MessageFormat.format(GHMessages.MessageFieldActionFactory_storeCopyInTag2, tagName));
                action.setTagName(tagName);
            }
            return action;

        } else if (fieldActionType == 1){

            if (type != null && type.isMessage()) {

                // Only the FILTER category swaps message validation for a plain existence check.
                if (category == FieldActionCategory.FILTER) {
                    return new DoesExistAction();
                }

                return new MessageValidateAction();
            }

            return new EqualityAction();

        } else {

            // Outer types other than 0, 1 and 2 yield no action.
            return null;
        }
    }

    public static void registerComponentFactory(Class<?> klass, FieldActionComponentFactory factory) {
        FIELD_ACTION_COMPONENTS.put(klass, factory);
    }

    public static FieldActionComponent getFieldActionComponent(MRUHistorySource source, FieldAction fieldAction, TagDataStore tagDataStore, TagFrameProvider tagFrame, BinaryLoader binaryLoader, ResourceSelectionSupport rss,
            FieldActionEditingContext context, TaggedFilePathUtils.BaseDirectory baseDir) {
        if (fieldAction == null) {
            return null;
        }

        // The comparisons below use the exact runtime class, so a subclass of one of these actions
        // does not match its parent's branch and falls through to the StoreAction test or the
        // registered factories.
        Class<? extends FieldAction> actionType = fieldAction.getClass();

        if (actionType == EqualityAction.class) {
            return new DefaultFieldActionComponent(fieldAction, tagDataStore, tagFrame, binaryLoader);

        } else if (actionType == InequalityAction.class) {
            return new DefaultFieldActionComponent(fieldAction, tagDataStore, tagFrame, binaryLoader);

        } else if (actionType == LengthAction.class) {
            return new LengthEditorComponent(fieldAction, tagDataStore);

        } else if (actionType == RegexAction.class) {
            return new RegexEditorComponent(fieldAction, tagDataStore, tagFrame, binaryLoader);

        } else if (actionType == XPathAction.class) {
            return new XPathEditorComponent(fieldAction, tagDataStore, tagFrame, binaryLoader);

        } else if(actionType == MessageValidateAction.class) {
            return new MessageValidateComponent(fieldAction, tagDataStore);

        } else if (actionType == ContractValidateAction.class) {
            // This branch dereferences context, so a context must be supplied when the action is a
            // ContractValidateAction.
            return new ContractValidateComponent(fieldAction, tagDataStore, context.getMessageFieldNode());

        } else if(actionType == MessageValidateTagAction.class) {
            return new MessageValidateTagComponent(fieldAction, tagDataStore);

        } else if(actionType == MessageValidateFileAction.class) {
            return new MessageValidateFileComponent(fieldAction, tagDataStore, rss);

        } else if(actionType == ElementValidateAction.class) {
            return new ElementValidateComponent(fieldAction, tagDataStore, context);

        } else if (actionType == SchemaAction.class) {
            return new SchemaActionComponent(fieldAction, tagDataStore);

        } else if (actionType == ExpandedFieldEqualityAction.class) {
            return new DefaultFieldActionComponent(fieldAction, tagDataStore, tagFrame, binaryLoader);

        } else if (actionType == IsNullEqualityAction.class) {
            return new NonEditableFieldActionComponent(fieldAction, tagDataStore);

        } else if (actionType == NotNullEqualityAction.class) {
            return new NonEditableFieldActionComponent(fieldAction, tagDataStore);

        } else if (actionType == DoesExistAction.class) {
            return new NonEditableFieldActionComponent(fieldAction, tagDataStore);

        } else if (actionType == NameAction.class) {
            return new NonEditableFieldActionComponent(fieldAction, tagDataStore);

        } else if (actionType == TypeAction.class) {
            return new TypeActionComponent(fieldAction, tagDataStore);

        } else if (actionType == XSDTypeAction.class) {
            return new NonEditableFieldActionComponent(fieldAction, tagDataStore);

        } else  if (actionType == ListAction.class) {
            return new ListComponent(source, fieldAction, tagDataStore, tagFrame, binaryLoader, baseDir);

        } else if (actionType == ValueAction.class) {
            return new ValueActionComponent(source, (ValueAction) fieldAction, tagDataStore, tagFrame, binaryLoader, baseDir);

        } else if (actionType == FileAction.class) {
            return new FileComponent(source, fieldAction, tagDataStore, baseDir);

        } else if (actionType == NullValueAction.class) {
            return new NonEditableFieldActionComponent(fieldAction, tagDataStore);

        } else if (actionType == ExpandedValueAction.class) {
            return new NonEditableFieldActionComponent(fieldAction, tagDataStore);

        } else if (actionType == MessageTagAction.class) {
            return new MessageTagActionComponent(fieldAction, tagDataStore);

        } else if (StoreAction.class.isAssignableFrom(actionType)) {
            return new StoreActionComponent(fieldAction, tagDataStore);

        } else {
            // Falls back to factories added through registerComponentFactory; a class with neither
            // a branch above nor a registered factory gets null.
            FieldActionComponentFactory factory = FIELD_ACTION_COMPONENTS.get(FieldActionRegistry.getReferenceType(actionType));
            if (factory != null) {
                return factory.newInstance(source, fieldAction, tagDataStore, tagFrame, binaryLoader, context, baseDir);
            } else {
                return null;
            }
        }
    }

    public static void addNewStoreActionTags(FieldActionGroup group, TagDataStore tds) {
        // Outer type 2 marks store actions, and each one is cast to StoreAction below.
        FieldActionGroup storeActions = group.getActionsOfType(FieldAction.STORE);

        Iterator<FieldAction> i = storeActions.iterator();
        while (i.hasNext()) {
            StoreAction sa = (StoreAction) i.next();

            // Only missing tags are created, with empty value and description, so existing tag
            // values are never overwritten.
            if (!tds.contains(sa.getTagName())) {
                tds.newValue(sa.getTagName(), "", "");
            }
        }
    }

//  ====================================================================
//  PRIVATE
//  ====================================================================

    private static int getOuterType(Config config) {
        // Missing entry defaults to 0, the value outer type.
        return config.getInt("type", 0);
    }

    private static String getType(int outerType, Config config) {

        switch (outerType) {

            // Value and validate actions both read the inner type from the "fieldAction" child;
            // store actions delegate to StoreAction, which reads its own layout.
            case 0 :
                return getFieldActionType(config, Integer.toString(0));

            case 1 :
                return getFieldActionType(config, Integer.toString(0));

            case 2 :
                return StoreAction.getDataActionType(config);

            default :
                return null;
        }
    }

    private static String getFieldActionType(Config config, String defaultType) {
        // If the config has no "fieldAction" child, the supplied default is used unchanged.
        Config child = config.getChild("fieldAction");
        if (child != null) {
            return child.getString("type", defaultType);
        }
        return defaultType;
    }

    private static String getFieldName(ObservableMap contextInfo) {
        if (contextInfo != null) {
            return (String) contextInfo.get("name");
        }
        return null;
    }

    private static String createTagName(String name, ObservableMap contextInfo) {

        // Without a context map there is no group or tag store to check against, so "newTag" is
        // returned without any uniqueness test.
        if (contextInfo != null) {
            if (name != null && name.length() > 0) {
                return generateUniqueName(name, contextInfo);
            } else {
                return generateUniqueName("newTag", contextInfo);
            }
        } else {
            return "newTag";
        }
    }

    /**
     * try to increment the number at the end of this string
     * @param string
     * @return the string with its trailing number incremented, or with "2" appended
     */
    private static String incrementCounter(String string) {

        // Example: "price7" has counter 7, the counter is removed to give "price", and the result
        // is "price8". A name with no trailing digits, such as "total", becomes "total2".
        int counter = getCounter(string);

        if (counter != -1) {
            counter++;
            String returnVal = removeCounter(string);
            returnVal = returnVal + counter;
            return returnVal;
        } else {
            return string + "2";
        }
    }

    /**
     * search the string for the number at the end.
     * @param string
     * @return the trailing number, or -1 if there is none or it is too long for an int
     */
    private static int getCounter(String string) {

        // Digits are collected from the end backwards, then reversed: "tag12" gathers '2' and '1',
        // giving "21", reversed to "12" and parsed as 12. A trailing run of digits too long for an
        // int counts as no number.
        char[] chars = string.toCharArray();
        StringBuffer builder = new StringBuffer();

        for (int i = chars.length -1; i >= 0; i--) {
            if (isInt(chars[i])) {
                builder.append(chars[i]);
            } else {
                break;
            }
        }

        if (builder.toString().length() > 0) {
            try {
                return Integer.parseInt(builder.reverse().toString());
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        return -1;
    }

    private static String removeCounter(String string) {

        int counter = getCounter(string);

        if (counter != -1) {

            // The string is cut at the last occurrence of the counter's decimal text, so leading
            // zeros stay: "tag007" has counter 7 and becomes "tag00", which incrementCounter turns
            // into "tag008".
            int index = string.lastIndexOf(counter+"");
            if (index != -1) {
                return string.substring(0, index);
            }
        }

        return string;
    }

    private static boolean isInt(char c) {
        // Parsing the single character as an int succeeds only for a decimal digit; a lone sign
        // character fails and is treated as a non-digit.
        try {
            Integer.parseInt(new String(c + ""));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String generateUniqueName(String name, ObservableMap contextInfo) {

        // The context map must hold a "fieldActionGroup" entry, since it is dereferenced without a
        // null check; the "tagDataStore" entry may be absent.
        FieldActionGroup group = (FieldActionGroup) contextInfo.get("fieldActionGroup");
        FieldActionGroup storeActions = group.getActionsOfType(FieldAction.STORE);
        TagDataStore tds = (TagDataStore) contextInfo.get("tagDataStore");

        boolean attemptNameCreationAgain = true;

        // Loops until the name is unused by every store action's tag in the group and, when a tag
        // store is given, also absent from that store. Example: base "price" with a group tag
        // "price" becomes "price2"; if the store already holds "price2" it becomes "price3", which
        // is accepted.
        while (attemptNameCreationAgain) {
            if (isUniqueGroupName(name, storeActions)) {
                if (tds == null || tds.contains(name)) {
                    // Without a tag store, uniqueness within the group is enough to stop.
                    if (tds == null) {
                        attemptNameCreationAgain = false;
                    } else {
                        name = MessageFieldActionFactory.incrementCounter(name);
                    }
                } else {
                    attemptNameCreationAgain = false;
                }
            } else {
                name = MessageFieldActionFactory.incrementCounter(name);
            }
        }

        return name;
    }

    private static boolean isUniqueGroupName(String name, FieldActionGroup fieldActionGroup) {
        for (int i=0; i< fieldActionGroup.size(); i++) {
            // Every member must be a StoreAction, which holds because the caller passes only outer
            // type 2 actions; store actions with a null tag name never clash.
            StoreAction sa = (StoreAction) fieldActionGroup.get(i);
            if (sa.getTagName() != null && sa.getTagName().equals(name)) {
                return false;
            }
        }
        return true;
    }
}
