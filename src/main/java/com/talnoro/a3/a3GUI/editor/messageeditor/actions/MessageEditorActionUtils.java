package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageEditorUtils;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.a3utils.nodeprocessing.NodeDecompileContext;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorUtils;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.schema.mapping.MessageFieldNodeFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.schema.mapping.MessageSchemaValidator;
import com.talnoro.schema.messageprocessing.SchemaProcessingUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.TreePathSnapShot;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.google.common.base.Function;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers for applying, expanding and collapsing node formatters and schemas on message
 * tree nodes.
 */
public class MessageEditorActionUtils {

    /**
     * Error handler that discards every report, used where a failure is either expected or handled
     * by the caller.
     */
    public enum NullApplyToNodeErrorHandler implements ApplyToNodeErrorHandler {
        INSTANCE;

        @Override
        public void showSchemaProblems(MappingParams context, MessageFieldNode node) {
            // NOP
        }

        @Override
        public void showApplyNodeFormatterToNodeError(ApplyFormatterToNodeParameter params, Throwable error) {
            // NOP
        }

        @Override
        public void showClearNodeFormatterError(String nodeFormatterName, Throwable error) {
            // NOP
        }

    }

    public static final MessageFieldNode NOT_NEEDED=null;
    public static final String FORMAT_SELECTION_DIALOG_TITLE = GHMessages.MessageEditorActionUtils_formatSelect;

   /**
    * Reloads and revalidates one node in the tree, keeping the paths the user had expanded. A null
    * node does nothing.
    */
   public static void updateMessageTree(final MessageTree messageTree, MessageFieldNode updatedNode, final boolean restoreExpanded) {
	   if(updatedNode == null){
		   return;
	   }

       // Get current snapshot of expanded nodes paths
       TreePathSnapShot snapShot = new TreePathSnapShot(messageTree.getTree());

       // The snapshot is taken before the reload because reloading collapses the subtree. The
       // saved paths are expanded again at the end.
       messageTree.getMessageModel().reload(updatedNode);

       SchemaProvider staticSchemaProvider = StaticSchemaProvider.getSchemaProvider();
       MessageSchemaValidator.validate(updatedNode, staticSchemaProvider, messageTree.getContextInfo());

       // Expand the updated node to the selected expansion level if required
       if (restoreExpanded) {
           // The expansion level's depth is applied from the updated node itself, not from the
           // root of the tree.
           TreePath path = new TreePath(updatedNode.getPath());
           MessageExpansionLevel messageExpansionLevel = messageTree.getMessageExpansionLevel();

           //No messageExpansionLevel selected means nothing to expand
           if (messageExpansionLevel != null) {
               GeneralGUIUtils.expandToDepth(messageTree.getTree(), path, messageExpansionLevel.getDepth());
           }
       }

       // Restore path
       snapShot.expandPaths(messageTree.getTree());
       messageTree.selectNode(updatedNode);
   }

   @Deprecated
   public static MessageFieldNode applyFormatterToNode(final ApplyFormatterToNodeParameter param, MessageFieldNode node) {
      return applyFormatterToNode(param, node, null);
   }

