/*
 * Builds field actions and their editor components for message fields. Saved Configs are turned
 * into an outer and inner type pair and then restored. New actions are picked from a category and
 * the field's context, and a store action gets a tag name made unique against the group's store
 * actions and the tag data store. Editors are chosen by exact action class, falling back to
 * factories registered in a shared map. addNewStoreActionTags then makes sure each store action's
 * tag exists in a tag data store.
 */
package com.talnoro.a3.a3utils.fieldactions;

import com.talnoro.a3.a3utils.fieldactions.modify.ExpandedValueAction;
import com.talnoro.a3.a3utils.fieldactions.modify.RegexTransformAction;
import com.talnoro.a3.a3utils.fieldactions.modify.ReplaceValueAction;
import com.talnoro.a3.a3utils.fieldactions.modify.decrement.DecrementAction;
import com.talnoro.a3.a3utils.fieldactions.modify.file.FileAction;
import com.talnoro.a3.a3utils.fieldactions.modify.file.FileComponent;
import com.talnoro.a3.a3utils.fieldactions.modify.increment.IncrementAction;
import com.talnoro.a3.a3utils.fieldactions.modify.increment.StepComponent;
import com.talnoro.a3.a3utils.fieldactions.modify.list.ListAction;
import com.talnoro.a3.a3utils.fieldactions.modify.list.ListComponent;
import com.talnoro.a3.a3utils.fieldactions.modify.messageChildrenAction.MessageChildrenAction;
import com.talnoro.a3.a3utils.fieldactions.modify.messageTag.MessageTagAction;
import com.talnoro.a3.a3utils.fieldactions.modify.messageTag.MessageTagActionComponent;
import com.talnoro.a3.a3utils.fieldactions.modify.nullvalue.NullValueAction;
import com.talnoro.a3.a3utils.fieldactions.modify.value.ValueAction;
import com.talnoro.a3.a3utils.fieldactions.validate.DoesExistAction;
import com.talnoro.a3.a3utils.fieldactions.validate.ExpandedFieldEqualityAction;
import com.talnoro.a3.a3utils.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.a3.a3utils.fieldactions.validate.element.ElementValidateComponent;
import com.talnoro.a3.a3utils.fieldactions.validate.equality.EqualityAction;
import com.talnoro.a3.a3utils.fieldactions.validate.equality.InequalityAction;
import com.talnoro.a3.a3utils.fieldactions.validate.length.LengthAction;
import com.talnoro.a3.a3utils.fieldactions.validate.length.LengthEditorComponent;
import com.talnoro.a3.a3utils.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.a3.a3utils.fieldactions.validate.message.MessageValidateComponent;
import com.talnoro.a3.a3utils.fieldactions.validate.messageFile.MessageValidateFileAction;
import com.talnoro.a3.a3utils.fieldactions.validate.messageFile.MessageValidateFileComponent;
import com.talnoro.a3.a3utils.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.a3.a3utils.fieldactions.validate.messageTag.MessageValidateTagComponent;
import com.talnoro.a3.a3utils.fieldactions.validate.name.NameAction;
import com.talnoro.a3.a3utils.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.a3.a3utils.fieldactions.validate.nullcomparison.NotNullEqualityAction;
import com.talnoro.a3.a3utils.fieldactions.validate.regex.RegexAction;
import com.talnoro.a3.a3utils.fieldactions.validate.regex.RegexEditorComponent;
import com.talnoro.a3.a3utils.fieldactions.validate.schema.SchemaAction;
import com.talnoro.a3.a3utils.fieldactions.validate.schema.SchemaActionComponent;
import com.talnoro.a3.a3utils.fieldactions.validate.type.TypeAction;
import com.talnoro.a3.a3utils.fieldactions.validate.type.TypeActionComponent;
import com.talnoro.a3.a3utils.fieldactions.validate.xpath.XPathAction;
import com.talnoro.a3.a3utils.fieldactions.validate.xpath.XPathEditorComponent;
import com.talnoro.a3.a3utils.fieldactions.validate.xsdtype.XSDTypeAction;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.DefaultFieldActionComponent;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.FieldActionComponentFactory;
import com.talnoro.fieldactions.FieldActionEditingContext;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.NonEditableFieldActionComponent;
import com.talnoro.fieldactions.ValueActionComponent;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.store.StoreActionComponent;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.type.Type;
import com.talnoro.utils.BinaryLoader;
import com.talnoro.utils.ContextInfo;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageFieldActionFactory {
  
  /**
   * Shared by registerComponentFactory and getFieldActionComponent. Lookups go through
   * FieldActionRegistry.getReferenceType, so a factory is only found if it was registered under
   * that reference type. The synchronized wrapper makes each single put and get atomic.
   */
  private final static Map<Class<?>, FieldActionComponentFactory> FIELD_ACTION_COMPONENTS = Collections.synchronizedMap(new HashMap<Class<?>, FieldActionComponentFactory>());

  /**
   * Create an instance of field action for the given Config.
   * 
   * @param config the Config stored by a field action
   * @return the restored FieldAction, or null if the types could not be mapped to a FieldAction
   */
  public static FieldAction getFieldActionInstance(Config config) {
    // The outer type is read from the top-level "type" key and the specific type from the
    // "fieldAction" child. Both default to 0 when absent, and only then is the saved state
    // restored into the new instance, if one could be created.
    int outerType = getOuterType(config);
    // getDefaultType yields 0 for every outer type, so a Config with no "fieldAction" child, or a
    // child with no "type" key, maps to inner type 0.
    FieldAction action = getFieldActionInstance(outerType, getType(config, getDefaultType(outerType)));
    if (action != null) {
      action.restoreState(config);
    }
    return action;
  }
  
  /**
   * Create a new instance of a FieldAction for the given arguments.
   * The instance is *not* restored.
   * 
   * @param outerType identifies the general type of the action
   * @param type the specific type of action as specified by outerType.
   * @return an instance of FieldAction if the given types could be mapped to a FieldAction instance. return null otherwise.
   */
  public static FieldAction getFieldActionInstance(int outerType, int type) {
    
    // Outer type 2 always yields a fresh StoreAction whatever the inner type is. Every other outer
    // type, unknown ones included, is passed to FieldActionRegistry, which may return null.
    switch (outerType) {
      case 2:
        return StoreAction.newInstance();

      default:
        return FieldActionRegistry.newInstance(outerType, type);
    }
  }
  
  /**
   * Picks a default new action from the category's outer type and the "type" attribute of
   * contextInfo; unlike the Config overload, nothing is restored. Outer type 0 gives
   * MessageChildrenAction for a message type and ValueAction otherwise. Outer type 1 gives
   * DoesExistAction for a message under FILTER, MessageValidateAction for a message under any
   * other category, and EqualityAction for a non-message or absent type. Outer type 2 gives a
   * named StoreAction, and any other outer type gives null. A null contextInfo counts as a
   * non-message field with no name.
   */
  public static FieldAction getFieldActionInstance(FieldActionCategory category, ContextInfo contextInfo) {
    
    int fieldActionType = category.getOuterType();
    Type type = null;
    if (contextInfo != null) {
      type = (Type) contextInfo.getAttribute("type"); //$NON-NLS-1$
    }
    
    if (fieldActionType == 0) {
      if (type != null && type.isMessage()) {
        return new MessageChildrenAction();
      }
      return new ValueAction();
    } else if (fieldActionType == 2) {
      StoreAction action = new StoreAction();
      // A non-empty field name selects the two-argument message (field and tag). Otherwise,
      // including a null contextInfo, the one-argument message with only the tag is used. The same
      // generated tag string goes into both the display name and the tag name.
      String fieldName = getFieldName(contextInfo);
      if (fieldName != null && fieldName.length() > 0) {
        String tagName = createTagName(fieldName, contextInfo);
        action.setName(MessageFormat.format(GHMessages.MessageFieldActionFactory_storeCopyInTag1, fieldName, tagName));
        action.setTagName(tagName);
      } else {
        String tagName = createTagName(null, contextInfo);
        action.setName(MessageFormat.format(GHMessages.MessageFieldActionFactory_storeCopyInTag2, tagName));
        action.setTagName(tagName);
      }
      return action;
    } else if (fieldActionType == 1) {
      if (type != null && type.isMessage()) {
        if (category == FieldActionCategory.FILTER) {
          return new DoesExistAction();
        } else {
          return new MessageValidateAction();
        }
      } else {
        return new EqualityAction();
      }
    }
    
    return null;
  }
  
  /**
   * Registering the same class again replaces the earlier factory. A factory is consulted only for
   * action classes that none of the exact-class checks in getFieldActionComponent matched.
   */
  public static void registerComponentFactory(Class<?> klass, FieldActionComponentFactory factory) {
    FIELD_ACTION_COMPONENTS.put(klass, factory);
  }
  
  /**
   * Compares the runtime class with ==, so a subclass of, say, EqualityAction skips its branch and
   * goes to the registered-factory lookup. Several classes share an editor: equality, inequality,
   * expanded-field equality and replace-value use DefaultFieldActionComponent; increment and
   * decrement share StepComponent; regex validate and regex transform share RegexEditorComponent;
   * and several classes get NonEditableFieldActionComponent. Returns null for a null action, or
   * for an unmatched class that has no factory.
   */
  public static FieldActionComponent getFieldActionComponent(MRUHistorySource source, FieldAction fieldAction, TagDataStore tagDataStore, TagFrameProvider tagFrameProvider, BinaryLoader binLoader, ResourceSelectionSupport resourceSelectionSupport, FieldActionEditingContext context, TaggedFilePathUtils.BaseDirectory baseDirectory) {
    if (fieldAction == null) {
      return null;
    }
    
    Class<?> actionType = fieldAction.getClass();
    
    if (actionType == EqualityAction.class) {
      return new DefaultFieldActionComponent(fieldAction, tagDataStore, tagFrameProvider, binLoader);
    }

    if (actionType == InequalityAction.class) {
      return new DefaultFieldActionComponent(fieldAction, tagDataStore, tagFrameProvider, binLoader);
    }

    if (actionType == LengthAction.class) {
      return new LengthEditorComponent(fieldAction, tagDataStore);
    }

    if (actionType == RegexAction.class) {
      return new RegexEditorComponent(fieldAction, tagDataStore, tagFrameProvider, binLoader);
    }

    if (actionType == XPathAction.class) {
      return new XPathEditorComponent(fieldAction, tagDataStore, tagFrameProvider, binLoader);
    }

    if (actionType == MessageValidateAction.class) {
      return new MessageValidateComponent(fieldAction, tagDataStore);
    }

    if (actionType == MessageValidateTagAction.class) {
      return new MessageValidateTagComponent(fieldAction, tagDataStore);
    }

    if (actionType == MessageValidateFileAction.class) {
      return new MessageValidateFileComponent(fieldAction, tagDataStore, resourceSelectionSupport);
    }

    if (actionType == ElementValidateAction.class) {
      return new ElementValidateComponent(fieldAction, tagDataStore, context);
    }

    if (actionType == SchemaAction.class) {
      return new SchemaActionComponent(fieldAction, tagDataStore);
    }

    if (actionType == ExpandedFieldEqualityAction.class) {
      return new DefaultFieldActionComponent(fieldAction, tagDataStore, tagFrameProvider, binLoader);
    }

    if (actionType == IsNullEqualityAction.class) {
      return new NonEditableFieldActionComponent(fieldAction, tagDataStore);
    }

    if (actionType == NotNullEqualityAction.class) {
      return new NonEditableFieldActionComponent(fieldAction, tagDataStore);
    }

    if (actionType == DoesExistAction.class) {
      return new NonEditableFieldActionComponent(fieldAction, tagDataStore);
    }

    if (actionType == NameAction.class) {
      return new NonEditableFieldActionComponent(fieldAction, tagDataStore);
    }

    if (actionType == TypeAction.class) {
      return new TypeActionComponent(fieldAction, tagDataStore);
    }

    if (actionType == XSDTypeAction.class) {
      return new NonEditableFieldActionComponent(fieldAction, tagDataStore);
    }

    if (actionType == IncrementAction.class) {
      return new StepComponent(source, fieldAction, tagDataStore, tagFrameProvider, binLoader, baseDirectory);
    }

    if (actionType == DecrementAction.class) {
      return new StepComponent(source, fieldAction, tagDataStore, tagFrameProvider, binLoader, baseDirectory);
    }

    if (actionType == ListAction.class) {
      return new ListComponent(source, fieldAction, tagDataStore, tagFrameProvider, binLoader, baseDirectory);
    }

    if (actionType == ValueAction.class) {
      // Only this branch casts, because ValueActionComponent takes a ValueAction; the == check
      // above guarantees the cast succeeds.
      return new ValueActionComponent(source, (ValueAction) fieldAction, tagDataStore, tagFrameProvider, binLoader, baseDirectory);
    }

    if (actionType == FileAction.class) {
      return new FileComponent(source, fieldAction, tagDataStore, baseDirectory);
    }

    if (actionType == NullValueAction.class) {
      return new NonEditableFieldActionComponent(fieldAction, tagDataStore);
    }

    if (actionType == ExpandedValueAction.class) {
      return new NonEditableFieldActionComponent(fieldAction, tagDataStore);
    }

    if (actionType == MessageTagAction.class) {
      return new MessageTagActionComponent(fieldAction, tagDataStore);
    }

    if (actionType == ReplaceValueAction.class) {
      return new DefaultFieldActionComponent(fieldAction, tagDataStore, tagFrameProvider, binLoader);
    }

    if (actionType == RegexTransformAction.class) {
      return new RegexEditorComponent(fieldAction, tagDataStore, tagFrameProvider, binLoader);
    }

    if (actionType == StoreAction.class) {
      return new StoreActionComponent(fieldAction, tagDataStore);
    }
  
    // Fallback for action classes not listed above. The class is mapped through
    // FieldActionRegistry.getReferenceType before the lookup. The factory receives the editing
    // context and base directory, but not resourceSelectionSupport.
    FieldActionComponentFactory factory = FIELD_ACTION_COMPONENTS.get(FieldActionRegistry.getReferenceType(actionType));
    if (factory != null) {
      return factory.newInstance(source, fieldAction, tagDataStore, tagFrameProvider, binLoader, context, baseDirectory);
    }
    
    return null;
  }
  
  
  /**
   * Creates an empty value (both strings "") in tds for each store action whose tag name tds
   * lacks. Existing tags and their values are left untouched. Each element of getActionsOfType(2)
   * is cast to StoreAction.
   */
  public static void addNewStoreActionTags(FieldActionGroup group, TagDataStore tds) {
    FieldActionGroup storeActions = group.getActionsOfType(2);
    Iterator<FieldAction> i = storeActions.iterator();
    while(i.hasNext()) {
      StoreAction sa = (StoreAction)i.next();
      if (!tds.contains(sa.getTagName())) {
        tds.newValue(sa.getTagName(), "", "");  //$NON-NLS-1$//$NON-NLS-2$
      }
    }
  }
  
  
  private static int getOuterType(Config config){
    // A missing "type" key means outer type 0.
    return config.getInt("type", 0); //$NON-NLS-1$
  }

  private static int getDefaultType(int outerType) {
    if (outerType == 1) {
      return 0;
    } else if (outerType == 0) {
      return 0;
    }
    
    return 0;
  }
  
  private static int getType(Config config, int defaultType) {
    // When the "fieldAction" child is absent, the default passed in is used as is.
    Config child = config.getChild("fieldAction"); //$NON-NLS-1$
    if(child != null) {
      return child.getInt("type", defaultType); //$NON-NLS-1$
    }
    
    return defaultType;
  }
  
  private static String getFieldName(ContextInfo contextInfo) {
    if (contextInfo != null) {
      return (String)contextInfo.getAttribute("name"); //$NON-NLS-1$
    }
    
    return null;
  }
  
  /**
   * With contextInfo, a non-empty name, or otherwise "newTag", is made unique through
   * generateUniqueName. Without contextInfo, "newTag" is returned unchecked, so two such calls
   * give the same tag name.
   */
  private static String createTagName(String name, ContextInfo contextInfo) {
    if (contextInfo != null) {
      if (name != null && name.length() > 0) {
        return generateUniqueName(name, contextInfo);
      } else {
        return generateUniqueName("newTag", contextInfo); //$NON-NLS-1$
      }
    }
    
    return "newTag"; //$NON-NLS-1$
  }
  
  /**
   * Example: "name" has no digits and becomes "name2". "name2" has counter 2; the "2" is cut off
   * and 3 appended, giving "name3". "field007" parses to 7; removeCounter cuts at the last "7" to
   * leave "field00", giving "field008". A name whose digits overflow int also just gets "2"
   * appended.
   */
  private static String incrementCounter(String string){
    int counter = getCounter(string);
    if(counter != -1){
      counter++;
      String returnVal = removeCounter(string);
      returnVal = returnVal + counter;
      return returnVal;
    }
    else{
      return string + "2"; //$NON-NLS-1$
    }
  }
  
  /**
   * Returns -1 when the string has no digits at all, or when the collected digits exceed int
   * range, for example a name ending in ten nines.
   */
  private static int getCounter(String string){
    // Digits are gathered from anywhere in the string, not only from its end. "a1b2" walked right
    // to left collects "21", which is reversed to "12", so the counter is 12.
    char[] chars = string.toCharArray();
    StringBuffer builder = new StringBuffer();
    
    for(int i = chars.length - 1; i >= 0; i--){
      if(isInt(chars[i])){
        builder.append(chars[i]);
      }
    }
    
    if(builder.toString().length() > 0){
      try {
        return Integer.parseInt((builder.reverse()).toString());
      } catch (NumberFormatException e) {
        return -1;
      }
    }
    
    return -1;
  }
  
  /**
   * Cuts the string at the last occurrence of the counter's decimal text. When that text doesn't
   * appear as one run, the string comes back unchanged: "a1b2" (counter 12) stays "a1b2", so
   * incrementCounter yields "a1b213".
   */
  private static String removeCounter(String string){
    int counter = getCounter(string);
    
    if(counter != -1){
      int index = string.lastIndexOf(counter + ""); //$NON-NLS-1$
      
      if(index != -1){
        return string.substring(0, index);
      }
      
    }
    
    return string;
  }
  
  /**
   * True when the single character parses as an int, which covers '0' to '9'. A lone '-' or '+'
   * fails to parse, so it counts as a non-digit.
   */
  private static boolean isInt(char c){
    try{
      Integer.parseInt(new String(c + ""));  //$NON-NLS-1$
      
      return true;
    }
    catch(Exception e){
      return false;
    }
    
  }
  
  // Bumps a numeric suffix until the name clashes with neither a store action's tag nor an existing tag.
  private static String generateUniqueName(String name, ContextInfo contextInfo) {
    // The "fieldActionGroup" attribute is dereferenced without a check, so it must be present.
    // "tagDataStore" may be absent, in which case only the group's store-action tag names are
    // checked.
    FieldActionGroup group = (FieldActionGroup) contextInfo.getAttribute("fieldActionGroup"); //$NON-NLS-1$
    FieldActionGroup storeActions = group.getActionsOfType(2);
    TagDataStore tds = (TagDataStore) contextInfo.getAttribute("tagDataStore"); //$NON-NLS-1$
    
    boolean attemptNameCreationAgain = true;
    // Each pass either bumps the name and loops again or stops. The last two branches both stop,
    // so the loop ends on the first name that passes both checks.
    while (attemptNameCreationAgain) {
      if (!isUniqueGroupName(name, storeActions)) {
        name = incrementCounter(name);
      } else if (tds != null && tds.contains(name)) {
        name = incrementCounter(name);
      } else if (tds == null) {
        attemptNameCreationAgain = false;
      } else {
        attemptNameCreationAgain = false;
      }
    }
    
    return name;
  }
  
  /**
   * Every element is cast to StoreAction, so the group passed in must hold only store actions.
   * Actions with a null tag name never clash.
   */
  private static boolean isUniqueGroupName(String name, FieldActionGroup fieldActionGroup) {
    for (int i = 0; i < fieldActionGroup.size(); i++) {
      StoreAction sa = (StoreAction) fieldActionGroup.get(i);
      if (sa.getTagName() != null && sa.getTagName().equals(name)) {
        return false;
      }
    }
    
    return true;
  }

}
