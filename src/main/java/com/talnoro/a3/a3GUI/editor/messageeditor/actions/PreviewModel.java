/*
 * Computes a preview of a message field by running field actions over a fresh node filled from the
 * given one, then keeps the resulting text, the node's collapsed type and any fatal results as
 * problems. All the work happens in the constructor. It builds a result list, a processing context
 * with the value, store and validate action categories switched on, and a processor session from
 * the tag data store and authentication manager. It then passes all of them to
 * MessageProcessingUtils.processFieldActions. Afterwards the fields never change and are only read
 * through the getters.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.xml.XMLUtils;

public class PreviewModel {
   private final int type;
   private final String value;
   private final ProblemsModel problems;

   public PreviewModel(MessageFieldNode previewNode, TagDataStore tds, AuthenticationManager authManager) {
      this.problems = new ProblemsModel();
      ActionResultCollection rSet = createActionResultSet();

      MessageFieldNode node = MessageFieldNodes.create();
      // Processing runs on this new node filled from previewNode, not on previewNode itself.
      node.copyOf(previewNode);

      FieldActionProcessingContext ctxt = createMessageContext(tds);
      NodeProcessorSession nodeContext = new NodeProcessorSession(tds, authManager);

      MessageFieldNode processedNode = MessageProcessingUtils.processFieldActions(node, ctxt, nodeContext, rSet);

      // Only FATAL results become problems; warnings and passes are collected but ignored here.
      // Each problem's source text is the toString of the result's input object.
      for (ActionResult result : rSet.asCollection()) {
         if (result.getStatus() == ResultLevel.FATAL) {
            this.problems.addProblem(
               new PreviewProblem(result.getInputObject().toString(), result.getMessage()));
         }
      }

      // The unprocessed node is passed along only so its field expander properties can be read;
      // the text itself comes from processedNode.
      this.value = getValueFromNode(node, processedNode);
      // The type comes from the caller's previewNode, not the processed copy, and PreviewViews
      // uses it to choose between the hex viewer and the plain text viewer.
      this.type = MessageFieldNodes.getCollapsedType(previewNode).getType();

   }

   /**
    * Tries getExpression(true) first. If that gives null, it falls back to getExpression() and
    * skips any XML handling. Otherwise the text goes through XMLUtils.splitForm unless the
    * "XML.normalise" property parses as true. Boolean.valueOf ignores case and yields false for
    * null or any other text, so a missing property still means splitForm is applied.
    */
   private String getValueFromNode(MessageFieldNode node, MessageFieldNode processedNode) {
      String value = processedNode.getExpression(true);
      if (value == null) {
         value = processedNode.getExpression();
      } else {
         FieldExpanderProperties props = node.getFieldExpanderProperties();
         if (!Boolean.valueOf(props.get("XML.normalise"))) {
            value = XMLUtils.splitForm(value);
         }
      }
      return value;
   }

   public int getType() {
      return this.type;
   }

   public String getValue() {
      return this.value;
   }

   public int getErrorCount() {
      return this.problems.getCount();
   }

   public ProblemsModel getProblems() {
      return this.problems;
   }

   /**
    * A new ActionResultList with the FATAL, WARNING and PASS status flags set; the constructor
    * later scans it for FATAL entries only.
    */
   private static ActionResultCollection createActionResultSet() {
      ActionResultCollection resultSet = new ActionResultList();
      resultSet.setStatusFlag(ResultLevel.FATAL, true);
      resultSet.setStatusFlag(ResultLevel.WARNING, true);
      resultSet.setStatusFlag(ResultLevel.PASS, true);
      return resultSet;
   }

   /**
    * The tag data store is attached and the VALUE, STORE and VALIDATE categories are enabled;
    * every other category keeps the context's default.
    */
   private static FieldActionProcessingContext createMessageContext(TagDataStore tagDataStore) {
      FieldActionProcessingContext ret = new DefaultFieldActionProcessingContext();
      ret.setTagDataStore(tagDataStore);
      ret.setActionFlag(FieldActionCategory.VALUE, true);
      ret.setActionFlag(FieldActionCategory.STORE, true);
      ret.setActionFlag(FieldActionCategory.VALIDATE, true);
      return ret;
   }

   /**
    * Problem type for reporting errors that occurred while creating a preview.
    * Requires a ProblemSource, but the details are not important in this
    * instance, so it is provided by the <code>DefaultProblemSource</code> class.
    *
    */
   private static class PreviewProblem extends AbstractProblem {

      public PreviewProblem(String source, String error) {
         // The source label is wrapped in a DefaultProblemSource because AbstractProblem takes a
         // ProblemSource rather than a plain string.
         super(new DefaultProblemSource(source), error, 2);
      }

      @Override
      public String getTypeDescription() {
         return GHMessages.ShowPreviewDialogAction_errorOccurredDuringPreview;
      }

   }

   /**
    * Holds just a label; toString returns it, and that is all this source provides.
    */
   private static class DefaultProblemSource implements ProblemSource {

      private final String source;

      public DefaultProblemSource(String source) {
         this.source = source;
      }

      @Override
      public String toString() {
         return this.source;
      }

   }
}
