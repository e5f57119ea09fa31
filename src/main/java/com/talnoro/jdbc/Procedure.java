package com.talnoro.jdbc;

/**
 * Represents a procedure in JDBC
 */
class Procedure
 {
	/**
	 * Creates an instance of Procedure object
	 * 
	 * @param catalog
	 *            Procedure catalog
	 * @param schema
	 *            Procedure schema
	 * @param name
	 *            Procedure name
	 * @param type
	 *            Procedure type
	 */
	Procedure( String	catalog,
							String	schema,
							String	name,
							short		type )
	 {
		// Defaults the overloading instance to 1.
		this( catalog, schema, name, type, (short)1 );
	}

	/**
	 * Creates an instance of Procedure object with overloading info.
	 * 
	 * @param catalog
	 *            Procedure catalog
	 * @param schema
	 *            Procedure schema
	 * @param name
	 *            Procedure name
	 * @param type
	 *            Procedure type
	 * @param oInstance
	 *            Overloading Instance
	 */
	Procedure( String	catalog,
							String	schema,		
							String	name,
							short		type,
							short		oInstance )
	{
		m_catalog = catalog;
		m_schema = schema;
		m_name = name;
		m_type = type;
		m_overloadingInstance = oInstance;
	}

	/**
	 * Returns the Procedure Catalog
	 * 
	 * @return String for Procedure catalog
	 */
	public String getCatalog()
	{
		return m_catalog;
	}

	/**
	 * Returns the Procedure Schema
	 * 
	 * @return String for Procedure Schema
	 */
	public String getSchema()
	{
		return m_schema;
	}

	/**
	 * Returns the Procedure Name
	 * 
	 * @return String for Procedure Name
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Returns the Procedure Type
	 * 
	 * @return short value of procedure type
	 */
	public short getProcedureType()
	{
		return m_type;
	}

	/**
	 * Sets the procedure type.
	 * 
	 * @param type
	 *            Procedure Type
	 */
	public void setProcedureType( short type )
	{
		m_type = type;
	}

	/**
	 * Returns the Procedure Overloading Instance
	 * 
	 * @return short value of the overloading instance
	 */
	public short getOverloadingInstance()
	{
		return m_overloadingInstance;
	}

	/**
	 * Sets a proc's overloading instance.
	 * 
	 * @param oInstance
	 *            New instance value
	 */
	public void setOverloadingInstance( short oInstance )
	{
		m_overloadingInstance = oInstance;
	}

	/**
	 * Displays Procedure
	 * 
	 * @return String Procedure Full Name
	 */
	public String toString()
	{
		// String.valueOf turns a null catalog into "null"; null schema or name also print as
		// "null".
		return new StringBuilder(String.valueOf(m_catalog)).append(".").append(m_schema).append(".").append(m_name).toString();
	}

	/**
	 * Compares the passed Procedure object with this Procedure Instance
	 * 
	 * @param obj
	 *            Procedure object
	 * @return true if passed Procedure and this instance are same. false
	 *         otherwise.
	 */
	public boolean equals( Object obj )
	{
		// Requires the exact same class, so a subclass instance is never equal to a Procedure.
		if( obj != null && obj.getClass().equals( this.getClass() ) )
		{
			Procedure proc = (Procedure)obj;
			// Overloading instance is ignored, so overloads with the same names and type compare
			// equal; a null name, schema or catalog throws.
			if( proc.getName().equals( this.getName() ) && proc.getSchema().equals( this.getSchema() )
					&& proc.getCatalog().equals( this.getCatalog() )
					&& proc.getProcedureType() == this.getProcedureType() )
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Returns the Hash Value of the Object.
	 * 
	 * @return hash value of container object
	 */
	public int hashCode()
	{
		// Sums character codes, so anagrams and swapped parts collide, e.g. name "ab" schema "c"
		// equals name "ba" schema "c". It covers the same fields as equals.
		int hashCode = 0;
		char name[];
		for( char c : ( name = this.getName().toCharArray() ) )
			hashCode += c;
		char schema[];
		for( char c : ( schema = this.getSchema().toCharArray() ) )
			hashCode += c;
		char catalog[];
		for( char c : ( catalog = this.getCatalog().toCharArray() ) )
			hashCode += c;
		hashCode += this.getProcedureType();
		return hashCode;
	}

	private final String				m_catalog;
	private final String				m_schema;
	private final String				m_name;
	private short			m_type;
	private short			m_overloadingInstance;

}
