/*
 * Maps a namespace URI to a folder under an external schema cache directory. It returns the first
 * regular file found there as the schema for that namespace.
 */
package com.talnoro.schema;

import com.talnoro.utils.systemproperties.InstallLocation;

import java.io.File;
import java.net.URI;

public class ExternalSchemaCacheDirectory {

	private static final String SCHEMA_CACHE_PROPERTY_NAME = "ghc.schemas.externalschemacache.dir"; //$NON-NLS-1$
    
    private static File getDirectory() {
        
        // The system property overrides the install location's cache directory, but the default is
        // still computed when the property is set.
        String dirPath = System.getProperty(SCHEMA_CACHE_PROPERTY_NAME, InstallLocation.getExternalSchemaCache().getAbsolutePath());
        return new File(dirPath);
    }
    
    public static URI getSchemaForNamespace(URI namespaceURI) {
        
        if(namespaceURI == null) {
            return null;
        }

        File secondaryLookup = new File(getCachePathForNamespace(namespaceURI));
        // listFiles returns null when the folder is missing or not a directory, which ends in
        // null. File order is not specified, so with several files the one returned can vary.
        File[] files = secondaryLookup.listFiles();
        if(files != null) {
            for(File file : files) {
                if(file.isFile()) {
                    return file.toURI();
                }
            }
            
        }
        
        return null;
    }
    
    static String getCachePathForNamespace(URI namespaceURI) {
        
        if(namespaceURI == null) {
            return null;
        }

        // Only the scheme-specific part is used, so urn:x:y maps to the folder x:y under the cache
        // directory.
        return new File(getDirectory(), namespaceURI.getSchemeSpecificPart()).getAbsolutePath();
    }
}
