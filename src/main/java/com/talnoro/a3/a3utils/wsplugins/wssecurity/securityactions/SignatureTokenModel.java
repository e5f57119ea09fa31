/*
 * Holds every setting of one signature step and persists them to and from a Config. saveState and
 * restoreState delegate to the actor, key selection, message parts, algorithm and key source
 * sub-models, which all share one Config, and also handle a certChains flag. The UI editor and
 * SignatureToken both build an instance and read the sub-models through the getters.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.security.KeySelectionModel;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.SignatureKeySourceType;
import com.talnoro.config.Config;
import com.talnoro.wsSecurity.SecurityUtils;
import com.talnoro.wsSecurity.action.SecurityAction;

public class SignatureTokenModel extends NamedTokenModelImpl implements MessagePartsUserModel{

	private ActorModel actor = new ActorModel();

	private KeySelectionModel keySelection = new KeySelectionModel();
	private MessagePartsModel messageParts = new MessagePartsModel();
	/**
	 * Final, unlike the other sub-models: callers change the algorithm through setAlgorithm
	 * instead of replacing the sub-model.
	 */
	private final AlgorithmModel algorithmModel = new AlgorithmModel();
	private boolean useCertChains;
	private SignatureKeySourceModel signatureKeySource = new SignatureKeySourceModel();

	/**
	 * Package-private and named directly, while the public constructor passes the SignPart action
	 * type to the super constructor.
	 */
	SignatureTokenModel(String name) {
		super(name);
	}

	public SignatureTokenModel() {
		super(SecurityAction.Type.SignPart);
	}

	@Override
	public void saveState(Config config){
		super.saveState(config);
		  actor.saveState(config);
		  keySelection.saveState(config);
		  messageParts.saveState(config);
          algorithmModel.saveState(config);
		  signatureKeySource.saveState(config);
		  config.set("certChains", isUseCertChains());



	}


	@Override
	public  void restoreState(Config config)	  {

		super.restoreState(config);

		actor.restoreState(config);

		keySelection.restoreState(config);

		messageParts.restoreState(config);

		// The key source must be restored before the algorithm because its type picks the
		// algorithm usage. A symmetric-key source uses SymmetricSignature, and every other type
		// uses AsymmetricSignature.
		signatureKeySource.restoreState(config);

		SecurityUtils.Usage asymm = SignatureKeySourceType.SYMMETRIC_KEY.equals(signatureKeySource.getType()) ?
				SecurityUtils.Usage.SymmetricSignature : SecurityUtils.Usage.AsymmetricSignature;
		algorithmModel.restoreState(asymm, config);

		// A Config without a certChains entry defaults to not using certificate chains.
		this.setUseCertChains(config.getBoolean("certChains", false));

	}

    /**
     * Writes through to the current actor sub-model, so a later setActor discards this value.
     */
    public void setMustUnderstand( boolean mustUnderstand )
	{
        actor.setMustUnderstand( mustUnderstand );
	}

	public KeySelectionModel getKeySelection() {
		return keySelection;
	}

	public void setKeySelection(KeySelectionModel keySelectionModel) {
		this.keySelection = keySelectionModel;
	}

	public MessagePartsModel getMessageParts() {
		return messageParts;
	}

	public void setMessageParts(MessagePartsModel messagePartsModel) {
		this.messageParts = messagePartsModel;
	}

	public String getAlgorithm() {
		return algorithmModel.getAlgorithm();
	}

	public int getEncryptionAlgorithmIndex(){
		return algorithmModel.getEncryptionAlgorithmIndex();
	}

	public int getSignatureAlgorithmIndex(SignatureKeySourceType signatureKeySourceType){
		return algorithmModel.getSignatureAlgorithmIndex(signatureKeySourceType);
	}

	public void setAlgorithm(String algorithm) {
		algorithmModel.setAlgorithm(algorithm);
	}

	public boolean isUseCertChains() {
		return this.useCertChains;
	}

	public void setUseCertChains(boolean b) {
		this.useCertChains = b;
	}

	public ActorModel getActor() {
		return actor;
	}

	public void setActor(ActorModel actorTokenModel) {
		this.actor = actorTokenModel;
	}

	public SignatureKeySourceModel getSignatureKeySource() {
		return signatureKeySource;
	}

	public void setSignatureKeySource(SignatureKeySourceModel signatureKeySource) {
		this.signatureKeySource = signatureKeySource;
	}

	/**
	 * Reports the usage chosen during the last restoreState; the editor fills its algorithm list
	 * with it before selecting the algorithm.
	 */
	public SecurityUtils.Usage getAlgorithmUsage() {
		return algorithmModel.getUsage();
	}
}
