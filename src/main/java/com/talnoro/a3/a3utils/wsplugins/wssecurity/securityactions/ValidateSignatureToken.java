/*
 * Turns a saved validate-signature configuration into a runtime ValidateSignatureAction and
 * reports the tags that configuration uses. getAction restores a ValidateSignatureTokenModel from
 * the Config, copies the name and the tag-replaced actor, then branches on the signature key
 * source type. Username and SAML sources must name an action in prevActions that passes type and
 * content checks. Keystore and symmetric-key sources copy their key details straight from the
 * model. Any unmet requirement, or a source type not handled here, ends in an exception whose
 * message carries the id.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.SignatureKeySourceType;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.wsSecurity.action.SAMLAssertionTokenAction;
import com.talnoro.wsSecurity.action.SecurityAction;
import com.talnoro.wsSecurity.action.UserNameTokenAction;
import com.talnoro.wsSecurity.action.ValidateSignatureAction;
import com.talnoro.wsSecurity.action.saml.SAMLUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ValidateSignatureToken implements WSSecurityAction, WSSecurityActionConstants
{


    /**
     * prevActions holds the actions built before this one, searched by name; a name such as "UT1"
     * must already appear there or the build fails.
     */
    public SecurityAction getAction( TagReplacingProcessingContext processingContext, String id, String type, Config config, ArrayList<SecurityAction> prevActions )
    {
        ValidateSignatureAction sas = new ValidateSignatureAction();

        ValidateSignatureTokenModel model = new ValidateSignatureTokenModel();
        // The new model starts with default sub-models, so the Config must be restored before any
        // getter is read.
        model.restoreState(config);

        sas.setName(model.getName());

        // safeReplace passes a null actor through unchanged, so an unset actor stays null instead
        // of failing tag replacement.
        sas.setActor(WSSTagUtils.safeReplace(processingContext, model.getActor().getActor()));
        sas.setMustUnderstand(model.getActor().isMustUnderstand());

        SignatureKeySourceType signingType = model.getSignatureKeySource().getType();

        if (signingType == SignatureKeySourceType.USERNAME)
        {
            String userTokenName = model.getSignatureKeySource().getUsername();
            // ref stays -1 unless a valid matching token is found, and it is checked after the
            // loop.
            int ref = -1;
            // null, empty and whitespace-only names are rejected before searching; for example "
            // " trims to length 0.
            if (userTokenName == null || userTokenName.trim().length() == 0)
            {
                throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_signActionException1, id));
            }
            for(int i=0; i< prevActions.size(); i++)
            {
                // Matching uses exact, case-sensitive equality on action names.
                if (userTokenName.equals(prevActions.get(i).getName()))
                {
                    UserNameTokenAction ut;
                    try
                    {
                        // The cast fails if the action with that name is some other kind. That
                        // ClassCastException becomes a message naming the id and the token; the
                        // RuntimeException thrown on the next line is not caught here and
                        // propagates as is.
                        ut = (UserNameTokenAction) prevActions.get(i);
                        // The referenced username token must be both created and nonced; otherwise
                        // the error names the token first, then the id.
                        if (ut.isCreated() && ut.isNonced()) ref = i;
                        else throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_userTokenActionException, userTokenName,id));
                    }
                    catch(ClassCastException cce)
                    {
                        throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_signActionException2, id, userTokenName));
                    }
                    // Only the first action with the matching name is examined; later duplicates
                    // are ignored.
                    break;
                }
            }
            // ref is still -1 when no earlier action had this name, which includes an empty
            // prevActions.
            if(ref == -1) throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_signActionException3, id, userTokenName));
            // key identifier type for a username token reference
            sas.setKeyIdentifierType(7);
        }
        else if (signingType == SignatureKeySourceType.KEYSTORE)
        {
            sas.setKeyStoreName(model.getKeySelection().getKeyStore());
            sas.setCertificateAlias(model.getKeySelection().getAlias());

            // Unlike the username branch, the key identifier type here comes from the key
            // selection model.
            sas.setKeyIdentifierType(model.getKeySelection().getType());
        }
        else if (signingType == SignatureKeySourceType.SYMMETRIC_KEY)
        {
            sas.setSymmetricKey(model.getSignatureKeySource().getSymmetricKey());
            // The symmetric-key branch still takes its key identifier type from the key selection,
            // but it copies no keystore or alias.
            sas.setKeyIdentifierType(model.getKeySelection().getType());
        }
        else if (signingType == SignatureKeySourceType.SAML)
        {
            int ref = -1;
            String samlTokenName = model.getSignatureKeySource().getSAML();

            if (samlTokenName == null || samlTokenName.trim().length() == 0)
            {
                throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_signActionException4, id));
            }
            for(int i=0; i< prevActions.size(); i++)
            {
                if (samlTokenName.equals(prevActions.get(i).getName()))
                {
                    SAMLAssertionTokenAction saml;
                    try
                    {
                        saml = (SAMLAssertionTokenAction) prevActions.get(i);
                        // The three checks run in order and the first failure throws: the
                        // assertion must name a keystore, SAMLUtils.isSenderVouches must be true,
                        // and SAMLUtils.subjectHoldsKey must be true.
                        if(saml.getAssertion().getKeystoreName() == null) throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_samlTokenActionException1, samlTokenName,id));
                        if(!SAMLUtils.isSenderVouches(saml.getAssertion())) throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_samlTokenActionException2, samlTokenName,id));
                        if(!SAMLUtils.subjectHoldsKey(saml.getAssertion())) throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_samlTokenActionException3, samlTokenName,id));

                    }
                    catch(ClassCastException cce)
                    {
                        throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_signActionException5, id, samlTokenName));
                    }

                    // Keystore and alias come from this model's key selection, not from the
                    // assertion, and are set only after every check passes.
                    sas.setKeyStoreName(model.getKeySelection().getKeyStore());
                    sas.setCertificateAlias(model.getKeySelection().getAlias());
                    ref = i;
                    break;
                }
            }
            // As in the username branch, this is reached when no earlier action carries the SAML
            // token's name.
            if(ref == -1) throw new RuntimeException(MessageFormat.format(GHMessages.SignatureToken_signActionException6, id, samlTokenName));
            // key identifier type for a SAML assertion reference
            sas.setKeyIdentifierType(123456789);
        }
        else
        {
            // A null source type also lands here, because each == comparison above is false for
            // it.
            throw new UnsupportedOperationException(GHMessages.SignatureToken_signTypeUnSupport);
        }
        return sas;
    }




    /**
     * Only the actor string is scanned for tags. Each call restores a fresh model and returns a
     * new set, which is empty when the actor holds no tags.
     */
    public Set<String> getTags( Config config )
    {
        Set<String> tags = new HashSet<String>();

        ValidateSignatureTokenModel model = new ValidateSignatureTokenModel();
        model.restoreState(config);

        TagUtils.extractTagNames(model.getActor().getActor(), tags);
        return tags;
    }
}
