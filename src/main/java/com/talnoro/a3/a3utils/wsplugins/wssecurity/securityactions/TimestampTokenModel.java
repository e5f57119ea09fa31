/*
 * Holds the editable state of a timestamp token (its name, time-to-live text, millisecond flag and
 * actor settings) and writes it to or reads it from a Config. Both directions run the parent
 * first, then this class's own keys, then the nested actor model, all against the same config.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;
import com.talnoro.preferences.PreferenceManager;

public class TimestampTokenModel extends NamedTokenModelImpl {
    private String timeToLive;
    private boolean milliPrecision;
    private ActorModel actor = new ActorModel();

    public TimestampTokenModel() {
        this("Timestamp Token");
    }

    public TimestampTokenModel(String name) {
        super(name);
    }

    public void saveState(Config config) {
        super.saveState(config);

        config.set(TimestampToken.TIMETOLIVE, getTimeToLive());
        config.set("millis", isMilliPrecision());
        actor.saveState(config);
    }

    public void restoreState(Config config) {
        super.restoreState(config);

        setTimeToLive(config.getString(TimestampToken.TIMETOLIVE));
        // When the config has no "millis" entry, the flag falls back to the ws.security.milli
        // preference; Boolean.parseBoolean gives false for null or for any value other than
        // "true", ignoring case.
        setMilliPrecision(config.getBoolean("millis", Boolean.parseBoolean(PreferenceManager.getInstance().getValue("ws.security.milli"))));
        actor.restoreState(config);
    }

    public String getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(String timeToLive) {
        this.timeToLive = timeToLive;
    }

    public boolean isMilliPrecision() {
        return milliPrecision;
    }

    public void setMilliPrecision(boolean milliPrecision) {
        this.milliPrecision = milliPrecision;
    }

    public ActorModel getActor() {
        return actor;
    }

    public void setActor(ActorModel actor) {
        this.actor = actor;
    }

}
