/*
 * Turns a saved body-encryption configuration into an EncryptBodyAction at run time, reading the
 * keys that the matching editor's saveState writes, and reports which tags the actor text uses.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.wsSecurity.SecurityUtils;
import com.talnoro.wsSecurity.action.EncryptBodyAction;
import com.talnoro.wsSecurity.action.SecurityAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BodyEncryptionToken implements WSSecurityAction {

	public SecurityAction getAction(TagReplacingProcessingContext processingContext, String id, String parentType, Config config, ArrayList<SecurityAction> previousActions) {
		EncryptBodyAction v_action = new EncryptBodyAction();
		
		v_action.setName(config.getString("name"));
		
		// Tags in the actor are replaced from the processing context; getTags lists the same actor
		// tags.
		v_action.setActor(WSSTagUtils.safeReplace(processingContext, config.getString("actor")));
		// A missing mustUnderstand key counts as true here, while the editor restores it
		// unchecked.
		v_action.setMustUnderstand(config.getBoolean("mustUnderstand", true));
		
		v_action.setKeyStoreName(config.getString("keyStore"));
		v_action.setCertificateAlias(config.getString("certificateAlias"));
		// Reads the type the editor saves under "keyIdentifierType"; when missing, the first
		// allowed value is used.
		v_action.setKeyIdentifierType(config.getInt(
				"keyIdentifierType", SecurityUtils.KEY_IDENTIFIER_TYPE_VALUES[0]));
		
		// As with the key identifier type, a missing algorithm falls back to the first allowed
		// encryption value.
		v_action.setAlgorithm(config.getInt("algorithm", SecurityUtils.ENCRYPTION_ALGORITHM_VALUES[0]));
		
		return v_action;
	}
	
	public Set<String> getTags(Config config) {
		Set<String> v_tags = new HashSet<String>();		
		TagUtils.extractTagNames(config.getString("actor"), v_tags);
		return v_tags;
	}
}
