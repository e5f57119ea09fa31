package com.talnoro.utils.tokenizer;

/**
 * Creates the nodes of a structure built by {@link TokenizerUtils}.
 */
public interface TokenizerObjectFactory {

    /**
     * @param token the name part the container stands for
     * @return a new container
     */
    TokenizerObject createContainer(String token);

    /**
     * @param token the last name part, which the leaf shows
     * @param id what the leaf stands for, e.g. the whole name
     * @param description a description of the leaf, may be null
     * @return a new leaf
     */
    TokenizerObject createLeaf(String token, String id, String description);
}