   /***
    * Apply a node formatter to the supplied node.
    *
    * @param param parameters for the methody
    * @param node node to apply the schema to
    * @return <b>null</b> if unsuccessful or the current or new <b>node</b> instance
    */
   public static MessageFieldNode applyFormatterToNode(final ApplyFormatterToNodeParameter param, MessageFieldNode node, MessageFieldNode xsiTypeParent) {

      // if the field expander is applied to a content node, use the parent
      // node instead to work around the content stuff
      if (FieldExpanderUtils.isParentExpanded(node)) {
          // From here on, node refers to the parent, and that parent is what gets returned.
          node = node.getParent();
      }

      if (param.getNodeFormatterID() == null) {
         if (node.getNodeFormatter() == null) {
            return node;
         }
         boolean applySuccess = applyCollapse(node, param.getErrorHandler());
         return applySuccess ? node : null;
      }

      // always apply node processors
      if(node.getContentType() != null) {
          // Content-typed nodes only get the formatter ID and processor set. The field expander is
          // never run on them, so success is reported without any expansion.
          applyProcessorOnlyToNode(param, node);
          return node;
      }

      // if expanding a parent node and we are merely applying the currently applied formatter, do not instantiate the new field expander

      FieldExpanderProperties properties = param.getFieldExpanderProperties();
      boolean success;
      // Fast path: re-applying the same canonical formatter with the same or no properties only
      // reapplies the schema to the existing first child, without expanding again.
      if (NodeFormatterManager.getInstance().getRetainDataModifierFromFormatterId(param.getNodeFormatterID()) == NodeFormatterFeature.RetainDataModifier.CANONICAL &&
          StringUtils.equalsIgnoreCase(param.getNodeFormatterID(), node.getNodeFormatter()) &&
          (properties == null || properties.equals(node.getFieldExpanderProperties()))) {

          String schemaName = param.getSchemaName();
          if (schemaName == null) {
              // This assumes the node already holds expander properties, which the matching
              // formatter ID suggests.
              schemaName = node.getFieldExpanderProperties().getSchemaName();
              param.schema(schemaName, param.getRootID());
          }

         // getFirstChild creates and attaches an empty child when there is none, so this call can
         // change the tree even when apply fails.
         success = MessageSchemaApplicator.apply(getFirstChild(node), param);
         if (success) {
            MessageSchemaValidator.validate(node, param.getSchemaProvider());
         }
      }
      else {
         success = applyFormatterToNodeExpand(param, node, xsiTypeParent);
      }
      if (success) {
         // Clear out any existing XSI:type nodes if we did not come from one
          MessageActionProcessor.removeAllXSIAttributes(param.getNodeFormatterID(), node, false);
      }

      return success ? node : null;
   }

   /**
    * Apply the  node processor for this formatter against the supplied node.
    *
    * @param param Parameter object
    * @param node Node to apply the processor to
    */
   protected  static void applyProcessorOnlyToNode(ApplyFormatterToNodeParameter param, MessageFieldNode node) {
      // The ID is stored first. The processor is then built from the formatter's processor and the
      // extensions carried over from the node's current one.
      node.setNodeFormatter(param.getNodeFormatterID());
      String nodeProcessorID = NodeFormatterManager.getInstance().getNodeProcessor(param.getNodeFormatterID());
      node.setNodeProcessor(NodeProcessorUtils.moveProcessorExtensions(nodeProcessorID, node.getNodeProcessor()));
   }


   /**
    * @param node the node whose formatter name is wanted
    * @return the name of the formatter or empty
    */
   protected static String getFormatterName(MessageFieldNode node) {
      // Returns an empty string, not null, when no formatter is set, which keeps message
      // formatting free of a "null" text.
      String currentFormatterName = ""; //$NON-NLS-1$
      if (node.getNodeFormatter() != null) {
         currentFormatterName = NodeFormatterManager.getInstance().getName(node.getNodeFormatter());
      }
      return currentFormatterName;
   }

   protected static MessageFieldNode getFirstChild(MessageFieldNode node) {
      MessageFieldNode child = node.getChild(0);
      if (child == null) {
         child = node.createNewNode();
         node.addChild(child);
      }
      return child;
   }

