/*
 * Maps type keys to the action builder and the editor UI for each security action kind. Both maps
 * are static, so they are shared by every registry object. Each map is created on first request
 * and filled in a fixed order, which LinkedHashMap keeps, so getSecurityActionTypes lists types in
 * insertion order. Looking up an unregistered type returns null.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import java.util.LinkedHashMap;
import java.util.Map;

public class WSSecurityActionExtensionRegistry
{
    /**
     * These strings serve as the map keys and as the type values that editors match against
     * preceding objects.
     */
    public static final String USER_TOKEN_TYPE = "user";
    public static final String TIMESTAMP_TOKEN_TYPE = "timeStamp";
    public static final String BINARY_TOKEN_TYPE = "binary";
    public static final String SIGN_BODY_TYPE = "signBody";
    public static final String ENCRYPT_HEADER_TYPE = "encryptHeader";
    public static final String ENCRYPT_BODY_TYPE = "encryptBody";
    public static final String SAML_ASSERTION_TYPE = "samlAssertion";
    public static final String DECRYPT_TYPE = "decrypt";
    public static final String VALIDATE_SIGNATURE_TYPE = "validateSignature";
    public static final String LTPA_TYPE = "LTPA";

    private static Map<String, WSSecurityAction> s_securityActions;
    private static Map<String, WSSecurityActionUI> s_securityActionUIs;

    public Iterable<String> getSecurityActionTypes()
    {
        // Lists the keys of the action map, not the UI map, as a view backed by that map.
        return X_getActionExtensions().keySet();
    }

    public WSSecurityAction getSecurityActionInstance( String type )
    {
        // Returns null when no action is registered under the type.
        return X_getActionExtensions().get(type);
    }

    public WSSecurityActionUI getWSSecurityUI( String type )
    {
        return X_getUIExtensions().get(type);
    }

    private Map<String, WSSecurityAction> X_getActionExtensions()
    {
        // The first call builds and fills the map; later calls return the same instance.
        if (s_securityActions == null)
        {
            s_securityActions = new LinkedHashMap<String, WSSecurityAction>();

        	s_securityActions.put(USER_TOKEN_TYPE, new UserToken());
        	s_securityActions.put(TIMESTAMP_TOKEN_TYPE, new TimestampToken());
            s_securityActions.put(BINARY_TOKEN_TYPE, new BinaryToken());

            // SIGN_BODY_TYPE maps to SignatureToken.
            s_securityActions.put(SIGN_BODY_TYPE, new SignatureToken());
            s_securityActions.put(ENCRYPT_BODY_TYPE, new EncryptionToken());

            s_securityActions.put(SAML_ASSERTION_TYPE, new SAMLAssertionToken());
            s_securityActions.put(DECRYPT_TYPE, new DecryptionToken());
            s_securityActions.put(VALIDATE_SIGNATURE_TYPE, new ValidateSignatureToken());
            s_securityActions.put(LTPA_TYPE, new LTPAToken());

        }

        return s_securityActions;
    }

    private Map<String, WSSecurityActionUI> X_getUIExtensions()
    {
        if (s_securityActionUIs == null)
        {
            // The keys mirror the action map's, so the same type string finds both an action and
            // its UI.
            s_securityActionUIs = new LinkedHashMap<String, WSSecurityActionUI>();

            s_securityActionUIs.put(USER_TOKEN_TYPE, new UserTokenUI());
            s_securityActionUIs.put(TIMESTAMP_TOKEN_TYPE, new TimestampTokenUI());
            s_securityActionUIs.put(BINARY_TOKEN_TYPE, new BinaryTokenUI());

            s_securityActionUIs.put(SIGN_BODY_TYPE, new SignatureTokenUI());
            s_securityActionUIs.put(ENCRYPT_BODY_TYPE, new EncryptionTokenUI());

            s_securityActionUIs.put(SAML_ASSERTION_TYPE, new SAMLAssertionTokenUI());
            s_securityActionUIs.put(DECRYPT_TYPE, new DecryptionTokenUI());
            s_securityActionUIs.put(VALIDATE_SIGNATURE_TYPE, new ValidateSignatureTokenUI());
            s_securityActionUIs.put(LTPA_TYPE, new LTPATokenUI());

        }

        return s_securityActionUIs;
    }
}
