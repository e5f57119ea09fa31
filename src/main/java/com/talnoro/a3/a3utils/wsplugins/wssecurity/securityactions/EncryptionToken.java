/*
 * Turns a saved encrypt-body config into a runtime EncryptBodyAction. getAction restores an
 * EncryptionTokenModel from the config, then copies its name, actor, key store, algorithms and
 * message-part choices onto the action. getTags reports which tag names the config uses, so tag
 * dependencies can be found without building the action.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.wsSecurity.action.EncryptBodyAction;
import com.talnoro.wsSecurity.action.SecurityAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class EncryptionToken implements WSSecurityAction {

    @Override
    public SecurityAction getAction(TagReplacingProcessingContext processingContext, String name, String type, Config config, ArrayList<SecurityAction> prevActions) {
        EncryptBodyAction action = new EncryptBodyAction();
        EncryptionTokenModel model = new EncryptionTokenModel();
        model.restoreState( config );

        action.setName( model.getName() );

        // Set the actor
        action.setActor( WSSTagUtils.safeReplace( processingContext, model.getActor().getActor() ) );
        action.setMustUnderstand( model.getActor().isMustUnderstand() );

        // Set the key store
        action.setKeyStoreName( model.getKeySelection().getKeyStore() );
        action.setCertificateAlias( model.getKeySelection().getAlias() );
        action.setKeyIdentifierType( model.getKeySelection().getType() );

        // Set the encryption and key encryption algorithms
        action.setAlgorithm( model.getAlgorithmIndex() );
        action.setKeyEncryptionAlgorithm(model.getKeySelection().getKeyEncryptionAlgorithm());

        // What to encrypt
        action.setEncryptBody( model.getMessageParts().isDoBody() );
        action.setTokensToEncrypt( model.getMessageParts().getTokensAsPairs() );
        action.setAddressesToEncrypt( model.getMessageParts().getAddressingItems() );
        action.setSOAPHeadersToEncrypt( model.getMessageParts().getHeaderItems() );
        action.setBodyFieldsToEncrypt(model.getMessageParts().getBodyFields());

        // Determine what will/will not be processed
        action.setAddressingEnabled( model.getMessageParts().isDoAddressing() );
        action.setBodyFiledsEnabled( model.getMessageParts().isDoBodyFields() );
        action.setTokensEnabled( model.getMessageParts().isDoTokens() );
        action.setHeadersEnabled( model.getMessageParts().isDoHeaders() );

        return action;
    }

    @Override
    public Set<String> getTags(Config config) {
        Set<String> tags = new HashSet<String>();

        // Only the "actor" key is scanned, since the actor is the one field that getAction runs
        // through tag replacement.
        TagUtils.extractTagNames( config.getString( "actor" ), tags );
        return tags;
    }
}
