/*
 * Builds a BinaryTokenAction from saved configuration. It restores a BinaryTokenModel from the
 * Config and copies the model's name, actor, mustUnderstand flag, key store and alias into the
 * action. Only the actor text goes through tag replacement, and getTags reports tag names found in
 * that actor text alone.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.wsSecurity.action.BinaryTokenAction;
import com.talnoro.wsSecurity.action.SecurityAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BinaryToken implements WSSecurityAction {

    public SecurityAction getAction(TagReplacingProcessingContext processingContext, String name, String type, Config config, ArrayList<SecurityAction> prevActions) {
        
        BinaryTokenAction action = new BinaryTokenAction();
        BinaryTokenModel model = new BinaryTokenModel();
        
        model.restoreState(config);
        
        action.setName(model.getName());
        // Tags in the actor text are resolved against processingContext when the action is built.
        action.setActor(WSSTagUtils.safeReplace(processingContext, model.getActor().getActor()));
        action.setMustUnderstand(model.getActor().isMustUnderstand());
        action.setKeyStoreName(model.getKeySelection().getKeyStore());
        action.setAlias(model.getKeySelection().getAlias());
        
        return action;
    }
    
    @Override
    public Set<String> getTags(Config config) {
        Set<String> tags = new HashSet<String>();
        BinaryTokenModel model = new BinaryTokenModel();
        model.restoreState(config);
        TagUtils.extractTagNames(model.getActor().getActor(), tags);
        return tags;
    }

}