   /**
    * Apply and expand the node formatter against the given node.
    *
    * @param param
    * @param node
    * @return <b>false</b> the apply failed.
    */
   protected static boolean applyFormatterToNodeExpand(ApplyFormatterToNodeParameter param, MessageFieldNode node, MessageFieldNode xsiTypeParent) {

      // If required show question about retaining data
      boolean retainContent = param.isRetainData();
      // With a prompt, the user can cancel, which aborts without any change, or choose to retain.
      // Any other reply, or no dialog at all because the node has neither a formatter nor an
      // expression, discards the data.
      if (!retainContent && param.isPromptToRetainData()) {
          MessageEditorUtils.DataOption reply = null;
          if(node.getNodeFormatter() != null) {
              String message = MessageFormat.format(GHMessages.MessageEditorActionUtils_selectedFieldContentNotMappedFormat, getFormatterName(node), NodeFormatterManager.getInstance().getName(param.getNodeFormatterID()));
              reply = MessageEditorUtils.showMessageContentChangeOptionsDialog(param.getComponent(), GHMessages.MessageEditorActionUtils_selectedFieldContentNotMappedTitle, message);
          } else if(StringUtils.isNotEmpty(node.getExpression())) {
              reply = MessageEditorUtils.showMessageContentChangeOptionsDialog(param.getComponent(), GHMessages.MessageEditorActionUtils_selectedFieldContentTitle, GHMessages.MessageEditorActionUtils_selectedFieldContent);
          }
          if (reply == MessageEditorUtils.DataOption.CANCELLED) {
              return false;
          }
          retainContent = (reply == MessageEditorUtils.DataOption.RETAIN);
      }

      // Take a snapshot of the node in case we have to undo (if the expand fails)
      INodeProcessorConfiguration rollback = getProcessorConfigSnapshot(node);

      // Collect the schema properties to reapply after the expansion
      final Function<? super MessageFieldNode, SchemaProperties> schemaProps = MessageSchemaPropertyListener.getAllSchemaProperties(node, param.getSchemaProperties(), param.getRoot());

      if (!retainContent) {
         // When data is not kept, a failed collapse is ignored and the value and expression are
         // blanked anyway, so the expand starts from empty.
         applyCollapse(node, NullApplyToNodeErrorHandler.INSTANCE);
         node.setValue("", node.getType()); //$NON-NLS-1$
         node.setExpression("", node.getType()); //$NON-NLS-1$
      }
      else if (node.getNodeFormatter()!=null) {
          // When data is kept, the old formatter is still collapsed first, and its errors are
          // reported, but the result is ignored.
          applyCollapse(node, param.getErrorHandler());
      }

      return applyFormatterToNodeExpand(param, node, xsiTypeParent, rollback, schemaProps);
   }

   /**
    * Returns a copy so that later changes to the node's processor cannot alter the rollback state.
    * Returns null when there is no processor.
    */
   protected static INodeProcessorConfiguration getProcessorConfigSnapshot(MessageFieldNode node) {
      INodeProcessorConfiguration rollback = node.getNodeProcessor();
      if (rollback != null) {
         rollback = rollback.createCopy();
      }
      return rollback;
   }

