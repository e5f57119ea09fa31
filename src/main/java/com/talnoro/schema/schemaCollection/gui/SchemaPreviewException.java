/*
 * Checked exception whose message is shown to the user in place of a schema preview.
 */
package com.talnoro.schema.schemaCollection.gui;

/**
 * This Exception will be raised when no schema preview is available
 */

class SchemaPreviewException extends Exception {

    SchemaPreviewException(String message){
        super(message);
    }
}
