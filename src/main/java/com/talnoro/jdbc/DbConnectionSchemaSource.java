/*
 * Presents a pool's stored procedures as a schema source of type database. Its ID, display name
 * and URI come from the pool's unique schema name, the same key the pool later uses to look up the
 * schema. Refreshing delegates to a schema builder over the pool. Static helpers map JDBC type
 * codes to the schema's type names and to SQL type names, and map procedure kinds to meta info
 * strings.
 */
package com.talnoro.jdbc;

import com.talnoro.config.Config;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.tags.TagDataStore;

import java.sql.DatabaseMetaData;

/**
 * Schema source exposing the stored procedures of a database connection pool.
 */
public class DbConnectionSchemaSource extends AbstractSchemaSource
{
    /**
     * Shared by every instance and returned by getType.
     */
    private static final SchemaType TYPE = new SchemaType("database", null);

    private final DbConnectionPoolWithSchemaSupport m_poolWithSchemaSupport;
    private final DBConnectionSchemaBuilder m_schemaBuilder;

    public DbConnectionSchemaSource(Config config, DbConnectionPoolWithSchemaSupport pool, TagDataStore tds)
    {
        // Without a pool, the ID is taken from the config through getID.
        super(pool != null ? pool.getUniqueSchemaName() : getID(config), config);

        m_poolWithSchemaSupport = pool;
        // Runs before the builder is created and needs only the pool.
        restoreState();
        if (m_poolWithSchemaSupport != null)
        {
           setDisplayName(m_poolWithSchemaSupport.getUniqueSchemaName());
        }
        m_schemaBuilder = new DBConnectionSchemaBuilder(pool, tds);
    }

    private void restoreState()
    {
       if (m_poolWithSchemaSupport != null)
       {
          // A null unresolved URL gives a fixed URI ending in null. Otherwise, '@' and ':' in the
          // unique name become underscores.
          if (m_poolWithSchemaSupport.getParameters().getURL() == null)
          {
             this.setURI("http://database." + "null");
          }
          else
          {
             this.setURI("http://database." + m_poolWithSchemaSupport.getUniqueSchemaName().replace('@', '_').replace(':', '_'));
          }
       }
        // The source type is set even without a pool.
        this.setSourceType(LocationType.URL);
    }
    
    @Override
    protected Schema refreshSchema(SchemaWarningHandler handler) throws Exception
    {
        try
        {
            // Exceptions pass through unchanged. Errors and other throwables are wrapped in an
            // Exception, so callers handle one type.
            return m_schemaBuilder.processSchema(this, handler);
        } 
        catch (Exception e) 
        {
            throw e;
        }
        catch (Throwable t)
        {
            throw new Exception(t);
        }
    }

    @Override
    public SchemaType getType()
    {
        return TYPE;
    }

    @Override
    public String convertMetaType( final String metaInfo )
    {
       // Meta info is returned unchanged.
       return metaInfo;
    }
    
    /**
     * These codes sit outside the standard cases. Both switches below map the ref cursor code:
     * getSchemaType to #Object and getMetaType to its name.
     */
    public static final int GHTESTER_ORACLE_REF_CURSOR_DATA_TYPE = -10; // oracle ref cursors data type
    public static final String GHTESTER_ORACLE_REF_CURSOR_DATA_TYPE_NAME = "REF CURSOR";
    public static final String GHTESTER_COMPOSITE_REF_CURSOR_DATA_TYPE_NAME = "STRUCT"; // composite data type
    public static final int GHTESTER_COMPOSITE_REF_CURSOR_DATA_TYPE = -9090; // oracle cursor with composite data type
        
