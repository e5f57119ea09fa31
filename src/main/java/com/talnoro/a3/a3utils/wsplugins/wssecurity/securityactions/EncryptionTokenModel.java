/*
 * Holds every setting of an encrypt-body action: a name kept by NamedTokenModelImpl plus
 * sub-models for actor, message parts, key selection and algorithm. saveState and restoreState
 * call the superclass first and then each sub-model in the same order, all against one shared
 * Config. The sub-models therefore share one flat key space. The setters swap the actor, parts and
 * key models wholesale, while the algorithm model is final and only its value changes.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.security.KeySelectionModel;
import com.talnoro.config.Config;
import com.talnoro.wsSecurity.action.SecurityAction;

public class EncryptionTokenModel extends NamedTokenModelImpl implements MessagePartsUserModel {

    /*
     * Data model components
     */

    /** The actor model for the token */
    private ActorModel actor;

    /** The message parts for encryption model */
    private MessagePartsModel messageParts;

    /** The key selection model for the certificates */
    private KeySelectionModel keySelection;

    /** The algorithm model for encryption */
    private final AlgorithmModel algorithm;

    /**
     * Default constructor
     */
    public EncryptionTokenModel() {
        super( SecurityAction.Type.EncryptBody );
        this.actor = new ActorModel();
        this.messageParts = new MessagePartsModel();
        this.keySelection = new KeySelectionModel();
        this.algorithm    = new AlgorithmModel();
    }

    /**
     * The String form gives the superclass a display name instead of the EncryptBody type; both
     * constructors build the same fresh sub-models.
     */
    public EncryptionTokenModel(String displayName) {
        super(displayName);
        this.actor = new ActorModel();
        this.messageParts = new MessagePartsModel();
        this.keySelection = new KeySelectionModel();

        this.algorithm    = new AlgorithmModel();
    }

    @Override
	public void saveState(Config config) {
        // Every sub-model writes into this same config object, so their keys must not clash or one
        // would overwrite another.
        super.saveState( config );

        actor.saveState( config );
        messageParts.saveState( config );
        keySelection.saveState( config );
        algorithm.saveState( config );
    }

    @Override
	public void restoreState(Config config) {
        super.restoreState( config );
        actor.restoreState( config );
        messageParts.restoreState( config );
        keySelection.restoreState( config );
        algorithm.restoreState( config );
    }

    /**
     * @return the algorithm
     */
	public String getAlgorithm() {
		// The algorithm is exposed two ways: this name string is what the editor shows, and
		// getAlgorithmIndex is what EncryptionToken passes to the runtime action.
		return algorithm.getAlgorithm();
	}

	public int getAlgorithmIndex(){
	    return algorithm.getEncryptionAlgorithmIndex();
	}

	/**
     * @param alg  the algorithm
     */
    public void setAlgorithm(String alg){
        algorithm.setAlgorithm( alg );
    }

	/**
     * @return  the message parts
     */
    @Override
	public MessagePartsModel getMessageParts() {
        return messageParts;
    }

    /**
     * @return The key selection mode
     */
    public KeySelectionModel getKeySelection() {
        return keySelection;
    }

    /**
     * @param messageParts The message parts to set
     */
    @Override
	public void setMessageParts(MessagePartsModel messageParts) {
        // Keeps the passed object itself, so later changes the caller makes to that model also
        // reach this one.
        this.messageParts = messageParts;
    }

    /**
     * @param key the key selection mode
     */
    public void setKeySelection(KeySelectionModel key) {
        this.keySelection = key;
    }

    /**
     * @return The actor
     */
    ActorModel getActor() {
        return actor;
    }

    /**
     * @param actor The actor to set
     */
    public void setActor(ActorModel actor) {
        this.actor = actor;
    }
}
