package com.talnoro.utils.tokenizer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Builds tree structures from delimited names: "a/b/c" puts the leaf "c" in container "b" in
 * container "a", reusing containers that already exist.
 */
public final class TokenizerUtils {

    private TokenizerUtils() {
    }

    /**
     * Adds a name to a structure, with the whole name as the leaf's id and no description, keeping
     * empty name parts.
     *
     * @see #generateTokenisedStructure(TokenizerObjectFactory, TokenizerObject, String, String,
     *      String, boolean, String)
     */
    public static void generateTokenisedStructure(TokenizerObjectFactory factory, TokenizerObject root, String text,
            String delimiter) {
        generateTokenisedStructure(factory, root, text, delimiter, text, false, null);
    }

    /**
     * Adds a name to a structure. The name is split on the delimiter (taken literally; null keeps
     * the name whole); each part but the last names a container, found with
     * {@link TokenizerObject#contains(String)} or else created and appended, and the last part
     * becomes a new leaf in the innermost container.
     *
     * @param factory creates the nodes
     * @param root the node the name is added under
     * @param text the delimited name
     * @param delimiter the text between name parts
     * @param id the leaf's id
     * @param skipEmptyTokens true to leave out empty parts, such as the one before a leading
     *            delimiter
     * @param description the leaf's description, may be null
     */
    public static void generateTokenisedStructure(TokenizerObjectFactory factory, TokenizerObject root, String text,
            String delimiter, String id, boolean skipEmptyTokens, String description) {
        List<String> tokens = new ArrayList<String>();
        if (delimiter == null || delimiter.length() == 0) {
            tokens.add(text);
        } else {
            for (String token : text.split(Pattern.quote(delimiter), -1)) {
                if (!skipEmptyTokens || token.length() > 0) {
                    tokens.add(token);
                }
            }
            if (tokens.isEmpty()) {
                tokens.add(text);
            }
        }
        TokenizerObject current = root;
        for (int i = 0; i < tokens.size() - 1; i++) {
            String token = tokens.get(i);
            TokenizerObject child = current.contains(token);
            if (child == null) {
                child = factory.createContainer(token);
                current.append(child);
            }
            current = child;
        }
        current.append(factory.createLeaf(tokens.get(tokens.size() - 1), id, description));
    }
}