   /**
    * @param param
    * @param node
    * @param rollback
    * @return <b>false</b> if expansion errors on the configuration
    */
   private static boolean applyFormatterToNodeExpand(ApplyFormatterToNodeParameter param, MessageFieldNode node, MessageFieldNode xsiTypeParent, final INodeProcessorConfiguration rollback, Function<? super MessageFieldNode, SchemaProperties> schemaProperties) {

      FieldExpanderProperties props = param.getOrCreateFieldExpanderProperties();

      // Captured before expansion, because the expansion replaces the node's content, and passed
      // on so the schema properties can be reapplied against it.
      String collapsedExpression = node.getExpression();

      final String nodeProcessorID = NodeFormatterManager.getInstance().getNodeProcessor(param.getNodeFormatterID());
      final INodeProcessorConfiguration overrideConfig = param.getNodeProcessorConfiguration();

      // An override configuration is copied, so the parameter object keeps its own instance while
      // the node gets another.
      node.setNodeProcessor(NodeProcessorUtils.moveProcessorExtensions(nodeProcessorID, overrideConfig != null ? overrideConfig.createCopy() : node.getNodeProcessor()));

      runNodeProcessorDecompile(node, param, props, node.getNodeProcessor());

      try {
         IFieldExpander expander = FieldExpanderManager.getInstance().createFieldExpander(props);
         ExpandSettings expandSettings = param.getExpandSettings(expander, xsiTypeParent);
         if (expandSettings.getMessageFieldNodeSettings() != null) {

            // Override existing schema data only when retaining data
            expandSettings.getMessageFieldNodeSettings().setOverrideExistingSchemaData(param.isRetainData());
            // For the REST formatter, keeping data also seeds the existing schema data with URL
            // field values, so user-entered parameters survive the re-expansion.
            if (param.isRetainData() && param.getNodeFormatterID().equals("rest_nodeformatter")) {
                expandSettings.getMessageFieldNodeSettings().getExistingSchemaData().putAll(parseWebURLSchemaForExistingSchemaData(schemaProperties.apply(node), props.getRoot()));
            }
         }

        FieldExpanderUtils.expandFieldOrThrowException(node, expander, expandSettings, param.isRecursivelyExpandContents());

      } catch (Exception e) {
         param.getErrorHandler().showApplyNodeFormatterToNodeError(param, e);
         // Only the processor is rolled back here. The value, expression and collapse done before
         // this call are not undone.
         node.setNodeProcessor(rollback);
         return false;
      }

      // The formatter ID is set only after a successful expand, so a failure leaves the formatter
      // cleared by the earlier collapse.
      node.setNodeFormatter(param.getNodeFormatterID());
      MessageSchemaPropertyListener.applyAllSchemaProperties(node, schemaProperties, param.getSchemaPropertyListener(), collapsedExpression);

      return true;

   }

   private static final String ROOT = "originalNode";


   /**
    * Collects the static values of the leaf fields directly under the schema root, keyed by field name,
    * so that the root itself is not included as a node in the url.
    * @param schemaProperties
    * @param schemaRoot
    * @return the field values, empty if the root does not match
    */
   private static Map<String,String> parseWebURLSchemaForExistingSchemaData(SchemaProperties schemaProperties, String schemaRoot) {
       Map<String,String> mfns = new LinkedHashMap<String,String>();
       // Looks up the "originalNode" entry. The method expects the captured tree to have the
       // schema root as its first child.
       MessageFieldNode mfn = (MessageFieldNode) schemaProperties.get(ROOT).getObject();
       mfn = mfn.getChild(0);
       if (schemaRoot != null && mfn != null) {
           if (schemaRoot.equals(mfn.getName())) {
               for (MessageFieldNode e: mfn.getChildren()) {
                   if (e.isLeaf() && e.getFieldActionGroup() != null) {
                       // Text of the type-0 actions, trimmed. For example, a field "id" whose text
                       // is "{id}" is stored as "" so the placeholder is not kept as a value.
                       String fieldValue = e.getFieldActionGroup().getActionsOfType(FieldAction.VALUE).toString().trim();
                       // a placeholder of the form {name} counts as no value
                       fieldValue = fieldValue.equals("{" + e.getName() + "}") ? "" : fieldValue;

                       mfns.put(e.getName(), fieldValue);
                   }
               }
               return mfns;
           } else {
               return mfns;
           }
       } else {
           return mfns;
       }
   }

   /**
    * Run the node processor decompile against the node, using a reference node holding the expander properties.
    *
    * @param node
    * @param props
    */
   protected static void runNodeProcessorDecompile(MessageFieldNode node, ApplyFormatterToNodeParameter param, FieldExpanderProperties props, INodeProcessorConfiguration configuration) {

       if (configuration != null) {
           // Temporary reference node: it has the node's type, the expander properties, and a
           // message-typed child named by the root ID, which the processor reads as context.
           final MessageFieldNode referenceNode = MessageFieldNodes.create();
           referenceNode.setCoreType(node.getType());
           referenceNode.setFieldExpanderProperties(props);
           MessageFieldNode dummyRoot = MessageFieldNodes.create(param.getRootID(), NativeTypes.MESSAGE.getInstance());
           referenceNode.addChild(dummyRoot);

           MessageActionProcessor.processNodeFormatter(configuration, referenceNode, node, param.getTagDataStore(), new ActionResultList(), NodeDecompileContext.NONE, false);
       }
    }

