package com.talnoro.fieldactions;

import java.util.Collection;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;

/**
 * An action result collection based on a {@link MultiValueMap}
 *
 */
public class ActionResultMap extends AbstractActionResultCollection {

    // a map of Field path to ActionResults
    private final MultiMap m_actionResults;
    /**
     * The provider decides the grouping key for each result; get and remove must be called with
     * that same key.
     */
    private final ActionResultKeyProvider m_keyProvider;

    public ActionResultMap(final ActionResultKeyProvider keyProvider) {
        m_actionResults = new MultiValueMap();

        // The map is created before this check, but an invalid provider still fails construction
        // outright.
        if (keyProvider == null) {
            throw new IllegalArgumentException("@param keyProvider cannot be null");
        }
        m_keyProvider = keyProvider;
    }

    /* (non-Javadoc)
     * @see com.talnoro.fieldactions.ActionResultCollection#add(com.talnoro.fieldactions.ActionResult)
     */
    @Override
    protected void doAdd(final ActionResult result) {
        // The base class's add counts the result's status after this.
        if (result != null) {
            m_actionResults.put(m_keyProvider.getKey(result), result);
        }
    }

    public Collection<ActionResult> get(final String fieldPath) {
        // A MultiValueMap returns every result stored under the key, or null when the key has
        // none.
        return (Collection<ActionResult>) m_actionResults.get(fieldPath);
    }

    /**
     * Removes all action results for a give key, the key determined by the ActionResultKeyProvider
     * @param fieldPath
     */
    public void remove(final String fieldPath) {
        // Status counts added by add are not decremented here.
        m_actionResults.remove(fieldPath);
    }
}
