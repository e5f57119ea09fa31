/*
 * Holds the state of a username token (name, username, password, the digest, nonce, created and
 * millisecond flags, and actor settings) and saves or restores it through a Config. Saving and
 * restoring run the parent first, then this class's keys, then the actor model, then the password
 * model, each working on the same config. The password lives in a PasswordTokenModel, so this
 * class reads and writes it through that object rather than through a field of its own.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.security.PasswordTokenModel;
import com.talnoro.config.Config;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.wsSecurity.action.SecurityAction;

public class UserTokenModel extends NamedTokenModelImpl {

    private ActorModel actor = new ActorModel();

    /**
     * Final, so setPassword changes this one object, and that same instance persists its own
     * state.
     */
    private final PasswordTokenModel password = new PasswordTokenModel();
    private String username;
    private boolean digested;
    private boolean nonced;
    private boolean created;
    private boolean millis;

    public UserTokenModel(String name) {
        super(name);
    }
    
    public UserTokenModel() {
        // Passes SecurityAction.Type.UserToken to the parent rather than a string name.
        super(SecurityAction.Type.UserToken);
    }

    public void saveState(Config config) {
        super.saveState(config);

        config.set(UserToken.USERNAME, getUsername());
        config.set(UserToken.DIGESTED, isDigested());
        config.set(UserToken.NONCED, isNonced());
        config.set(UserToken.CREATED, isCreated());
        config.set("millis", isMillis());
        actor.saveState(config);
        password.saveState(config);
    }
    
    public void restoreState(Config config) {
        super.restoreState(config);

        // Missing entries give an empty username and true for digested, nonced and created; millis
        // falls back to the ws.security.milli preference, which parses to false when unset.
        setUsername(config.getString(UserToken.USERNAME, ""));
        setDigested(config.getBoolean(UserToken.DIGESTED, true));
        setNonced(config.getBoolean(UserToken.NONCED, true));
        setCreated(config.getBoolean(UserToken.CREATED, true));
        setMillis(config.getBoolean("millis", Boolean.parseBoolean(PreferenceManager.getInstance().getValue("ws.security.milli"))));
        actor.restoreState(config);
        password.restoreState(config);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isDigested() {
        return digested;
    }

    public void setDigested(boolean digested) {
        this.digested = digested;
    }

    public boolean isNonced() {
        return nonced;
    }

    public void setNonced(boolean nonced) {
        this.nonced = nonced;
    }

    public boolean isCreated() {
        return created;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    public boolean isMillis() {
        return millis;
    }

    public void setMillis(boolean millis) {
        this.millis = millis;
    }

    public String getPassword() {
        return password.getPassword();
    }

    public void setPassword(String password) {
        this.password.setPassword(password);
    }

    public ActorModel getActor() {
        return actor;
    }

    public void setActor(ActorModel actor) {
        this.actor = actor;
    }

}
