/*
 * Contract that each registered action kind implements: build a runtime SecurityAction from its
 * saved Config, given the actions built before it, and report the tag names that Config uses.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.wsSecurity.action.SecurityAction;

import java.util.ArrayList;
import java.util.Set;

public interface WSSecurityAction
{

    public SecurityAction getAction( TagReplacingProcessingContext processingContext, String name, String type, Config config, ArrayList<SecurityAction> prevActions );

    public Set<String> getTags(Config config);



}
