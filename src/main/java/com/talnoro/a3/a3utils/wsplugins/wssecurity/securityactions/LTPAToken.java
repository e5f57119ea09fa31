/*
 * Builds a runtime LTPAAction from a config that stores only an identity resource id. The id is
 * looked up in the AuthenticationManager singleton to get its LTPA settings. Those settings name
 * an endpoint resource, and the endpoint, username, password and action name are copied onto the
 * action.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityResource;
import com.talnoro.ltpa.LTPAEndpointResource;
import com.talnoro.ltpa.LTPASettings;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.wsSecurity.action.LTPAAction;
import com.talnoro.wsSecurity.action.SecurityAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class LTPAToken implements WSSecurityAction {

	public static final String IDENTITY_RESOURCE_ID = "resourceId";

	@Override
	public SecurityAction getAction(TagReplacingProcessingContext processingContext, String name, String type,
			Config config, ArrayList<SecurityAction> prevActions) {

		// The same key LTPATokenUI's editor writes, so the two must stay in step.
		String resourceId = config.getString( IDENTITY_RESOURCE_ID );

		AuthenticationManager am = AuthenticationManager.getInstance();

		IdentityResource resource = am.getIdentity( resourceId );
		if (resource == null) return null;
		LTPASettings settings = resource.getLtpaSettings();
		LTPAEndpointResource endpoint = am.getLTPAEndpoint( settings.getResourceId() );

		// With no endpoint registered for the settings, the caller gets null instead of an action
		// and must allow for it.
		if (endpoint == null) return null;

		try {
			LTPAAction action = new LTPAAction();

			action.setEndpoint(endpoint);
			action.setUsername(settings.getUsername());
			action.setPassword(settings.getPassword());
			action.setName(name);

			return action;
		} catch (Exception e) {
			// Any checked exception from building the action is rethrown unchecked, because
			// getAction's signature declares none.
			throw new RuntimeException(e);
		}
	}

	@Override
	public Set<String> getTags(Config config) {
		// The config holds only an id and a name, with no text that tag replacement reads, so the
		// tag set is always empty.
		return Collections.emptySet();
	}
}
