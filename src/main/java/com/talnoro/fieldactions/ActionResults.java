/*
 * Static helpers for filtering and displaying results. One builds a Guava predicate that matches
 * results by level; the others format a result as one console line, prefixed with the location of
 * its source node.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.google.common.base.Predicate;

public class ActionResults {
  
  public static Predicate<ActionResult> createStatusPredicate(final ResultLevel status) {
    return new Predicate<ActionResult>() {
      @Override
      public boolean apply(ActionResult input) {
        if (input.getStatus() == status) {
          return true;
        } else {
          return false;
        }
      }
    };
  }
  
  public static String getConsoleMessage(final ActionResult result) {
    // The source is cast to MessageFieldNode, so a source of another FieldActionObject type throws
    // ClassCastException, while a null source just gives an empty prefix.
    String message = getMessagePrefixForNode((MessageFieldNode) result.getSourceObject()) + result.getMessage();
    
    FieldAction action = result.getFieldAction();
    // Action details are appended only when an action is set; the description part is skipped for
    // a null or empty name, and the text ends with a quote and a closing parenthesis.
    if(action != null) {
      String type = action.getActionName();
      message += GHMessages.ActionResults_action + type;
      String description = action.getName();
      if(description != null && description.length() > 0) {
        message += GHMessages.ActionResults_description + description;
      }
      message += "\")";
    }
    return message;
  }

  public static String getMessagePrefixForNode(MessageFieldNode node) {
    if (node != null) {
      if (node.getParent() != null) {
        // (char)34 is the double quote. A node with a parent is shown by its display path and a
        // root by its name; a nameless root or a null node gives "".
        return (char)34 + MessageFieldNodePath.getDisplayPath(node) + (char)34 + " - ";
      } else if(node.getName() != null) {
        return GHMessages.ActionResults_at + " " + (char)34 + node.getName() + (char)34 + " - ";
      }
    }
    return "";
  }
}
