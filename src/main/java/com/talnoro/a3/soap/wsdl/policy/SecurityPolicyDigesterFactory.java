/*
 * Creates a fresh SecurityPolicyDigesterImpl on each call, so every caller gets its own policy
 * map.
 */
package com.talnoro.a3.soap.wsdl.policy;

public abstract class SecurityPolicyDigesterFactory {

    public static SecurityPolicyDigester getDigester() {
        return new SecurityPolicyDigesterImpl();
    }
}
