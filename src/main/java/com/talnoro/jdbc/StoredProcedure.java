/*
 * Models a database procedure as a name, catalog and schema plus two lists of parameters, one for
 * input and one for output, each keyed by an integer position. Callers add parameters one at a
 * time through addParameter, which merges an input and an output that share name, type and
 * position into one object marked "IN OUT" and held in both lists. getParameterList walks the
 * positions upward from -1 to rebuild one ordered list, and toString and getFullSignature print
 * from that list. saveState and restoreState copy the procedure to and from a Config tree, one
 * child node for each entry in either list.
 */
package com.talnoro.jdbc;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StoredProcedure
{
	/**
	 * Key names under which saveState writes and restoreState reads the procedure in a Config.
	 */
	private static final String PROCEDURE_NAME = "procedurename";
	private static final String SCHEMA = "schema";
	private static final String CATALOG = "catalog";
	private static final String IN_ROOT = "inroot";
	private static final String OUT_ROOT = "outroot";
	private static final String IN_PARAMETER = "inparameter";
	private static final String OUT_PARAMETER = "outparameter";
	
	private String m_dbCatalog;
	private String m_dbSchema;
	private String m_procedureName;
	private String m_inRootID, m_outRootID;
	
	/**
	 * A parameter with direction "IN OUT" is the same object in both lists, so changes made
	 * through one list show in the other.
	 */
	private final List<StoredProcedureParameter> m_inParameters = new ArrayList<StoredProcedureParameter>();
	private final List<StoredProcedureParameter> m_outParameters = new ArrayList<StoredProcedureParameter>();
	
	public StoredProcedure(String dbCatalog, String dbSchema, String procedureName)
	{
		m_dbCatalog = dbCatalog;
		m_dbSchema = dbSchema;
		m_procedureName = procedureName;
	}
	
	/**
	 * restoreState appends to the lists, which are still empty here, so this yields exactly the
	 * parameters stored in the config.
	 */
	public StoredProcedure(Config config)
	{
		restoreState(config);
	}

	/**
	 * The direction argument must be exactly "IN" or "OUT"; any other value, "IN OUT" included,
	 * creates no entry, and a null direction throws from getOppositeParameter.
	 */
	public void addParameter(String parameterName, String dataType, int parameterIndex, String direction)
	{
		StoredProcedureParameter newParam = new StoredProcedureParameter(parameterName, dataType, parameterIndex, direction);
		
		// If an input was already added with the same name, type and position, this output reuses
		// that object, sets it to "IN OUT" and is then put in the output list as well.
		StoredProcedureParameter oppositeParameter = getOppositeParameter(newParam);
		if(oppositeParameter != null)
		{
			oppositeParameter.setDirection("IN OUT");
			newParam = oppositeParameter;
		}
		
		// The test uses the direction argument and not newParam's direction, which may now be "IN
		// OUT".
		if(direction.equals("IN"))
			m_inParameters.add(newParam);
		else if(direction.equals("OUT"))
			m_outParameters.add(newParam);
	}
	
	public void setInRootID(String inRoot)
	{
		m_inRootID = inRoot;
	}
	
	public String getInRootID()
	{
		return m_inRootID;
	}
	
	public void setOutRootID(String outRoot)
	{
		m_outRootID = outRoot;
	}
	
	public String getOutRootID()
	{
		return m_outRootID;
	}
	
	/**
	 * Linear scan that returns the first parameter at that position, or null when there is none.
	 */
	public StoredProcedureParameter getInParameter(int index)
	{
		for(StoredProcedureParameter param : m_inParameters)
		{
			if(param.getParameterIndex() == index)
				return param;
		}
		return null;
	}
	
	public StoredProcedureParameter getOutParameter(int index)
	{
		for(StoredProcedureParameter param : m_outParameters)
		{
			if(param.getParameterIndex() == index)
				return param;
		}
		return null;
	}	
	
    /**
     * Returns the Procedure Catalog
     */
    public String getCatalog()
    {
        return m_dbCatalog;
    }
	
    /**
     * Returns the Procedure Schema
     */
    public String getSchema()
    {
        return m_dbSchema;
    }

    /**
     * Returns the Procedure Name
     */
    public String getName()
    {
        return m_procedureName;
    }
    
	/**
	 * Position -1 is reserved for the return value; an output at -1 counts as the return only when
	 * it is named "__RETURN__".
	 */
	public StoredProcedureParameter getReturnParameter()
	{
		StoredProcedureParameter outParameter = getOutParameter(-1);	
		return (outParameter != null && StoredProcedureParameter.RETURN_PARAM_NAME.equals(outParameter.getParameterName())) ? outParameter : null;
	}
	
	public boolean isFunction()
	{
		if(getReturnParameter() != null)
			return true;
		
		return false;
	}
	
	/**
	 * These return the live lists, so edits by the caller change this procedure.
	 */
	public List<StoredProcedureParameter> getInParameters()
	{
		return m_inParameters;
	}
	
	public List<StoredProcedureParameter> getOutParameters()
	{
		return m_outParameters;
	}

	/**
	 * a convenience method to get a List of all unique input and output parameters used by the procedure.
	 * Returns a list of all the procedure's parameters, both input and output.
	 */
	public List<StoredProcedureParameter> getParameterList()
	{
		// Walks positions -1, 0, 1, ... and stops at the first position of 0 or more that has
		// neither an input nor an output. For example, with inputs at 0 and 1, an output at 1 and
		// a return at -1, the result is [in 0, out 1, return], while inputs starting at position 1
		// give an empty list because position 0 is empty.
		List<StoredProcedureParameter> parameters = new ArrayList<StoredProcedureParameter>();
		boolean hasReturn = false;
		boolean cont = true;
		int paramIndex = -1;
		while( cont )
		{
			StoredProcedureParameter intype = getInParameter(paramIndex);
			StoredProcedureParameter outtype = getOutParameter(paramIndex);

			// handle the return parameter
			// in order to show return type last, store the detail until after the loop
			if(outtype != null && outtype.isReturnParameter())
			{
				hasReturn = true;
				paramIndex++;
				continue;
			}

			// An output named "ResultSet" is left out, and so is any input at the same position,
			// but the walk still goes on to the next position.
			if( outtype != null && "ResultSet".equals(outtype.getParameterName()) )
			{
				paramIndex++;
				continue;
			}

			StoredProcedureParameter parameter = null;

			if( intype != null )
				parameter = intype;

			if( outtype != null )
				parameter = outtype;

			// When both lists have a parameter at a position, the output wins; after an "IN OUT"
			// merge the two are the same object anyway.
			if( intype != null && outtype != null )
				parameter = outtype;

			// An empty position -1 does not end the walk, since most procedures have no return
			// value there.
			if( intype == null && outtype == null )
			{
				if( paramIndex != -1 )
				{
					cont = false;
					break;
				}
			}
			else
			{
				parameters.add(parameter);
			}
			paramIndex++;
		}
		// return should appear last
		if(hasReturn)
			parameters.add(getOutParameter(-1));
		// Any return value was held back during the walk and is appended here, so it is always the
		// last element.
		return parameters;
	}

	@Override
	public String toString()
	{
		String procedureName = getName();
		procedureName = (procedureName == null) ? "" : procedureName.trim();

		// A null or blank name prints as an empty string, with no parameter count.
		if(procedureName.length() < 1)
			return procedureName;

		StringBuffer sb = new StringBuffer();
		sb.append(procedureName);
		sb.append(" ( ");
		// if the proc returns value then return value is always the last param
		if (getReturnParameter() != null) 
		{
			// getParameterList puts the return value at the end, so it is taken off the count. For
			// example, two arguments plus a return print as "P ( 2 params ) Returns NUMBER".
			sb.append(getParameterList().size() - 1 + " params");
		} 
		else 
		{
			sb.append(getParameterList().size() + " params");
		}
		sb.append(" ) ");
		if (getReturnParameter() != null) 
		{
			sb.append("Returns ");
			sb.append(getReturnParameter().getDataType());
		}

		return sb.toString();
	}

	/**
	 * Builds text such as "P ( a IN INTEGER, b IN OUT VARCHAR) Returns NUMBER". Any listed
	 * parameter at position -1 is moved to the Returns part, and the name is printed untrimmed, so
	 * a null name prints as "null".
	 */
	public String getFullSignature()
	{
		Iterator<StoredProcedureParameter> parameters = getParameterList().iterator();
		StringBuffer sb = new StringBuffer();
		sb.append(getName());
		sb.append(" ( ");
		StoredProcedureParameter returnParameter = null;
		boolean hasParameters = false;
		while(parameters.hasNext())
		{
			StoredProcedureParameter parameter = parameters.next();
			// keep track of the return parameter separately, since stored procs uses a special distinguishing index
			if(parameter.getParameterIndex() == -1)
			{
				returnParameter = parameter;
			} 
			else 
			{
				if(hasParameters)
					sb.append(", ");
				
				sb.append(parameter.toString());
				hasParameters = true;
			}
		}

		// The closing bracket has no space before it, which matters to anything that compares
		// these strings.
		sb.append(") ");

		// add the return parameter str at the end
		if(returnParameter != null)
		{
			sb.append("Returns ");
			sb.append(returnParameter.getDataType());
		}
		return sb.toString();
	}

	/**
	 * Each list entry gets its own child node, so an "IN OUT" parameter is written twice, once as
	 * an input and once as an output.
	 */
	public void saveState(Config config)
	{
		config.set(PROCEDURE_NAME, m_procedureName);
		config.set(SCHEMA, m_dbSchema);
		config.set(CATALOG, m_dbCatalog);
		config.set(IN_ROOT, m_inRootID);
		for(StoredProcedureParameter param : m_inParameters)
		{
			 // StoredProcedureParameter.restoreState writes the parameter's fields into the config
			 // it is given; it does not read from it.
			 Config parameterConfig = config.createNew(IN_PARAMETER);
			 param.restoreState(parameterConfig);
			 config.addChild(parameterConfig);
		}
		config.set(OUT_ROOT, m_outRootID);
		for(StoredProcedureParameter param : m_outParameters)
		{
			 Config parameterConfig = config.createNew(OUT_PARAMETER);
			 param.restoreState(parameterConfig);
			 config.addChild(parameterConfig);
		}
	}
	
	/**
	 * Appends to the existing lists instead of clearing them, so calling this on a populated
	 * instance doubles its parameters. An "IN OUT" parameter comes back as two separate but equal
	 * objects.
	 */
	public void restoreState(Config config)
	{
		m_procedureName = config.getString(PROCEDURE_NAME);
		m_dbSchema = config.getString(SCHEMA);
		m_dbCatalog = config.getString(CATALOG);
		m_inRootID = config.getString(IN_ROOT);
		Iterator<Config> inParams = config.getChildrenCalled(IN_PARAMETER).iterator();
		if(inParams != null)
		{
			while(inParams.hasNext())
			{
				m_inParameters.add(new StoredProcedureParameter(inParams.next()));
			}
		}
		m_outRootID = config.getString(OUT_ROOT);
		Iterator<Config> outParams = config.getChildrenCalled(OUT_PARAMETER).iterator();
		if(outParams != null)
		{
			while(outParams.hasNext())
			{
				m_outParameters.add(new StoredProcedureParameter(outParams.next()));
			}
		}
	}
	
	/**
	 * Only the name, catalog, schema and the two root ids count for equality; the parameter lists
	 * do not.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_dbCatalog == null) ? 0 : m_dbCatalog.hashCode());
		result = prime * result + ((m_dbSchema == null) ? 0 : m_dbSchema.hashCode());
		result = prime * result + ((m_inRootID == null) ? 0 : m_inRootID.hashCode());
		result = prime * result + ((m_outRootID == null) ? 0 : m_outRootID.hashCode());
		result = prime * result + ((m_procedureName == null) ? 0 : m_procedureName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		StoredProcedure other = (StoredProcedure) obj;
		if (m_dbCatalog == null) {
			if (other.m_dbCatalog != null) {
				return false;
			}
		} else if (!m_dbCatalog.equals(other.m_dbCatalog)) {
			return false;
		}
		if (m_dbSchema == null) {
			if (other.m_dbSchema != null) {
				return false;
			}
		} else if (!m_dbSchema.equals(other.m_dbSchema)) {
			return false;
		}
		if (m_inRootID == null) {
			if (other.m_inRootID != null) {
				return false;
			}
		} else if (!m_inRootID.equals(other.m_inRootID)) {
			return false;
		}
		if (m_outRootID == null) {
			if (other.m_outRootID != null) {
				return false;
			}
		} else if (!m_outRootID.equals(other.m_outRootID)) {
			return false;
		}
		if (m_procedureName == null) {
			if (other.m_procedureName != null) {
				return false;
			}
		} else if (!m_procedureName.equals(other.m_procedureName)) {
			return false;
		}
		return true;
	}

	/**
	 * Matches on name, type, direction and index; equals ignores the index, so the index is
	 * compared separately.
	 */
	private StoredProcedureParameter getOppositeParameter(StoredProcedureParameter newParam)
	{
		// A probe with the opposite direction is compared through equals, which checks name, type,
		// direction and the owning procedure. indexOf gives only the first equal entry, and that
		// entry's position must match as well.
		if(newParam.getDirection().equals("IN"))
		{
			int outParamIndex = m_outParameters.indexOf(new StoredProcedureParameter(newParam.getParameterName(), newParam.getDataType(), newParam.getParameterIndex(), "OUT"));
			if(outParamIndex != -1 && m_outParameters.get(outParamIndex).getParameterIndex() == newParam.getParameterIndex())
				return m_outParameters.get(outParamIndex);
		}
		else
		{
			int inParamIndex = m_inParameters.indexOf(new StoredProcedureParameter(newParam.getParameterName(), newParam.getDataType(), newParam.getParameterIndex(), "IN"));
			if(inParamIndex != -1 && m_inParameters.get(inParamIndex).getParameterIndex() == newParam.getParameterIndex())
				return m_inParameters.get(inParamIndex);
		}		
		
		return null;
	}
	
	/**
	 * Inner class, so each parameter is bound to the StoredProcedure that created it, and that
	 * owner takes part in its equals and hashCode.
	 */
	public class StoredProcedureParameter
	{
		private static final String PARAMETER_NAME = "parametername";
		private static final String DATATYPE = "datatype";
		private static final String PARAMETER_INDEX = "parameterindex";
		private static final String DIRECTION = "direction";

		private String m_parameterName;
		private String m_dataType;
		private int m_parameterIndex;
		private String m_direction;
		
		/**
		 * Name that marks the return value at position -1; getReturnParameter and
		 * isReturnParameter both test for it.
		 */
		private static final String RETURN_PARAM_NAME = "__RETURN__";		

		public StoredProcedureParameter(String parameterName, String dataType, int parameterIndex, String direction)
		{
			m_parameterName = parameterName;
			m_dataType = dataType;
			m_parameterIndex = parameterIndex;
			m_direction = direction;
		}
		
		public StoredProcedureParameter(Config config)
		{
			setFromConfig(config);
		}

		public String getParameterName()
		{
			return m_parameterName;
		}
		
		public String getDataType()
		{
			return m_dataType;
		}
		
		public int getParameterIndex()
		{
			return m_parameterIndex;
		}
		
		public String getDirection()
		{
			return m_direction;
		}
		
		public void setDirection(String direction)
		{
			m_direction = direction;
		}
				
		/**
		 * Missing keys fall back to an empty string or position 0, so an incomplete node becomes a
		 * parameter at position 0.
		 */
		private void setFromConfig(Config config)
		{
			m_parameterName = config.getString(PARAMETER_NAME, "");
			m_dataType = config.getString(DATATYPE, "");
			m_parameterIndex = config.getInt(PARAMETER_INDEX, 0);
			m_direction = config.getString(DIRECTION, "");
		}
		
		public void restoreState(Config config)
		{
			 config.set(PARAMETER_NAME, m_parameterName);
			 config.set(DATATYPE, m_dataType);
			 config.set(PARAMETER_INDEX, m_parameterIndex);
			 config.set(DIRECTION, m_direction);
		}

		/**
		 * Is this a special return parameter?
		 */
		public boolean isReturnParameter() 
		{
			if (m_parameterIndex == -1 && RETURN_PARAM_NAME.equals(m_parameterName)) 
			{
				return true;
			} 
			else 
			{
				return false;
			}
		}
		
		@Override
		public String toString() 
		{
			// Prints as "name direction type", for example "id IN OUT INTEGER".
			return getParameterName() + " " + getDirection() + " " + getDataType();
		}

		private StoredProcedure getOuterType()
		{
			return StoredProcedure.this;
		}

		/**
		 * The hash includes the owner's hash, so changing the owner's name or root ids changes the
		 * parameter's hash while it sits in a hashed collection.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + this.getOuterType().hashCode();
			result = prime * result + ((m_dataType == null) ? 0 : m_dataType.hashCode());
			result = prime * result + ((m_direction == null) ? 0 : m_direction.hashCode());
			result = prime * result + ((m_parameterName == null) ? 0 : m_parameterName.hashCode());
			return result;
		}

		/**
		 * The position is not compared here; getOppositeParameter checks it on its own.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (obj == null)
			{
				return false;
			}
			if (getClass() != obj.getClass())
			{
				return false;
			}
			StoredProcedureParameter other = (StoredProcedureParameter) obj;
			if (!getOuterType().equals(other.getOuterType()))
			{
				return false;
			}
			if (m_dataType == null)
			{
				if (other.m_dataType != null)
				{
					return false;
				}
			}
			else if (!m_dataType.equals(other.m_dataType))
			{
				return false;
			}
			if (m_direction == null)
			{
				if (other.m_direction != null)
				{
					return false;
				}
			}
			else if (!m_direction.equals(other.m_direction))
			{
				return false;
			}
			if (m_parameterName == null)
			{
				if (other.m_parameterName != null)
				{
					return false;
				}
			}
			else if (!m_parameterName.equals(other.m_parameterName))
			{
				return false;
			}
			return true;
		}		
	}
}
