/*
 * Turns a saved timestamp token configuration into a TimeStampTokenAction and reports which tags
 * that configuration uses. getAction rebuilds a TimestampTokenModel from the config and copies its
 * fields onto the action, resolving tags in the actor and the time-to-live on the way. getTags
 * scans those same two values straight from the config keys.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.wsSecurity.action.SecurityAction;
import com.talnoro.wsSecurity.action.TimeStampTokenAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TimestampToken implements WSSecurityAction {

    /**
     * Config key for the time-to-live value; TimestampTokenModel saves and restores under it too,
     * so renaming it changes the stored key.
     */
    public static final String TIMETOLIVE = "timeToLive";
    
    public SecurityAction getAction(TagReplacingProcessingContext ctx, String name, String type, Config config, ArrayList<SecurityAction> prevActions) {
        TimeStampTokenAction action = new TimeStampTokenAction();
        TimestampTokenModel model = new TimestampTokenModel();
        model.restoreState(config);
        
        action.setName(model.getName());
        action.setActor(WSSTagUtils.safeReplace(ctx, model.getActor().getActor()));
        action.setMustUnderstand(model.getActor().isMustUnderstand());
        action.setMillis(model.isMilliPrecision());
        action.setTtl(TagUtils.processIntTagValue(ctx, model.getTimeToLive(), 0));
        return action;
    }

    /** {@inheritDoc} */
    public Set<String> getTags(final Config config) {
        Set<String> tags = new HashSet<String>();
        TagUtils.extractTagNames(config.getString("actor"), tags);
        TagUtils.extractTagNames(config.getString(TIMETOLIVE), tags);
        return tags;
    }
}
