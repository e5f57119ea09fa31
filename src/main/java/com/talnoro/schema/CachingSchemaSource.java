/*
 * Wraps another schema source and keeps a stored copy of its schema under this source's ID. When
 * the source is not stale, the stored copy is returned without asking the delegate. Otherwise the
 * schema is refreshed through the superclass and stored again. If that refresh fails, a stored
 * copy is returned with a warning, if one exists.
 */
package com.talnoro.schema;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.rule.RuleMatchableSchemaSource;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.icu.text.MessageFormat;

import java.util.Collections;

import org.eclipse.core.runtime.OperationCanceledException;

public class CachingSchemaSource extends RuleMatchableSchemaSource {

    private final SchemaSource delegate;

    /**
     * Unwraps a caching source to its delegate; any other source gives null.
     */
    public static SchemaSource getSchemaSource(SchemaSource schemaSource) {
    	if (schemaSource instanceof CachingSchemaSource) {
    		return ((CachingSchemaSource) schemaSource).delegate();
    	}
    	else {
    		return null;
    	}
    }
    
    public CachingSchemaSource(SchemaSource delegate) {
        this.delegate = delegate;
    }

    @Override
    protected SchemaSource delegate() {
        return this.delegate;
    }

    @Override
    public Schema refresh(SchemaWarningHandler warningHandler) throws Exception {
		// A stale source skips the stored copy and always tries a real refresh first.
		if (!isStale()) {
			// try the cache first
			Schema cachedSchema = SchemaSourceUtils.loadSchema(getID());
			if (cachedSchema != null) {
				return cachedSchema;
			}
		}
		
		Schema schema;
		try {
			schema = super.refresh(warningHandler);
			if (schema == null) {
				// A null result is treated as a failure, so the catch below can fall back to the
				// stored copy.
				throw new RuntimeException("schema refresh did not return a schema");
			}				
		} catch (OperationCanceledException e){
			throw e;
		} catch (Exception e) {
			return X_attemptToFailbackToCachedCopy(e, warningHandler);
		}

		// Only a successful refresh overwrites the stored copy, so a failed one leaves the last
		// good schema in place.
		SchemaSourceUtils.storeSchema(getID(), schema);
		return schema;
	}

	/**
	 * Tries the stored copy after a failed refresh. The warning carries the original exception's
	 * message. When nothing is stored, the original exception is rethrown unchanged.
	 */
	private Schema X_attemptToFailbackToCachedCopy(Exception e, SchemaWarningHandler warningHandler) throws Exception {
		Schema schema = SchemaSourceUtils.loadSchema(getID());
		if (schema != null) {
			String message = e.getMessage();
			
			warningHandler.addWarnings(schema, 
				Collections.singletonList(MessageFormat.format(GHMessages.CachingSchemaSource_useCachedCopy, new Object[] { message })));
			
			LoggerFactory.getLogger(CachingSchemaSource.class.getName()).log(Level.DEBUG, e, null, new Object[0]);
			
			return schema;
		}
		throw e;
	}
}