   /**
    *
    * @param node
    * @return <b>true</b> if there is nothing to collapse or the collapse succeeded
    */
   private static boolean applyCollapse(final MessageFieldNode node, ApplyToNodeErrorHandler errorHandler) {
       // Content-typed nodes skip the expander collapse but still have their formatter and
       // processor cleared.
       if (node.getContentType() == null) {
           if (node.getFieldExpanderProperties() != null) {
               String name = getFormatterName(node);
               try {
                   // A failed collapse returns before the formatter and processor are cleared, so
                   // the node keeps its current formatter state.
                   FieldExpanderUtils.collapseField(node, new DefaultCollapseSettings(false, true, true, false));
               } catch (FormatterException error) {
                   errorHandler.showClearNodeFormatterError(name, error);
                   return false;
               }
            }
       }
       node.setNodeFormatter(null);
       node.setNodeProcessor(null);
       return true;
   }

   /**
    * Show the config dialog used to select confirmation about applying a new schema root to a node.
    * If the node has no schema data that differs from its existing root then the question is not displayed
    * and <b>OVERWRITE</b> is returned.
    */
   public static MessageEditorUtils.DataOption showConfirmRootSelectionOptions(Component component, final MessageFieldNode node, SchemaProvider schemaProvider, MessageFieldNodeSettings settings) {

       // A null node is treated as having nothing to lose.
       if (node == null) {
           return MessageEditorUtils.DataOption.OVERWRITE;
       }

       boolean showConfirmationDialog  = false;
       final String schemaName = node.getSchemaName();
       if (schemaName!=null) {
           Schema oldSchema = schemaProvider.getSchema(schemaName);
           String rootID = node.getName();
           if (node.getAssocDef() != null) {
               rootID = node.getAssocDef().getID();
           }
           // The root ID comes from the associated definition when there is one, because the node
           // name alone may not identify the root.
           Root oldRoot = Schema.getNearestRoot(oldSchema, rootID);
           if (oldRoot!=null){
               // The current schema root is rebuilt fresh, and the dialog is skipped if the node
               // still deep-equals that default form.
               MessageFieldNode oldRootNode = MessageFieldNodeFactory.createNodeFromRoot(schemaProvider, node, oldSchema, oldRoot, settings, MessageFieldNodeFactory.Mode.INCLUDE_GROUPS);
               oldRootNode.setSchemaName(schemaName);
               oldRootNode.setAssocDef(node.getAssocDef());
               oldRootNode.setMetaType(node.getMetaType());
               oldRootNode.setName(node.getName());
               SchemaNodeUtils.removeUnnecessaryNamespaceFields(oldRootNode);
               if (!MessageSchemaApplicator.deepEquals(node, oldRootNode)){

                   // only ask if the node actually has children or inserted fields
                   if (node.getChildCount() > 0 || node.getFieldActionGroup().getActionsOfType(FieldAction.STORE).size() > 0) {
                       showConfirmationDialog = true; //deep equals said the roots were different
                   }
               }
           } else {
               if (node.getChildCount() > 0 || node.getFieldActionGroup().getActionsOfType(FieldAction.STORE).size() > 0) {
                   showConfirmationDialog = true;
               }
           }
       } else {
           // A node with no schema name always triggers the confirmation.
           showConfirmationDialog = true;
       }

       if (showConfirmationDialog) {
           // Not the same root and schema so ask use if they want to or cancel
          return MessageEditorUtils.showMessageContentChangeOptionsDialog(component, GHMessages.MessageEditorActionUtils_selectSchemaRoot, GHMessages.MessageEditorActionUtils_applyNewRoot);
       }

       // Same root, schema, and no existing data so default to OVERWRITE.
       return MessageEditorUtils.DataOption.OVERWRITE;
   }

