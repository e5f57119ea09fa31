/*
 * Holds the settings of a validate-signature action: a name handled by NamedTokenModelImpl, plus
 * an actor, a key selection and a signature key source. saveState and restoreState call the parent
 * first, then the actor, key selection and key source, all against the same Config object. Both
 * constructors create fresh default sub-models, so the getters return non-null objects until a
 * setter replaces them.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.security.KeySelectionModel;
import com.talnoro.config.Config;
import com.talnoro.wsSecurity.action.SecurityAction;

public class ValidateSignatureTokenModel extends NamedTokenModelImpl
{
    private ActorModel actor;

    private KeySelectionModel keySelection;

    private SignatureKeySourceModel signatureKeySource;

    public ValidateSignatureTokenModel()
    {
        // ValidateSignatureToken uses this constructor. The editor's restoreState uses the
        // display-name constructor below.
        super(SecurityAction.Type.ValidateSignatures);
        this.actor = new ActorModel();
        this.keySelection = new KeySelectionModel();
        this.signatureKeySource = new SignatureKeySourceModel();
    }

    public ValidateSignatureTokenModel( String displayName )
    {
        super(displayName);
        this.actor = new ActorModel();
        this.keySelection = new KeySelectionModel();
        this.signatureKeySource = new SignatureKeySourceModel();
    }

    @Override
    public void saveState( Config config )
    {
        // The order of the four calls is the same here and in restoreState.
        super.saveState(config);
        this.actor.saveState(config);
        keySelection.saveState(config);
        signatureKeySource.saveState(config);
    }

    @Override
    public void restoreState( Config config )
    {
        super.restoreState(config);
        this.actor.restoreState(config);
        keySelection.restoreState(config);
        signatureKeySource.restoreState(config);
    }

    public ActorModel getActor()
    {
        return actor;
    }

    /**
     * The setters replace the sub-model object itself; the editor's getModel uses them to assemble
     * a model from its panels.
     */
    public void setActor( ActorModel actor )
    {
        this.actor = actor;
    }

    public KeySelectionModel getKeySelection()
    {
        return keySelection;
    }

    public void setKeySelection( KeySelectionModel keySelectionModel )
    {
        this.keySelection = keySelectionModel;
    }

    public SignatureKeySourceModel getSignatureKeySource()
    {
        return signatureKeySource;
    }

    public void setSignatureKeySource( SignatureKeySourceModel signatureKeySourceModel )
    {
        this.signatureKeySource = signatureKeySourceModel;
    }

}
