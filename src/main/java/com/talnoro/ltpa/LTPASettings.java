package com.talnoro.ltpa;

/**
 * An LTPA identity: the user's name and password, and the ID of the endpoint resource that issues
 * the user's LTPA tokens.
 */
public class LTPASettings {

    private final String m_resourceId;
    private final String m_username;
    private final String m_password;

    /**
     * @param resourceId the ID of the {@link LTPAEndpointResource} that issues the tokens
     * @param username the user's name
     * @param password the user's password
     */
    public LTPASettings(String resourceId, String username, String password) {
        m_resourceId = resourceId;
        m_username = username;
        m_password = password;
    }

    /**
     * @return the ID of the endpoint resource that issues the tokens
     */
    public String getResourceId() {
        return m_resourceId;
    }

    public String getUsername() {
        return m_username;
    }

    public String getPassword() {
        return m_password;
    }
}
