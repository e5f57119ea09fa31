/*
 * Holds stored procedures in insertion order and filters them by name, schema and catalog, where a
 * null filter matches everything.
 */
package com.talnoro.jdbc;

import java.util.ArrayList;
import java.util.List;

public class DbStoredProcedureModel {

    List<StoredProcedure> m_procedures = new ArrayList<StoredProcedure>();

    public void addProcedure(StoredProcedure procedure) {
        m_procedures.add(procedure);
    }

    public List<StoredProcedure> getProcedures(String catalog, String schema, String procedureName) {
        List<StoredProcedure> procedures = new ArrayList<StoredProcedure>();
        // Matching is exact and case-sensitive; a procedure must pass every non-null filter, so
        // three nulls return a new list holding every procedure.
        for (StoredProcedure storedProcedure : m_procedures) {
        	// any or all of the params could be null, so keep checking for null
        	if (procedureName!=null&& !procedureName.equals(storedProcedure.getName()))
                continue;
        	if (schema!=null && !schema.equals(storedProcedure.getSchema()))
                continue;
        	if (catalog!=null && !catalog.equals(storedProcedure.getCatalog()))
                continue;
            procedures.add(storedProcedure);
        }
        return procedures;
    }
    
    public List<StoredProcedure> getProcedures(){
		// Returns the internal list itself, so changes made through it alter the model.
		return m_procedures;
    	
    }
}
