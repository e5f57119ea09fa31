/*
 * Sends one request to the LTPA endpoint with HTTP Basic credentials and scans the Set-Cookie
 * headers of the response for an LTPA token. The token is inserted first in the actor's Security
 * header as a BinarySecurityToken whose ValueType tells which version was found. fetchToken
 * prefers LtpaToken2: it returns as soon as one is seen, and keeps an LtpaToken value only as a
 * fallback for when no LtpaToken2 appears. A missing token or an I/O error becomes a
 * WSSecurityException, which stops the rest of the action list.
 */
package com.talnoro.wsSecurity.action;

import com.talnoro.ltpa.LTPAEndpointResource;
import com.talnoro.wsSecurity.WSSecurityActionProcessor;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.wss4j.common.WSS4JConstants;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.util.WSSecurityUtil;
import org.w3c.dom.Element;

/**
 * Logs in to an LTPA endpoint with a user name and password and adds the LTPA token that it
 * returns (the LtpaToken2 or LtpaToken cookie) as a BinarySecurityToken.
 */
public class LTPAAction extends SecurityAction {
    private static final String LTPA_V2 = "http://www.ibm.com/websphere/appserver/tokentype#LTPAv2"; //$NON-NLS-1$
    private static final String LTPA_V1 = "http://www.ibm.com/websphere/appserver/tokentype#LTPA"; //$NON-NLS-1$

    private LTPAEndpointResource endpoint;
    private String username;
    private String password;

    public void setEndpoint(LTPAEndpointResource endpoint) {
        this.endpoint = endpoint;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void apply(WSSecurityActionProcessor processor) throws WSSecurityException {
        String[] token = fetchToken();
        Element bst = processor.getDocument().createElementNS(WSS4JConstants.WSSE_NS, WSS4JConstants.WSSE_PREFIX + ":BinarySecurityToken"); //$NON-NLS-1$
        // The ValueType attribute is set without a namespace, as an unqualified attribute.
        bst.setAttributeNS(null, "ValueType", token[0]); //$NON-NLS-1$
        bst.setTextContent(token[1]);
        WSSecurityUtil.prependChildElement(processor.getSecurityHeader(this).getSecurityHeaderElement(), bst);
    }

    /**
     * @return the value type and the value of the token the endpoint sets
     */
    private String[] fetchToken() throws WSSecurityException {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(endpoint.getURL()).openConnection();
            // Redirects are not followed, so the cookies are read from the login response itself
            // and not from the page it points to.
            con.setInstanceFollowRedirects(false);
            // A null user name or password is sent as empty. For example, user "a" with no
            // password encodes "a:".
            String auth = (username == null ? "" : username) + ":" + (password == null ? "" : password); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8))); //$NON-NLS-1$ //$NON-NLS-2$
            // Reading the response code sends the request. The status is not checked, so any
            // response that sets the cookie is accepted.
            con.getResponseCode();
            String v1 = null;
            for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {
                // The status line comes back under a null key, and header names may differ in
                // case, hence both checks.
                if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) { //$NON-NLS-1$
                    continue;
                }
                for (String value : header.getValue()) {
                    // parse returns a list, and every cookie in it is checked.
                    for (HttpCookie cookie : HttpCookie.parse(value)) {
                        if ("LtpaToken2".equals(cookie.getName())) { //$NON-NLS-1$
                            return new String[] { LTPA_V2, cookie.getValue() };
                        } else if ("LtpaToken".equals(cookie.getName())) { //$NON-NLS-1$
                            // A later LtpaToken overwrites an earlier one. It is used only if no
                            // LtpaToken2 turns up in any header.
                            v1 = cookie.getValue();
                        }
                    }
                }
            }
            con.disconnect();
            if (v1 != null) {
                return new String[] { LTPA_V1, v1 };
            }
            // Reached when the response set neither cookie.
            throw failure("The LTPA endpoint " + endpoint.getURL() + " returned no LTPA token"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (IOException e) {
            throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, e);
        } finally {
            // Runs on every exit, including the early return with an LtpaToken2 and any thrown
            // failure.
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