    public interface ApplyToNodeErrorHandler{
        void showSchemaProblems(MappingParams context, MessageFieldNode resultNode);
        void showApplyNodeFormatterToNodeError(ApplyFormatterToNodeParameter param, Throwable E);
        void showClearNodeFormatterError(String nodeFormatterName, Throwable e);
    }

    public static class GUIApplyToNodeErrorHandler implements ApplyToNodeErrorHandler {

        private final Component parent;

        public GUIApplyToNodeErrorHandler(Component parent) {
            this.parent = parent;
        }
        @Override public void showSchemaProblems(MappingParams context, MessageFieldNode resultNode) {
            SchemaProcessingUtils.showProblemsDialog(parent, resultNode, context);
        }

        @Override public void showApplyNodeFormatterToNodeError(ApplyFormatterToNodeParameter params, Throwable error) {
            final String msg =  MessageFormat.format(GHMessages.MessageEditorActionUtils_ErrorOccuredWhileApplyFormat, NodeFormatterManager.getInstance().getName(params.getNodeFormatterID()), error.getLocalizedMessage());
            GHExceptionDialog.Builder b = new GHExceptionDialog.Builder( error, msg );
            b.parent(parent);
            GHExceptionDialog.showDialog(b);
        }

        @Override
        public void showClearNodeFormatterError(String nodeFormatterName, Throwable error) {
            final String msg =  MessageFormat.format(GHMessages.MessageEditorActionUtils_ErrOccuredWhileCollapsing, nodeFormatterName, error.getLocalizedMessage());
            GHExceptionDialog.Builder b = new GHExceptionDialog.Builder( error, msg );
            b.parent(parent);
            GHExceptionDialog.showDialog(b);
        }
    }

    /**
     *
     * Keeps the last error and problems instead of showing them.
     *
     */
    public static class CachedApplyToNodeErrorHandler implements ApplyToNodeErrorHandler{

        private PairValue<String, Throwable> error = null;
        private PairValue<MappingParams, MessageFieldNode> problems = null;


        @Override public void showSchemaProblems(MappingParams context, MessageFieldNode resultNode) {
            problems = PairValue.of(context, resultNode);
        }

        @Override public void showApplyNodeFormatterToNodeError(ApplyFormatterToNodeParameter params, Throwable error) {
            this.error = PairValue.of(MessageFormat.format(GHMessages.MessageEditorActionUtils_ErrorOccuredWhileApplyFormat, NodeFormatterManager.getInstance().getName(params.getNodeFormatterID()), error.getLocalizedMessage()), error);
        }

        @Override public void showClearNodeFormatterError(String nodeFormatterName, Throwable error) {
            this.error = PairValue.of(MessageFormat.format(GHMessages.MessageEditorActionUtils_ErrOccuredWhileCollapsing, nodeFormatterName, error.getLocalizedMessage()), error);
        }

        public PairValue<String, Throwable> getError() {
            return error;
        }

        public PairValue<MappingParams, MessageFieldNode> getProblems() {
            return problems;
        }


    }


    public static void applySchemaToNode(MessageTree messageTree, SchemaProvider schemaProvider, MessageFieldNode node, String schemaName, String rootID) {
		boolean success = MessageSchemaApplicator.apply(
        		node,
        		(ApplyToNodeParameter) new ApplySchemaToNodeParameter(schemaProvider, messageTree.getMessageFieldNodeSettings())
        			.withErrorsShown(messageTree)
                    .schema(schemaName, rootID)
                    .with(null, new MessageSchemaPropertyListener(messageTree)));
        // The tree is expanded again only when the schema applied successfully. It is reloaded
        // either way.
        updateMessageTree(messageTree, node, success);
	}

}
