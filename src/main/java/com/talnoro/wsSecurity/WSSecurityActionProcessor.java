package com.talnoro.wsSecurity;

import com.talnoro.wsSecurity.action.CryptoSecurityAction;
import com.talnoro.wsSecurity.action.SecurityAction;
import com.talnoro.wsSecurity.action.SignBodyAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;

import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.engine.WSSConfig;
import org.apache.wss4j.dom.engine.WSSecurityEngine;
import org.apache.wss4j.dom.handler.RequestData;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.w3c.dom.Document;

/**
 * Applies security actions to a SOAP document, or checks and decrypts the Security header of one.
 */
public class WSSecurityActionProcessor {
    private final KeystoreURLTransformer m_transformer;
    private final Document m_doc;
    private final Map<String, WSSecHeader> m_headers = new HashMap<>();
    private final List<SecurityAction> m_applied = new ArrayList<>();
    private SecurityInfo[] m_keystores = new SecurityInfo[0];
    private SecurityAction[] m_actions = new SecurityAction[0];

    static {
        WSSConfig.init();
    }

    /**
     * @param transformer resolves the tags in the key store names of the actions
     * @param doc the SOAP envelope document
     */
    public WSSecurityActionProcessor(KeystoreURLTransformer transformer, Document doc) {
        m_transformer = transformer;
        m_doc = doc;
    }

    public Document getDocument() {
        return m_doc;
    }

    /**
     * Applies the actions in order, with the given key stores.
     */
    public void applyActionList(SecurityAction[] actions, SecurityInfo[] keystores) throws WSSecurityException {
        m_keystores = keystores;
        m_actions = actions;
        for (SecurityAction action : actions) {
            if (action instanceof SignBodyAction) {
                ((SignBodyAction) action).prepare(actions);
            }
        }
        for (SecurityAction action : actions) {
            // An action that could not be made (e.g. an LTPA token without endpoint) is null.
            if (action != null) {
                action.apply(this);
                m_applied.add(action);
            }
        }
    }

    /**
     * @return the Security header of the action's actor, inserted into the message on first use
     */
    public WSSecHeader getSecurityHeader(SecurityAction action) throws WSSecurityException {
        String actor = action.getActor() == null || action.getActor().isEmpty() ? null : action.getActor();
        WSSecHeader header = m_headers.get(actor);
        if (header == null) {
            header = new WSSecHeader(actor, action.isMustUnderstand(), m_doc);
            header.insertSecurityHeader();
            m_headers.put(actor, header);
        }
        return header;
    }

    /**
     * @return the action of that name applied so far, or null
     */
    public SecurityAction getAppliedAction(String name) {
        for (SecurityAction a : m_applied) {
            if (name != null && name.equals(a.getName())) {
                return a;
            }
        }
        return null;
    }

    /**
     * @return the action at that place in the list of actions, if it has been applied
     */
    public SecurityAction getAppliedAction(int index) {
        return index >= 0 && index < m_actions.length && m_applied.contains(m_actions[index]) ? m_actions[index] : null;
    }

    /**
     * @return the crypto of the key store that the action names
     */
    public Crypto getCrypto(CryptoSecurityAction action) throws WSSecurityException {
        return getCrypto(action.getKeyStoreName());
    }

    /**
     * The key store name (a tagged URL) is resolved through the transformer and matched with the
     * name or file of each key store.
     */
    public Crypto getCrypto(String keyStoreName) throws WSSecurityException {
        if (keyStoreName != null) {
            String resolved = m_transformer.transformURL(keyStoreName);
            for (SecurityInfo info : m_keystores) {
                if (resolved.equals(info.getName()) || new File(resolved).equals(info.getFile())) {
                    return KeyStoreUtil.getMerlin(info, null);
                }
            }
        }
        throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, "invalidData", //$NON-NLS-1$
                new Object[] { "No identity store found with name matching: " + keyStoreName }); //$NON-NLS-1$
    }

    /**
     * Processes the Security header of the actor: checks its signatures with sigCrypto, decrypts
     * what is encrypted with decCrypto, and leaves the decrypted document in place.
     */
    public void validateAndDecrypt(String actor, CallbackHandler callbackHandler, Crypto decCrypto, Crypto sigCrypto) throws WSSecurityException {
        RequestData data = new RequestData();
        data.setActor(actor == null || actor.isEmpty() ? null : actor);
        data.setCallbackHandler(callbackHandler);
        data.setDecCrypto(decCrypto);
        data.setSigVerCrypto(sigCrypto);
        data.setWssConfig(WSSConfig.getNewInstance());
        data.setDisableBSPEnforcement(true);
        data.setAllowUsernameTokenNoPassword(true);
        new WSSecurityEngine().processSecurityHeader(m_doc, data);
    }
}
