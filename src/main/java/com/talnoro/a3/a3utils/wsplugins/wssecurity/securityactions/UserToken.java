/*
 * Turns a saved username token configuration into a UserNameTokenAction and lists the tags it
 * uses. Both methods first rebuild a UserTokenModel from the config. getAction copies every field
 * onto the action, passing the actor, username and password through tag replacement. getTags
 * collects tag names from those same three values.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.wsSecurity.action.SecurityAction;
import com.talnoro.wsSecurity.action.UserNameTokenAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class UserToken implements WSSecurityAction {
    /**
     * Config keys shared with UserTokenModel, which saves and restores its fields under them.
     */
    public static final String USERNAME = "username";
    public static final String DIGESTED = "digested";
    public static final String NONCED = "nonced";
    public static final String CREATED = "created";

    /**
     * The name, type and previous-action arguments are not read; everything comes from the config.
     */
    public SecurityAction getAction(TagReplacingProcessingContext ctx, String name, String type, Config config, ArrayList<SecurityAction> prevActions) {
        UserNameTokenAction action = new UserNameTokenAction();
        
        UserTokenModel model = new UserTokenModel();
        model.restoreState(config);
        
        action.setName(model.getName());
        action.setActor(WSSTagUtils.safeReplace(ctx, model.getActor().getActor()));
        action.setMustUnderstand(model.getActor().isMustUnderstand());
        
        action.setUsername(WSSTagUtils.safeReplace(ctx, model.getUsername()));
        action.setPassword(WSSTagUtils.safeReplace(ctx, model.getPassword()));
        action.setDigested(model.isDigested());
        action.setNonced(model.isNonced());
        action.setCreated(model.isCreated());
        action.setMillis(model.isMillis());

        
        return action;
    }

    /** {@inheritDoc} */
    public Set<String> getTags(Config config) {
        Set<String> tags = new HashSet<String>();
        UserTokenModel model = new UserTokenModel();
        model.restoreState(config);

        // These three values must match the ones resolved in getAction, so that a tag used there
        // is also reported here.
        TagUtils.extractTagNames(model.getActor().getActor(), tags);
        TagUtils.extractTagNames(model.getUsername(), tags);
        TagUtils.extractTagNames(model.getPassword(), tags);

        return tags;
    }
}
