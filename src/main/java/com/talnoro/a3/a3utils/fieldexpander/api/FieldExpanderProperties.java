/*
 * Holds the configuration of one field expander: a fixed ID and schema provider, a mutable schema
 * name and root ID, and a map of generic string properties. Booleans and ints are stored as text
 * in that map and parsed back by the typed getters. saveTo and loadFrom move the state to and from
 * a Config tree. An expander shares one instance with the nodes it marks, and the copy constructor
 * gives an independent map.
 */
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.config.Config;
import com.talnoro.schema.CachingSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FieldExpanderProperties
{
	/**
	 * Never null: a null provider passed to the constructor is replaced by the static default.
	 * getSchema and getSchemaSource resolve through it using whatever schema name is current.
	 */
	private final transient SchemaProvider     m_schemaProvider;

	private final String m_id;
	private String m_schemaName;
	private String m_root;

	/**
	 * Never holds a null value, because put with null removes the key instead.
	 */
	private final Map< String, String > m_generic = new HashMap< String, String >();

	public FieldExpanderProperties( SchemaProvider schemaProvider, String id )
	{
		m_schemaProvider = schemaProvider == null ? StaticSchemaProvider.getSchemaProvider( ) : schemaProvider;

		if( id == null )
		{
			throw new IllegalArgumentException( );
		}

		m_id = id;
	}

	/**
	 * Copies ID, provider, schema name, root and all generic entries into a fresh map, so later
	 * puts on either object do not affect the other.
	 */
	public FieldExpanderProperties( FieldExpanderProperties other )
	{
		this( other.getSchemaProvider(), other.getId() );

		setRoot(other.getRoot());
		setSchemaName(other.getSchemaName());
		put(other);
	}

	public final String getId( )
	{
		return m_id;
	}

	public final SchemaProvider getSchemaProvider( )
	{
		return m_schemaProvider;
	}

	public String getSchemaName()
	{
		return m_schemaName;
	}

	public Schema getSchema()
	{
		return m_schemaProvider.getSchema(getSchemaName());
	}

	public final SchemaSource getSchemaSource()
	{
		// A caching source is replaced by whatever CachingSchemaSource.getSchemaSource returns for
		// it before being handed out.
		SchemaSource source = m_schemaProvider.getSourceBySchema(getSchemaName());
		if (source instanceof CachingSchemaSource)
		{
			source = CachingSchemaSource.getSchemaSource(source);
		}
		return source;
	}

	public final void setSchemaName( String schema )
	{
		m_schemaName = schema;
	}

	public final void setRoot( String rootID )
	{
		m_root = rootID;
	}

	public final String getRoot( )
	{
		return m_root;
	}

	@Override
	public String toString( )
	{
		return getSchemaName() + ", " + getRoot() + ", " + m_generic;
	}

	/**
	 * Writes ID, schema name and root as attributes, plus one property child per generic entry.
	 * loadFrom reads these back but not the ID, which is fixed at construction.
	 */
	public void saveTo( Config propsConfig )
	{
		propsConfig.setName( "fieldExpander" );

		propsConfig.set( "fieldExpanderID", getId() );
		propsConfig.set( "fieldSchema", getSchemaName() );
		propsConfig.set( "fieldSchemaRoot", getRoot() );

		for( String propertyName : keySet() )
		{
			Config propertyChild = propsConfig.createNew( "property");
			propertyChild.set( "name", propertyName );
			propertyChild.set( "value", get( propertyName ) );

			propsConfig.addChild( propertyChild );
		}
	}

	@SuppressWarnings("unchecked")
	public final void loadFrom( Config config )
	{
		setSchemaName( config.getString( "fieldSchema" ) );
		setRoot( config.getString( "fieldSchemaRoot" ) );

		// Every child goes to loadProperty, which ignores those not named property. Loaded entries
		// are added to the existing map rather than replacing it.
		for( Iterator<Config> i = config.getChildren( ).iterator( ); i.hasNext( ); )
		{
			loadProperty( i.next( ) );
		}
	}

	/**
	 * Takes a property from an xml structure and placesit into this structure.
	 * @param propertyConfig
	 */
	protected void loadProperty( Config propertyConfig )
	{
		if (propertyConfig.getName().equals("property"))
		{
			String propName  = propertyConfig.getString( "name" );
			String propValue = propertyConfig.getString( "value" );

			put( propName, propValue );
		}
	}

	public final String get( String key )
	{
		return m_generic.get( key );
	}

	public final boolean get( String key, boolean defaultValue )
	{
    	String v = m_generic.get( key );
		// Since null values are never stored, the default applies only to a missing key. Example:
		// a stored value of yes gives false, because Boolean.valueOf accepts only true, ignoring
		// case.
		return v == null && !m_generic.containsKey( key ) ? defaultValue : Boolean.valueOf( v ).booleanValue( );
	}
	
	public int get( String key, int defaultValue )
	{
		String v = m_generic.get( key );
		try
		{
			// Example: 42 gives 42. A missing key, text such as 4x, or a number outside the int
			// range gives defaultValue.
			return v != null ? Integer.parseInt( v, 10 ) : defaultValue;
		}
		catch( NumberFormatException e )
		{
			return defaultValue;
		}
	}

	public final void put( String key, String value )
	{
		if( value != null)
		{
			m_generic.put(key, value);
		}
		else
		{
			m_generic.remove( key );
		}
	}

	public void put( String key, boolean value )
	{
		put( key, Boolean.toString( value ) );
	}

	public void put( String key, int value )
	{
		put( key, Integer.toString( value ) );
	}

	public final boolean containsKey( String key )
	{
		return m_generic.containsKey( key );
	}
	
	public final Set< String > keySet( )
	{
		return m_generic.keySet( );
	}

	public final void remove( String name )
	{
		put( name, null );
	}

	public final void put( FieldExpanderProperties other )
	{
		// Adds or overwrites entries from the other map; keys missing there are kept, and ID,
		// schema name and root are not copied.
		m_generic.putAll( other.m_generic );
	}

	@Override
	public int hashCode( )
	{
		// Uses only the ID, which equals also compares, so equal objects always share a hash code.
		return m_id.hashCode( );
	}

	@Override
	public boolean equals( Object obj )
	{
		if( this == obj )
		{
			return true;
		}
		if( obj == null )
		{
			return false;
		}
		if( getClass( ) != obj.getClass( ) )
		{
			return false;
		}
		FieldExpanderProperties other = (FieldExpanderProperties) obj;
		// Equal only when class, generic map, ID, root and schema name all match; the schema
		// provider is not compared.
		if( m_generic == null )
		{
			if( other.m_generic != null )
			{
				return false;
			}
		}
		else if( !m_generic.equals( other.m_generic ) )
		{
			return false;
		}
		if( m_id == null )
		{
			if( other.m_id != null )
			{
				return false;
			}
		}
		else if( !m_id.equals( other.m_id ) )
		{
			return false;
		}
		if( m_root == null )
		{
			if( other.m_root != null )
			{
				return false;
			}
		}
		else if( !m_root.equals( other.m_root ) )
		{
			return false;
		}
		if( m_schemaName == null )
		{
			if( other.m_schemaName != null )
			{
				return false;
			}
		}
		else if( !m_schemaName.equals( other.m_schemaName ) )
		{
			return false;
		}
		return true;
	}


}
