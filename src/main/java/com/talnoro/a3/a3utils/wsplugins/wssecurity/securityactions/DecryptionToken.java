/*
 * Builds a DecryptAction from saved configuration. It restores a DecryptionTokenModel from the
 * Config and copies the name, actor, mustUnderstand flag, key store, certificate alias, key
 * identifier type and password into the action. Only the actor text goes through tag replacement,
 * and getTags reports tag names found in the actor alone.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.wsSecurity.action.DecryptAction;
import com.talnoro.wsSecurity.action.SecurityAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DecryptionToken implements WSSecurityAction {

    public SecurityAction getAction(TagReplacingProcessingContext processingContext, String name, String type, Config config, ArrayList<SecurityAction> prevActions) {
        
        DecryptAction action = new DecryptAction();
        DecryptionTokenModel model = new DecryptionTokenModel();
        
        model.restoreState(config);
        
        // The password is copied from the key selection as stored, with no tag replacement.
        action.setPassword(model.getKeySelection().getPassword());
        action.setName(model.getName());
        // Tags in the actor text are resolved against processingContext when the action is built.
        action.setActor(WSSTagUtils.safeReplace(processingContext, model.getActor().getActor()));
        action.setMustUnderstand(model.getActor().isMustUnderstand());
        action.setKeyStoreName(model.getKeySelection().getKeyStore());
        action.setCertificateAlias(model.getKeySelection().getAlias());
        action.setKeyIdentifierType(model.getKeySelection().getType());
        
        return action;
    }
    
    @Override
    public Set<String> getTags(Config config) {
        Set<String> tags = new HashSet<String>();
        DecryptionTokenModel model = new DecryptionTokenModel();
        model.restoreState(config);
        TagUtils.extractTagNames(model.getActor().getActor(), tags);
        return tags;
    }

}
