/*
 * Validates a message against a stored message resource named by the action's expression.
 * getTagReplacedValue takes the tag-resolved text from the parent action and adds the .ghm
 * extension if it is missing. It then asks the processing context for the message at that path,
 * and falls back to the raw path text when nothing is found. cloneAction copies the action through
 * a saved configuration.
 */
package com.talnoro.fieldactions.validate.messageFile;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;

public final class MessageValidateFileAction extends MessageValidateTagAction {

	public static final String NAME = GHMessages.ValidateAction_validateMsgFromFile;
	
	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getActionType() {
		return ValidateAction.MESSAGE_FILE_TYPE;
	}
	
	@Override
	public int getOuterType() {
		return FieldAction.VALIDATE;
	}
	
	@Override
	public Object getTagReplacedValue(TagDataStore tds, String out, FieldActionProcessingContext context, ActionResultCollection errors, FieldActionObject actionNode)
	throws TagNotFoundException{
		String text = String.valueOf(super.getTagReplacedValue(tds, out, context, errors, actionNode));
		String path = text;
		// For example "orders/new" becomes "orders/new.ghm", while "orders/new.ghm" is left as is.
		if (!path.endsWith(".ghm")){
			path = path + ".ghm";
		}
		MessageFieldNode inputNode = context.getMessageFromPath(path, false);
				
		if (inputNode != null){
			return inputNode;
		}
					
		//If no resource can be found lets use the text supplied. 
		return text;
	}

	@Override
	public FieldAction cloneAction() {
		MessageValidateFileAction fa = new MessageValidateFileAction();
		SimpleXMLConfig config = new SimpleXMLConfig();
		// The save and restore round trip gives the copy the saved state, including its own list
		// of process rules.
		saveState(config);
		fa.restoreState(config);
		return fa;
	}
}
