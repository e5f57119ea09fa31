/*
 * Adds to the connection pool a lazily built model of stored procedures. The model is derived from
 * the schema that the static schema provider holds under this pool's unique schema name.
 * createModel splits each definition ID on double underscores into catalogue, schema, procedure,
 * direction and optional overload number, and groups IN and OUT definitions of the same overload
 * into one StoredProcedure. getUniqueSchemaName is the key shared with the schema source, built
 * from the resolved URL plus filter settings.
 */
package com.talnoro.jdbc;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connection pool that also provides a model of the database's stored
 * procedures, built from its schema.
 */
public class DbConnectionPoolWithSchemaSupport extends DbConnectionPool
{
    private static final Logger LOGGER = Logger.getLogger( DbConnectionPoolWithSchemaSupport.class.getName() );

    /**
     * Null until first built. getModel builds it on demand and rebuildModel replaces it.
     */
    private DbStoredProcedureModel m_model;

    /**
     * Separate from the unique schema name used for the schema lookup.
     */
    private String m_name;

    /**
     * @param params
     *            The connection parameters for the stored procedures
     *            connection.
     * @param factory
     *            The database connection factory.
     * @param schemaName The name of the schema for this pool.
     */
    public DbConnectionPoolWithSchemaSupport(final DbConnectionPoolParameters params, final DbConnectionFactory factory, final String schemaName)
    {
        super( params, factory );
        this.setSchemaName( schemaName );
    }
    
    public void rebuildModel()
    {
        try
        {
            // With no schema under the key, an empty model replaces any previous one. Any failure,
            // errors included, is logged and leaves the previous model in place, so getModel may
            // return null.
            Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(this.getUniqueSchemaName());
            if (schema != null)
            {
                m_model = createModel(schema);
            }
            else
            {
                m_model = new DbStoredProcedureModel();   
            }
        } 
        catch (Throwable ex)
        {
            LOGGER.log( Level.SEVERE, ex.getMessage(), ex );
        }
    }
    
    /**
     * @return The current model containing the most recent stored procedures
     *         fetched from the database.
     */
    public DbStoredProcedureModel getModel()
    {
        // A failed build leaves the model null, so each later call tries again.
        if (m_model == null)
        {
            rebuildModel();
        }
        return m_model;
    }
    
    /**
     * converts a database schema to a stored procedure model
     */
    public DbStoredProcedureModel createModel(Schema schema)
    {
        if (schema != null)
        {
            DbStoredProcedureModel model = new DbStoredProcedureModel();
            for (Definition definition : schema.getDefinitions().getChildrenRO())
            {
                // Definitions without a name are skipped, as are IDs with fewer than four parts.
                if (definition.getName() != null)
                {
                    // For example, ID C__S__P__IN__2 gives catalogue C, schema S, procedure P,
                    // direction IN and overload 2. C__S__P__OUT gives overload 1.
                    String[] nameParts = definition.getID().split("__");
                    if (nameParts.length < 4)  // make sure that it is a schema we know about
                    {
                        continue;
                    }
                    

                    // extract out the data which will allow us to

                    // a) find this stored procedure in the model
                    // b) add definitions to this stored procedure

                    // The ID is assumed to have the form
                    // {catalogue}__{schema}__{procedure}__{direction}__*
                    // anything shorter has been skipped above.

                    String dbCatalog = nameParts[0];

                    String dBSchema = nameParts[1];

                    String procName = nameParts[2];

                    String direction = nameParts[3];
                    
                    // overloaded version
                    String overloadedInstance = X_getOverloadInstance(definition.getID());

                    // Find this stored procedure in the model (or create it if its new)
                    StoredProcedure procedure = X_getStoredProcedureForNewDefinition(dbCatalog, dBSchema, procName, overloadedInstance, direction, model);

                    // add definition to the stored procedures
                    
                    if (direction.equals("IN"))
                    {
                        // A direction other than IN or OUT sets no root ID, though its parameters
                        // are still added below.
                        procedure.setInRootID(definition.getID());                        
                    }
                    else if (direction.equals("OUT"))
                    {
                        procedure.setOutRootID(definition.getID());
                    }
                    

                    for (AssocDef procedureAssocDef : definition.getChildrenRO())
                    {
                        // Every child of the definition becomes a parameter tagged with this
                        // definition's direction.
                        procedure.addParameter(procedureAssocDef.getName(), procedureAssocDef.getMetaType(), procedureAssocDef.getGroup(), direction);
                    }
                }
            }
            return model;
            
        }
        // A null schema gives a null model. rebuildModel never passes one, substituting an empty
        // model instead.
        return null;
    }
    
