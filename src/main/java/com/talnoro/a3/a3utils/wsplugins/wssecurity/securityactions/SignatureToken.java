/*
 * Turns a saved signature configuration into a SignBodyAction. getAction rebuilds a
 * SignatureTokenModel from the Config and copies the actor and mustUnderstand settings. It then
 * branches on the key source type. Username and SAML sources must name an earlier action in
 * prevActions, and that action's list index becomes the key reference. Keystore and symmetric
 * sources copy their key data straight from the model. The algorithm index and the message-part
 * selections are copied last for every source, and getTags reports only the tags used in the actor
 * field.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.SignatureKeySourceType;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.wsSecurity.action.SAMLAssertionTokenAction;
import com.talnoro.wsSecurity.action.SecurityAction;
import com.talnoro.wsSecurity.action.SignBodyAction;
import com.talnoro.wsSecurity.action.UserNameTokenAction;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SignatureToken implements WSSecurityAction, WSSecurityActionConstants{

	@Override
	public SecurityAction getAction(TagReplacingProcessingContext processingContext, String name, String type, Config config, ArrayList<SecurityAction> prevActions){
		final SignBodyAction signBodyAction = new SignBodyAction();

		final SignatureTokenModel signatureTokenModel = new SignatureTokenModel(name);
		signatureTokenModel.restoreState(config);

		signBodyAction.setName(signatureTokenModel.getName());

		// The actor may contain tags, so it is resolved against the processing context here; the
		// mustUnderstand flag is copied as stored.
		signBodyAction.setActor(WSSTagUtils.safeReplace(processingContext, signatureTokenModel.getActor().getActor()));

		signBodyAction.setMustUnderstand(signatureTokenModel.getActor().isMustUnderstand());

		SignatureKeySourceType signingType = signatureTokenModel.getSignatureKeySource().getType();
		if (signingType == SignatureKeySourceType.USERNAME){
			// -1 means "not found". It survives the loop only when no earlier action carries the
			// named token, and that raises the error below.
			int ref = -1;

			String userTokenName = signatureTokenModel.getSignatureKeySource().getUsername();
			// A blank or whitespace-only username reference fails at once rather than matching an
			// unnamed action.
			if (userTokenName == null || userTokenName.trim().length() == 0){
				throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_signActionException1, name));
			}

			// Only the first action with a matching name counts. Example: prevActions named ["ts",
			// "u1"] with username "u1" gives ref = 1; an empty list always ends in the not-found
			// error.
			for (int i=0; i<prevActions.size(); i++){

				if(userTokenName.equals(prevActions.get(i).getName())){
					try{
						UserNameTokenAction ut = (UserNameTokenAction)prevActions.get(i);
						// The referenced username token must have both its created and nonce
						// options set, or the signing action is rejected.
						if (!ut.isCreated() || !ut.isNonced()){
							throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_userTokenActionException, userTokenName, name));
						}
					} catch (ClassCastException e){
						throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_signActionException2, name, userTokenName));
					}
					ref = i;
					break;
				}
			}

			if (ref == -1){
				throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_signActionException3, name, userTokenName));
			}

			signBodyAction.setKeyIdentifierReferenceIndex(ref);

			signBodyAction.setKeyIdentifierType(signatureTokenModel.getKeySelection().getType());

			// Each key source branch stores its own fixed signing key type code on the action.
			signBodyAction.setSigningKeyType(7);

		} else if (signingType == SignatureKeySourceType.KEYSTORE){

			signBodyAction.setPassword(signatureTokenModel.getKeySelection().getPassword());
			signBodyAction.setKeyStoreName(signatureTokenModel.getKeySelection().getKeyStore());
			signBodyAction.setCertificateAlias(signatureTokenModel.getKeySelection().getAlias());

			signBodyAction.setKeyIdentifierType(signatureTokenModel.getKeySelection().getType());

			signBodyAction.setSigningKeyType(234567890);
		}
		else if(signingType == SignatureKeySourceType.SYMMETRIC_KEY) {
			signBodyAction.setSymmetricKey(signatureTokenModel.getSignatureKeySource().getSymmetricKey());

			signBodyAction.setKeyIdentifierType(signatureTokenModel.getKeySelection().getType());

			signBodyAction.setSigningKeyType(345678901);
		}
		else if(signingType == SignatureKeySourceType.SAML) {
			int ref = -1;

			String samlTokenName = signatureTokenModel.getSignatureKeySource().getSAML();
			if (samlTokenName == null || samlTokenName.trim().length() == 0){
				throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_signActionException4, name));
			}

			for (int i=0; i<prevActions.size(); i++){

				if(samlTokenName.equals(prevActions.get(i).getName())){
					try{
						// The cast only checks that the named action is a SAML assertion token;
						// the keystore details below still come from this model's key selection.
						SAMLAssertionTokenAction action = (SAMLAssertionTokenAction)prevActions.get(i);
					} catch (ClassCastException e){
						throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_signActionException5, name, samlTokenName));
					}
					signBodyAction.setPassword(signatureTokenModel.getKeySelection().getPassword());
					signBodyAction.setKeyStoreName(signatureTokenModel.getKeySelection().getKeyStore());
					signBodyAction.setCertificateAlias(signatureTokenModel.getKeySelection().getAlias());
					ref = i;
					break;
				}
			}

			if (ref == -1){
				throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_signActionException6, name, samlTokenName));
			}

			signBodyAction.setKeyIdentifierReferenceIndex(ref);

			signBodyAction.setKeyIdentifierType(signatureTokenModel.getKeySelection().getType());

			signBodyAction.setSigningKeyType(123456789);
		}
		else{
			// Any other key source type ends here, including a null type, since every ==
			// comparison above is false for it.
			throw new UnsupportedOperationException(GHMessages.SignatureToken_signTypeUnSupport);
		}

		// The algorithm index depends on the key source type, so it is looked up only after the
		// source branch has succeeded.
		signBodyAction.setAlgorithmIndex(signatureTokenModel.getSignatureAlgorithmIndex(signatureTokenModel.getSignatureKeySource().getType()));

		signBodyAction.setUseCertChains(signatureTokenModel.isUseCertChains());

		// Each selection list below is paired with its own enabled flag, and both are copied as
		// stored.
		signBodyAction.setSignBody(signatureTokenModel.getMessageParts().isDoBody());
		signBodyAction.setTokensToSign(signatureTokenModel.getMessageParts().getTokensAsPairs());
		signBodyAction.setAddressesToSign(signatureTokenModel.getMessageParts().getAddressingItems());
		signBodyAction.setSOAPHeadersToSign(signatureTokenModel.getMessageParts().getHeaderItems());
		signBodyAction.setBodyFieldsToSign(signatureTokenModel.getMessageParts().getBodyFields());

		signBodyAction.setAddressingEnabled(signatureTokenModel.getMessageParts().isDoAddressing());
		signBodyAction.setBodyFiledsEnabled(signatureTokenModel.getMessageParts().isDoBodyFields());
		signBodyAction.setTokensEnabled(signatureTokenModel.getMessageParts().isDoTokens());
		signBodyAction.setHeadersEnabled(signatureTokenModel.getMessageParts().isDoHeaders());

		return signBodyAction;
	}

	@Override
	public Set<String> getTags(Config config) {
		Set<String> tags = new HashSet<String>();

		// Only the actor field is scanned for tag names.
		TagUtils.extractTagNames(config.getString("actor"),tags);

		return tags;
	}

}
