/*
 * Callback that receives an array of field values and a TagDataStore; each RecordLayout holds a
 * list of these processors.
 */
package com.talnoro.records;

import com.talnoro.tags.TagDataStore;

public interface RecordLayoutPostProcessor {

	public void processFieldValues(String[] fieldValues, TagDataStore testdataStore);

}
