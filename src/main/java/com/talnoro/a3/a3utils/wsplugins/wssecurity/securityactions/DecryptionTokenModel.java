/*
 * A named decryption model that combines an ActorModel and a KeySelectionModel. saveState and
 * restoreState pass one Config through the base class, then the actor, then the key selection, so
 * all three write their keys into the same Config.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.security.KeySelectionModel;
import com.talnoro.config.Config;
import com.talnoro.wsSecurity.action.SecurityAction;

public class DecryptionTokenModel extends NamedTokenModelImpl {

    public DecryptionTokenModel() {
        super(SecurityAction.Type.Decrypt);
    }

    public DecryptionTokenModel(String label) {
        super(label);
    }
    
    /**
     * Defaults mean the getters never return null unless a setter is given null.
     */
    private ActorModel actor = new ActorModel();
    private KeySelectionModel keySelection = new KeySelectionModel();
    
    @Override
    public void saveState(Config config) {
        super.saveState(config);
        actor.saveState(config);
        keySelection.saveState(config);
    }
    
    @Override
    public void restoreState(Config config) {
        super.restoreState(config);
        actor.restoreState(config);
        keySelection.restoreState(config);
    }

    public ActorModel getActor() {
        return actor;
    }

    public void setActor(ActorModel actor) {
        this.actor = actor;
    }

    public KeySelectionModel getKeySelection() {
        return keySelection;
    }

    public void setKeySelection(KeySelectionModel keySelection) {
        this.keySelection = keySelection;
    }
}
