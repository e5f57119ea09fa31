package com.talnoro.utils.tokenizer;

/**
 * A node of a structure built from delimited names by {@link TokenizerUtils}: a container that
 * holds further nodes, or a leaf.
 */
public interface TokenizerObject {

    /**
     * Adds a child node.
     */
    void append(TokenizerObject object);

    /**
     * @param token a name part
     * @return the child container named by the token, or null if there is none
     */
    TokenizerObject contains(String token);
}
