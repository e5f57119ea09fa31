/*
 * Validates fields against a message read from a message file rather than from a tag value. The
 * inherited tag replacement resolves the expression to a resource path and appends ".ghm" when it
 * is missing. The path is then looked up through the processing context, and the resulting message
 * node becomes the expected message. The exception rules, validation run and persistence all come
 * from MessageValidateTagAction.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.messageFile;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;

/**
 * A field action which validates all the fields under the source nodes, using a
 * message loaded from a message file as the validation rules.
 */
public final class MessageValidateFileAction extends MessageValidateTagAction {

    public static final String NAME = GHMessages.ValidateAction_validateMsgFromFile; 

    ////////////////////////////////////////////////////////////////////////////
    // Behaviour
    ////////////////////////////////////////////////////////////////////////////
    
    @Override
    public String getActionName() {
        return NAME;
    }

    @Override
    public int getActionType() {
        // The value 103 keeps this action's type apart from the tag-based parent, which uses 102.
        return 103;
    }

    @Override
    public int getOuterType() {
        return 1;
    }
    
    @Override
    public Object getTagReplacedValue(TagDataStore tds, String expression,
            FieldActionProcessingContext context, ActionResultCollection results,
            FieldActionObject sourceObject) throws TagNotFoundException {
        
        // The parent resolves any tags in the expression first; String.valueOf turns a null result
        // into the text "null".
        final String fileOrTag = String.valueOf(super.getTagReplacedValue(tds, expression, context, results, sourceObject));
        
        String value = fileOrTag;
        
        // For example, "orders/new" becomes "orders/new.ghm", while "orders/new.ghm" is left
        // unchanged.
        if (!value.endsWith(".ghm")) {
            value = value + ".ghm";
        }
        
        MessageFieldNode root = context.getMessageFromPath(value, false);
        
        if (root != null) {
            return root;
        }
        
        // When no message exists at the path, the supplied text is returned instead of a node.
        return fileOrTag;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Library calls
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public FieldAction cloneAction() {
        // A new instance of this subclass is built so the clone keeps the file lookup, and its
        // state is copied by a save and restore round trip through a fresh config.
        MessageValidateFileAction fa = new MessageValidateFileAction();
        SimpleXMLConfig config = new SimpleXMLConfig();
        saveState(config);
        fa.restoreState(config);
        return fa;
    }
}
