package com.talnoro.schema;

import java.net.URI;
import java.util.Optional;

/**
 * Interface implemented by anything that wants to recognise a schema source, either by its URI or
 * based on its content.
 */
public interface SourceRecogniser {
    
    /**
     * Checks whether this source is able to produce schemas from the <code>URI</code> specified.
     * 
     * @param uri
     *     the uri to check
     *  
     * @return whether the uri is supported and, if so, whether the uri describes the entire
     *     contents of the source or not.
     */
    Optional<Boolean> checkURI(URI uri);

    /**
     * Determine whether this source can handle the content.
     * 
     * @param content 
     *          the binary content in the source.
     * @return
     *          <code>true</code> if this source will accept the content, <code>false</code> otherwise.
     */
    boolean checkContent(byte[] content);
}