    /**
     * @return the schema name of this pool 
     */
    public String getSchemaName()
    {
        return m_name;
    }

    /**
     * @param name the schema name to set for this pool
     */
    public void setSchemaName(String name)
    {
        m_name = name;
    }

    /**
     * Finds the same-named procedure whose opposite-direction root has the same overload number.
     * For example, an IN definition with overload 2 joins a procedure whose OUT root ends in __2.
     * If none matches, including when only a same-direction root exists, a new procedure is
     * created and added to the model.
     */
    private StoredProcedure X_getStoredProcedureForNewDefinition(String catalog, String schema, String procName, String overloadedInstance, String direction, DbStoredProcedureModel model)
    {
        // overloaded stored procedures and a special case

        // find if there is a stored procedure without a definition
        // node of the rootID (or create on if non exists)

        // NB. We can only have two roots as the maximum children
        // of a procedure, therefore this is a valid endpoint
        // if we can't find another procedure of the same overloaded
        // type and direction. (of siblings of the overloaded node)

        // get all the siblings of this procedure which are
        // have a matching roots - either IN or OUT depending
        // on the direction

        List<StoredProcedure> procedures = model.getProcedures(catalog, schema, procName);
        if (procedures != null)
        {
            Iterator<StoredProcedure> iterator = procedures.iterator();
            while(iterator.hasNext())
            {
                StoredProcedure proc = iterator.next();
                
                String curRoot;
                if (direction.equals("IN"))
                {
                    curRoot = proc.getOutRootID();
                }
                else
                {
                    curRoot = proc.getInRootID();
                }
                
                if (curRoot == null)
                {
                    continue;
                }
                
                // Overload numbers are compared as strings, so 2 and 02 differ.
                String curOverloadInstance = X_getOverloadInstance(curRoot);
                if (overloadedInstance.equals(curOverloadInstance))
                {
                    return proc;
                }
            }
        }
        
        StoredProcedure newProcedure = new StoredProcedure(catalog, schema, procName);
        model.addProcedure(newProcedure);
        return newProcedure;
    }
    
    /**
    * The id of the overload instance - this is a sequential number
    * for overloaded instances. Takes a root node and returns an instance
    * id for which definition hang off it. 
    * 
    * eg. CATALOG__SCHEMA__PROC__DIRECTION__X 
    *       (where X is the ID of the instance)
    * 
    * If no ID is found will return an ID of "1" as no ID
    * generally means the original overloaded version that
    * was not converted to an overloaded procedure.
    */
   private String X_getOverloadInstance(String root)
   {
       try
       {
           // Returns the fifth part of the ID; anything after it is ignored.
           return root.split("__")[4];
       }
       catch (ArrayIndexOutOfBoundsException e)
       {
           // no overloaded instance - return default of "1" 
           return "1";
       }
   }

  /**
   * The name to be used to uniquely identify this pool and its schema
   */
   public String getUniqueSchemaName()
   {
      // Starts from the resolved URL, or empty if none. Filter parts are appended only when stored
      // procedure retrieval is enabled.
      String url = getParameters().getResolvedURL();
      if (url == null)
      {
         url = "";
      }

      if (getParameters().isStoredProceduresRetrievalEnabled())
      {
         // When the connection user name is chosen, it replaces the schema filter in the name.
         if (getParameters().isUseConnectionUserName())
         {
            if (getParameters().getResolvedUser() != null)
            {
               url += "-" + getParameters().getResolvedUser();
            }
         }
         else if (getParameters().getSchemaFilterPattern() != null)
         {
            // Percent wildcards become hyphens. For example, URL jdbc:x with schema pattern AB%
            // gives jdbc:x-AB-.
            url += "-" + getParameters().getSchemaFilterPattern().replace("%", "-");
         }

         if (getParameters().isCatalogFilterEnabled() && getParameters().getCatalogFilterPattern() != null)
         {
            url += "-" + getParameters().getCatalogFilterPattern().replace("%", "-");
         }

         if (getParameters().isProcedureFilterEnabled() && getParameters().getProcedureFilterPattern() != null)
         {
            url += "-" + getParameters().getProcedureFilterPattern().replace("%", "-");
         }
      }
      
      return url;
   }
    

}
