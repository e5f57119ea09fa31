/*
 * Central table of integer codes for the modify-value actions. It groups the action classes into
 * primitive, expanded and message lists, and registers each class with FieldActionRegistry. A code
 * appears in the registry as its decimal string, so changing a constant changes the key under
 * which that action is found.
 */
package com.talnoro.fieldactions.value;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionRegistry;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.fieldactions.masking.AutoValueCreationFieldAction;
import com.talnoro.fieldactions.masking.DataSourceSubstitutionFieldAction;
import com.talnoro.fieldactions.masking.FixedValueSubstitutionFieldAction;
import com.talnoro.fieldactions.value.file.FileAction;
import com.talnoro.fieldactions.value.list.ListAction;
import com.talnoro.fieldactions.value.messageChildrenAction.MessageChildrenAction;
import com.talnoro.fieldactions.value.messageTag.MessageTagAction;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.talnoro.fieldactions.value.value.ValueAction;

import java.util.List;

public class ModifyAction
{
   /**
    * Type codes; the gaps (1, 2, 6, 7) are unused by this class.
    */
   public static final int VALUE_TYPE = 0;
   public static final int LIST_TYPE= 3;
   public static final int EXPANDED_VALUE_TYPE= 4;
   public static final int NULL_VALUE_TYPE= 5;
   public static final int FUNCTION_TYPE= 8;
   public static final int FILE_TYPE= 9;
   public static final int TAG_MESSAGE_TYPE= 101;
   public static final int MESSAGE_CHILDREN_TYPE = 100;
   public static final int FIXED_VALUE_SUBSTITUTION_TYPE = 200;
   public static final int DATA_SOURCE_SUBSTITUTION_TYPE = 201;
   public static final int AUTOMATIC_VALUE_CREATION_TYPE = 202;

   /**
    * Actions offered for primitive fields. The cast on the first element fixes the list's element
    * type for the generic call.
    */
   public static final List<Class<? extends FieldAction>> VALUE_TYPES_PRIMITIVE = FieldActionUtils.unmodifiableList(
         (Class<? extends FieldAction>) ValueAction.class,
         FileAction.class,
         FunctionAction.class,
         ListAction.class,
         NullValueAction.class
   );

   /**
    * Non-editable expanded value action only.
    */
   public static final List<Class<? extends FieldAction>> VALUE_TYPES_EXPANDED = FieldActionUtils.unmodifiableList(
         (Class<? extends FieldAction>) ExpandedValueAction.class
   );

   /**
    * Actions offered for message nodes; NullValueAction also appears in the primitive list.
    */
   public static final List<Class<? extends FieldAction>> VALUE_TYPES_MESSAGE = FieldActionUtils.unmodifiableList(
         (Class<? extends FieldAction>) MessageChildrenAction.class,
         MessageTagAction.class,
         NullValueAction.class
   );

   /**
    * Each call registers under category 0 with the code's decimal string as its key, for example
    * LIST_TYPE becomes "3".
    */
   public static void registerActions()
   {
      FieldActionRegistry.register(FieldAction.VALUE, Integer.toString(VALUE_TYPE), ValueAction.class, ValueAction.NAME);
      FieldActionRegistry.register(FieldAction.VALUE, Integer.toString(FILE_TYPE), FileAction.class, FileAction.NAME);
      FieldActionRegistry.register(FieldAction.VALUE, Integer.toString(LIST_TYPE), ListAction.class, ListAction.NAME);
      FieldActionRegistry.register(FieldAction.VALUE, Integer.toString(MESSAGE_CHILDREN_TYPE), MessageChildrenAction.class, MessageChildrenAction.NAME);
      FieldActionRegistry.register(FieldAction.VALUE, Integer.toString(TAG_MESSAGE_TYPE), MessageTagAction.class, MessageTagAction.NAME);
      FieldActionRegistry.register(FieldAction.VALUE, Integer.toString(NULL_VALUE_TYPE), NullValueAction.class, NullValueAction.NAME);
      FieldActionRegistry.register(FieldAction.VALUE, Integer.toString(EXPANDED_VALUE_TYPE), ExpandedValueAction.class, ExpandedValueAction.NAME);

      // The masking actions are registered with a null display name, unlike the entries above.
      FieldActionRegistry.register(FieldAction.VALUE, Integer.toString(FIXED_VALUE_SUBSTITUTION_TYPE), FixedValueSubstitutionFieldAction.class, null);
      FieldActionRegistry.register(FieldAction.VALUE, Integer.toString(DATA_SOURCE_SUBSTITUTION_TYPE), DataSourceSubstitutionFieldAction.class, null);
      FieldActionRegistry.register(FieldAction.VALUE, Integer.toString(AUTOMATIC_VALUE_CREATION_TYPE), AutoValueCreationFieldAction.class, null);
   }

   /**
    * Only static members are used, so no instance is created.
    */
   private ModifyAction(){}
}
