/*
 * Extends the base connection parameters with a pool name and a maximum connection count, kept as
 * a string so it can hold tags resolved later. Instances come from explicit values, from a Config
 * node whose connection settings sit in a child element, by copying, or by resolving another
 * instance's tags through a replacer. saveState writes the pool fields on the node and the base
 * fields into a new child, mirroring the Config constructor. The pool reads
 * getResolvedMaxConnections to cap its connection count.
 */
package com.talnoro.jdbc;

import com.talnoro.config.Config;
import com.talnoro.ssl.SslSettings;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.password.InvalidPasswordException;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

import java.util.List;

public class DbConnectionPoolParameters extends DbConnectionParameters implements Cloneable
{
    /**
     * Used unless a config or setPoolName supplies a non-empty name.
     */
    private static final String DEFAULT_NAME = "DefaultPoolName";

    private static final String MAX_CONNECTIONS = "maxConnections";
    private static final String CONNECTION_PARAMETERS = "connectionParams";
    private static final String POOL_NAME = "poolName";

    public static final String DB_CONNECTION_PARAMETERS = "dbConnectionParameters";

    /**
     * A string rather than an int, so a tag can stand here until it is resolved to a number.
     */
    private String m_maxConnections = "5";
    private String m_name = DEFAULT_NAME;

    public DbConnectionPoolParameters()
    {
        m_maxConnections = "5"; //max connections defaults to 5.
    }

    public DbConnectionPoolParameters(String driverClass, String url, String user, Password password, String schema, String maxConnections)
    {
        super(driverClass, url, user, password, schema);
        m_maxConnections = maxConnections;
    }
    
    public DbConnectionPoolParameters(String driverClass, String url, String user, Password password, String schema, String maxConnections,
    		List<String> hostAlias, List<String> subSysIds, boolean isZOSOption, String dpsURL, String dpsUser, Password dpsPass, SslSettings dpsSsl, boolean dpsOption)
   {
	   super(driverClass, url, user, password, schema, hostAlias, subSysIds, isZOSOption, dpsURL, dpsUser, dpsPass, dpsSsl, dpsOption);
	   m_maxConnections = maxConnections;
   }

    public DbConnectionPoolParameters(Config config) throws InvalidPasswordException, UnknownAlgorithmException
    {
        super(config.getChild(CONNECTION_PARAMETERS));
        // A config without the setting yields 1, not the field default of 5.
        m_maxConnections = config.getString(MAX_CONNECTIONS, "1");
        m_name = config.getString(POOL_NAME, DEFAULT_NAME);
    }

    /**
     * Copies only driver class, URL, user, password, schema and maximum. The pool name stays at
     * its default.
     */
    public DbConnectionPoolParameters(DbConnectionPoolParameters params)
    {
        this(params.getDriverClass(), params.getURL(), params.getUser(), params.getPassword(), params.getSchema(),
                params.getMaxConnections());
    }

    public DbConnectionPoolParameters(TagDataStoreTagReplacer replacer, DbConnectionPoolParameters taggedParameters)
    {
        super(replacer, taggedParameters);

        // Both values are resolved through the replacer, so a tagged template yields concrete
        // values.
        m_maxConnections = this.resolve(replacer, taggedParameters.getMaxConnections());
        m_name = this.resolve(replacer, taggedParameters.getPoolName());
    }

    public String getPoolName()
    {
        return m_name;
    }

    public void setPoolName(String name)
    {
        // Null or empty names are ignored, keeping the current name.
        if (name != null && name.length() != 0)
        {
            m_name = name;
        }
    }

    public String getMaxConnections()
    {
        return m_maxConnections;
    }

    public int getResolvedMaxConnections()
    {
        try
        {
            // The value goes through resolve before parsing. For example, "10" gives 10, while a
            // non-numeric or unresolvable value gives 1 through the catch.
            return Integer.parseInt(this.resolve(getMaxConnections()));
        }
        catch (Exception e)
        {
            return 1; // Fall back to a single connection when the value can't be resolved.
        }
    }

    public void setMaxConnections(String maxConnections)
    {
        m_maxConnections = maxConnections;
    }

    @Override
    public boolean saveState(Config config)
    {
        config.set(MAX_CONNECTIONS, m_maxConnections);
        config.set(POOL_NAME, m_name);

        // The child takes the same name the Config constructor reads, so saved state loads back.
        Config params = config.createNew();
        params.setName(CONNECTION_PARAMETERS);
        config.addChild(params);

        return super.saveState(params);
    }

    @Override
    public Object clone()
    {
        try
        {
            // Returns null only if the superclass clone throws CloneNotSupportedException.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
        }

        return null;
    }

    @Override
    public int hashCode()
    {
        // Only the maximum and pool name take part here and in equals. Two instances differing
        // only in URL or credentials therefore compare equal and hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_maxConnections == null) ? 0 : m_maxConnections.hashCode());
        result = prime * result + ((m_name == null) ? 0 : m_name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a plain instance.
        if (getClass() != obj.getClass())
            return false;
        DbConnectionPoolParameters other = (DbConnectionPoolParameters) obj;
        if (m_maxConnections == null)
        {
            if (other.m_maxConnections != null)
                return false;
        }
        else if (!m_maxConnections.equals(other.m_maxConnections))
            return false;
        if (m_name == null)
        {
            if (other.m_name != null)
                return false;
        }
        else if (!m_name.equals(other.m_name))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
    	// Neither password appears in the text; a fixed mask stands in for each.
    	String maskedPassword = "***************";
    	String generalProperties = new StringBuilder( 
                "[" ).append( getPoolName() ).append( ", " ).append( getMaxConnections() ).append( ", " ).append( getDriverClass() )
                .append( ", " ).append( getURL() ).append( ", " ).append( getUser() ).append( ", " ).append( maskedPassword ).append( "]" ).toString();
    	
    	
    	// Extra z/OS fields are appended only for the DB2 driver template with the z/OS option on.
    	if( DriverTemplate.IBM_DB2.getDriverClass().equals( getDriverClass() ) )
    	{
    		if( isZosEnvOption())
    			return new StringBuilder(generalProperties)
    		    .append( ", " ).append( getHostAlias() )
    		    .append( ", " ).append( getSubSysIds() )
    		    .append( ", " ).append( getDpsURL() )
    		    .append( ", " ).append( getDpsUsername() )
    		    .append( ", " ).append( maskedPassword )
    		    .append( ", " ).append( getDpsSsl().toString() )
    		    .toString();
    		else
    			return generalProperties;
    	}
		else
		{
			return generalProperties;
		}
        

    }

    /**
     * 
     * @return true if there are tags in the driver class, url or username
     */
    public boolean containsTags()
    {
        // Password and schema are not checked for tags.
        return TagUtils.containsTags(
                getDriverClass(),
                getURL(),
                getUser()); // url is used for filename (schema) and connection
    }
}
