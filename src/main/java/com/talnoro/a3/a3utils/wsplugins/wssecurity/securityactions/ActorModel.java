package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;

/**
 * The actor (role) of the Security header an action writes to, and whether that header must be
 * understood.
 */
public class ActorModel implements TokenModel {
    private String actor = ""; //$NON-NLS-1$
    private boolean mustUnderstand;

    @Override
    public void saveState(Config config) {
        config.set("actor", actor); //$NON-NLS-1$
        config.set("mustUnderstand", mustUnderstand); //$NON-NLS-1$
    }

    @Override
    public void restoreState(Config config) {
        setActor(config.getString("actor", "")); //$NON-NLS-1$ //$NON-NLS-2$
        setMustUnderstand(config.getBoolean("mustUnderstand", false)); //$NON-NLS-1$
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public boolean isMustUnderstand() {
        return mustUnderstand;
    }

    public void setMustUnderstand(boolean mustUnderstand) {
        this.mustUnderstand = mustUnderstand;
    }
}
