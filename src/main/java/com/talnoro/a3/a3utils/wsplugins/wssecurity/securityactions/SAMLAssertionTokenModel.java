/*
 * Holds the settings of a SAML assertion token: the name and type kept by NamedTokenModelImpl, an
 * ActorModel and an Assertion. All three are saved to and restored from one shared Config node, in
 * that order.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;
import com.talnoro.wsSecurity.action.SecurityAction;
import com.talnoro.wsSecurity.action.saml.Assertion;

public class SAMLAssertionTokenModel extends NamedTokenModelImpl {

	public SAMLAssertionTokenModel() {
		super(SecurityAction.Type.SAMLToken);
	}
	
	public SAMLAssertionTokenModel(String name) {
		super(name);
	}
	
	/**
	 * Both fields start non-null, so the getters and restoreState work before any setter is
	 * called.
	 */
	private ActorModel actor = new ActorModel();
	private Assertion assertion = new Assertion();

	@Override
	public void saveState(Config configNode) {
		super.saveState(configNode);
		actor.saveState(configNode);
		assertion.saveState(configNode);
	}

	@Override
	public void restoreState(Config configNode) {
		super.restoreState(configNode);
		actor.restoreState(configNode);
		assertion.restoreState(configNode);
	}

	public ActorModel getActor() {
		return actor;
	}

	public void setActor(ActorModel actor) {
		this.actor = actor;
	}

	public Assertion getAssertion() {
		return assertion;
	}

	public void setAssertion(Assertion assertion) {
		this.assertion = assertion;
	}

}
