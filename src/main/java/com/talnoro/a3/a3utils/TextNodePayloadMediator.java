/*
 * Finds or creates the single text payload child of a root node. getPayload looks up the child
 * whose assoc def ID, or else whose meta type, is "#String". If there is none, initPayload picks a
 * string assoc def from the default root's definition, creates a child, applies the assoc def and
 * names the child "text".
 */
package com.talnoro.a3.a3utils;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import java.util.Collection;
import java.util.Collections;

public class TextNodePayloadMediator extends MessagePayloadMediator {

  private static final String PAYLOAD_NODE_NAME = "text";

  @Override
  public MessageFieldNode initPayload(MessageFieldNode rootNode, Schema sampleSchema, Root defaultRoot, MessageFieldNodeSettings settings) {
    MessageFieldNode textNode = getPayload(rootNode);
    if (textNode != null) {
      return textNode;
    }
    
    Definition rootDefinition = defaultRoot.getReferencedDefinition();
    AssocDef stringChildAD = findTextAssocDef(rootDefinition);
    if (stringChildAD == null) {
      return null;
    }
    
    // The child is added to the root before the assoc def is applied, and is renamed afterwards so
    // the name is "text".
    textNode = rootNode.createNewNode();
    rootNode.addChild(textNode);
    MessageFieldNodeFactory.applyAssocDefToNode(StaticSchemaProvider.getSchemaProvider(), textNode, sampleSchema, stringChildAD, settings);
    textNode.setName(PAYLOAD_NODE_NAME);

    return textNode;
  }

  @Override
  public MessageFieldNode getPayload(MessageFieldNode rootNode) {
    MessageFieldNode textNode = MessageFieldNodes.getChildByAssocDefId(rootNode, "#String");
    if (textNode == null) {
      // initPayload also accepts an assoc def whose meta type, not ID, is "#String".
      for (MessageFieldNode child : rootNode.getChildren()) {
        if ("#String".equals(child.getMetaType())) {
          return child;
        }
      }
    }
    return textNode;
  }

  private AssocDef findTextAssocDef(Definition rootDefinition) {
    for (AssocDef assocDef : rootDefinition.getChildrenRO()) {
      Collection<AssocDef> candidates;
      // A root child with no children of its own is tested directly; otherwise only its direct
      // children are tested, one level down.
      if (assocDef.getChildrenRO().size() == 0) {
        candidates = Collections.singleton(assocDef);
      } else {
        candidates = assocDef.getChildrenRO();
      }
      for (AssocDef candidate : candidates) {
        // A fixed-name candidate must be named "text"; an unfixed name is accepted. Either the ID
        // or the meta type being "#String" qualifies, and the first match in definition order
        // wins.
        boolean nameCanBeText = candidate.isNameFixed() ? PAYLOAD_NODE_NAME.equals(candidate.getName()) : true;
        boolean hasStringId = "#String".equals(candidate.getID());
        boolean hasStringMetaInfo = "#String".equals(candidate.getMetaType());
        if (nameCanBeText && (hasStringId || hasStringMetaInfo)) {
          return candidate;
        }
      }
    }
    return null;
  }
}