    /**
     * Maps JDBC type codes to schema type names, and unlisted codes, including the composite code,
     * fall back to #String. Note that NUMERIC and DECIMAL map to #Float while FLOAT maps to
     * #Double; for example, Types.DECIMAL gives #Float.
     */
    public static String getSchemaType(int type)
    {
        switch (type)
        {
            case java.sql.Types.BIT      :  return "#Boolean";
            case java.sql.Types.TINYINT  :  return "#Byte";
            case java.sql.Types.SMALLINT :  return "#Short";
            case java.sql.Types.INTEGER  :  return "#Integer";
            case java.sql.Types.BIGINT   :  return "#Long";
            case java.sql.Types.FLOAT    :  return "#Double";
            case java.sql.Types.REAL     :  return "#Float";
            case java.sql.Types.DOUBLE   :  return "#Double";
            case java.sql.Types.NUMERIC  :  return "#Float";
            case java.sql.Types.DECIMAL  :  return "#Float";
            case java.sql.Types.CHAR     :  return "#String";
            case java.sql.Types.VARCHAR  :  return "#String";
            case java.sql.Types.LONGVARCHAR:return "#String"; // Stored as a string with transform to String
            case java.sql.Types.DATE     :  return "#Date";
            case java.sql.Types.TIME     :  return "#Time";
            case java.sql.Types.TIMESTAMP:  return "#Date-Time";
            case java.sql.Types.VARBINARY:  return "#ByteArray"; // Stored as byte array
            case java.sql.Types.BINARY   :  return "#ByteArray"; // Stored as byte array
            case java.sql.Types.LONGVARBINARY:  return "#ByteArray"; // Stored as byte array
            case java.sql.Types.CLOB     :  return "#String";
            case java.sql.Types.BLOB     : return "#ByteArray"; 
            case DbConnectionSchemaSource.GHTESTER_ORACLE_REF_CURSOR_DATA_TYPE: return "#Object"; // oracle ref cursors data type
            default                         :  return "#String";
        }
    }

    /**
     * Returns the SQL name of the type code. Unlisted codes give OTHER; for example, Types.NCHAR
     * gives OTHER.
     */
    public static String getMetaType(int type)
    {
        switch (type)
        {
            case java.sql.Types.BIT      :  return "BIT";
            case java.sql.Types.TINYINT  :  return "TINYINT";
            case java.sql.Types.SMALLINT :  return "SMALLINT";
            case java.sql.Types.INTEGER  :  return "INTEGER";
            case java.sql.Types.BIGINT   :  return "BIGINT";
            case java.sql.Types.FLOAT    :  return "FLOAT";
            case java.sql.Types.REAL     :  return "REAL";
            case java.sql.Types.DOUBLE   :  return "DOUBLE";
            case java.sql.Types.NUMERIC  :  return "NUMERIC";
            case java.sql.Types.DECIMAL  :  return "DECIMAL";
            case java.sql.Types.CHAR     :  return "CHAR";
            case java.sql.Types.VARCHAR  :  return "VARCHAR";
            case java.sql.Types.LONGVARCHAR:return "LONGVARCHAR";
            case java.sql.Types.DATE     :  return "DATE";
            case java.sql.Types.TIME     :  return "TIME";
            case java.sql.Types.TIMESTAMP:  return "TIMESTAMP";
            case java.sql.Types.VARBINARY:  return "VARBINARY";
            case java.sql.Types.BINARY   :  return "BINARY";
            case java.sql.Types.LONGVARBINARY:  return "LONGVARBINARY";
            case java.sql.Types.CLOB     :  return "CLOB";
            case java.sql.Types.BLOB     :  return "BLOB";
            case DbConnectionSchemaSource.GHTESTER_ORACLE_REF_CURSOR_DATA_TYPE: return DbConnectionSchemaSource.GHTESTER_ORACLE_REF_CURSOR_DATA_TYPE_NAME; // oracle ref cursors data type                
                
            default                      :  return "OTHER";
        }
    }

    /**
     * Creates a meta info, based on procedure type
     *
     * @param type The type, i.e. either a procedure or function
     * @return A meta info string containing the type
     */
    public static String getMetaInfo(short type)
    {
        // Only procedureNoResult counts as a procedure. procedureReturnsResult and
        // procedureResultUnknown both give SQL.FUNCTION.
        if ( type == DatabaseMetaData.procedureNoResult )
        {
            return "SQL.PROCEDURE";
        }
        else 
        {
            return "SQL.FUNCTION";
        }
    }
}
