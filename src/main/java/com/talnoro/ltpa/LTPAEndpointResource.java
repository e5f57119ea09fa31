package com.talnoro.ltpa;

/**
 * A server that issues LTPA tokens, at its URL.
 */
public class LTPAEndpointResource {

    private final String m_url;

    /**
     * @param url the URL of the server
     */
    public LTPAEndpointResource(String url) {
        m_url = url;
    }

    /**
     * @return the URL of the server
     */
    public String getURL() {
        return m_url;
    }

    @Override
    public String toString() {
        return m_url;
    }
}
