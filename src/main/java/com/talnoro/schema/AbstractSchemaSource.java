/*
 * Base schema source whose constructor restores the location, source type and display name from an
 * optional Config, and whose refresh hands off to the subclass's refreshSchema. The type is looked
 * up in three places in turn. The URI text is also looked up in three places. That text then gets
 * tags replaced through a lazily built tag replacer, has backslashes turned into slashes, and is
 * made into a URI, with a file scheme added for FILE sources that have a drive, root or UNC
 * prefix. The id is fixed at construction and comes from the argument or from the config.
 * Staleness starts false and becomes true only through setStale().
 */
package com.talnoro.schema;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.node.INode;
import com.talnoro.rule.RuleMatchable;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

/**
 * This class provides an abstract base implementation of the {@link SchemaSource} interface
 * that takes care of storing and restoring the data.
 */
public abstract class AbstractSchemaSource  implements SchemaSource, RuleMatchable {

    /**
     * Config name for display name
     */
    public static final String DISPLAY_NAME_CF = "displayname";

    /**
     * Config name for URI
     */
    public static final String URI_CF = "uri";

    /**
     * Config name for the source type
     * @see LocationType
     */
    public static final String SOURCE_TYPE_CF = "sourceType";
    
    /**
     * Config key for the id; the constructor reads it through getID(Config) only when no explicit
     * id is passed.
     */
    public static final String ID_CF = "id";

    private static final boolean STALE_DEFAULT = false; // local schemas should not be stale when created


	/**
	 * These three names are fallbacks, consulted only when the uri and sourceType keys are missing
	 * from the config.
	 */
	public static final String LOCATION_URI_CHILD = "locationURI";
	public static final String LOCATION_CHILD = "location";
	public static final String LOCATION_TYPE_CHILD = "locationtype";
    /**
     * Assigned once in the constructor, after restoreState has already run.
     */
    private final String id;
    private URI uri;

    /**
     * Returns null for a null config, and whatever getString gives for a missing key.
     */
    protected static String getID(Config config) {
        return config == null ? null : config.getString(ID_CF);
    }

    private boolean m_stale =  STALE_DEFAULT; // local schemas should not be stale when created

    /**
     * Source type.
     * @see LocationType
     */
    private LocationType sourceType = LocationType.FILE;
	/**
	 * Created on first use by getTagReplacer, which can happen during construction because
	 * restoreState calls replaceTags.
	 */
	private TagDataStoreTagReplacer replacer;

    /**
     * Never set here; subclasses assign it and getGroupingPath returns it.
     */
    protected String groupingPath;
	private String displayName;

    protected AbstractSchemaSource(String id) {
        this(id, (Config) null);
    }

    protected AbstractSchemaSource(Config config) {
        this(null, config);
    }

	/**
	 * restoreState runs before the id is set, so it must not depend on getID(); an explicit id
	 * wins over the config id. With a null config the defaults stay: uri null, type FILE, not
	 * stale.
	 */
	protected AbstractSchemaSource(String id, Config config) {
        restoreState( config );
        this.id = id != null ? id : getID(config);
    }

    /**
     * Called only through the final refresh method, so every refresh takes this path.
     */
    protected abstract Schema refreshSchema(SchemaWarningHandler handler) throws Exception;

    /**
     * Restore our state from config.
     * @param config The config to restore from.
     */
    private void restoreState(Config config)
    {

    	if (config != null) {
    		LocationType type = getLocationType(config) ;
    		String uriString = parseUriString(config, type) ;
    		// A null or unparseable string leaves the uri null instead of throwing.
    		setURI(uriString) ;

    		// A type found nowhere in the config keeps the current sourceType, which is FILE by
    		// default.
    		if (type != null ) {
    			setSourceType(type);
    		}

    		String name = config.getString(DISPLAY_NAME_CF) ;
    		setDisplayName(name) ;
    		
    		// Every restored source starts out not stale, whatever it was when saved.
    		setStale(STALE_DEFAULT);
    	}
    }

	private LocationType getLocationType(Config config) {
		// Lookup order: the sourceType key, then a locationtype attribute, then a locationtype
		// child element; the first non-null value wins.
		LocationType type = config.getEnum(LocationType.class, SOURCE_TYPE_CF, null) ;

		if ( type == null ) {
			// fall back to the location type attribute
			type = config.getEnum(LocationType.class, LOCATION_TYPE_CHILD, null) ;
		}
		
		if ( type == null ) {
			// fall back to the location type child element
			Config tempChild = config.getChild(LOCATION_TYPE_CHILD) ;
			if ( tempChild != null ) {
				type = tempChild.getEnum(LocationType.class, LOCATION_TYPE_CHILD, null) ;
			}
		}
		
		return type;
	}

	private String parseUriString(Config config, LocationType type) {
		String uriString = getURIString(config) ;
		String result = null ;

		if ( uriString != null ) {
	    	uriString = replaceTags(uriString);
			// once the tags are replaced, convert any \ to /
	        if ( uriString.contains("\\")) {
	        	uriString = uriString.replace("\\", "/") ;
	        }

	        try {
	        	// if just a file name or relative path, we don't care about any scheme that might be there
		        if (FilenameUtils.getPrefixLength(uriString) == 0) {
		        	result = createURI(null, uriString).toString();
		        } 
		        // there is some kind of scheme/network specified
		        else {
		    		// the URI needs a leading slash to keep the createURI method happy
		            if (!uriString.startsWith("/")) {
		                uriString = "/" + uriString;
		            }

		            String scheme = null;
		            // when the location type is FILE, treat the location as a file
		            if (type == LocationType.FILE) {
		            	scheme = "file";
		            }
		            
			        result = createURI(scheme, uriString).toString() ;
		        }

	        } catch (URISyntaxException e) {
                // The failure is only logged; result stays null and the caller's setURI then
                // clears the uri.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
	        }
		}

		return result;
	}
	
	/**
	 * Create an instance of URI using a scheme and scheme specific string.
	 * Falls back to the multi-argument URI constructor, which encodes invalid characters.
	 * @param scheme
	 * @param schemeSpecificPart not allowed to be null.  It must at least be and empty string
	 * @return
	 * @throws URISyntaxException
	 */
	private URI createURI(String scheme, String schemeSpecificPart)
			throws URISyntaxException {
		// The single-string constructor is tried first; if it throws, the three-argument
		// constructor is used instead, which quotes illegal characters. For example, "dir/my
		// a.xsd" fails at first and then comes back with the space encoded as %20.
		try {
			if (StringUtils.isBlankOrNull(scheme)) {
				return new URI(schemeSpecificPart) ;
			}
			else {
				StringBuilder spec = new StringBuilder(scheme) ;
				spec.append(":") ;
				if ( !schemeSpecificPart.startsWith("//")) {
					spec.append("//") ;
				}
				spec.append(schemeSpecificPart) ;
				return new URI(spec.toString()) ;
			}

		} catch (URISyntaxException e) {
		}
		
		// Creating the URI from a single string fails on characters such as spaces,
		// which are handled by encoding the URI parts.
		return new URI(scheme, schemeSpecificPart, null);
	}

	private String getURIString(Config config) {
		// Source order: the uri key, then the text of a location child (tags replaced here as
		// well), then the text of a locationURI child; returns null when none exist.
		String configUrl = config.getString(URI_CF);
		if (configUrl == null) {
			Config cfgLoc = config.getChild(LOCATION_CHILD);
			if (cfgLoc != null) {
				String location = cfgLoc.getTextValue();
				configUrl = replaceTags(location);
			} else {
				Config cfgURL = config.getChild(LOCATION_URI_CHILD);
				if (cfgURL != null) {
					configUrl = cfgURL.getTextValue();
				}
			}
		}
		return configUrl;
	}

	private String replaceTags(String uriString) {
		// String.valueOf turns a null result into the text "null" rather than returning null.
		try {
			return String.valueOf(getTagReplacer().processTaggedString(uriString));
		} catch (TagNotFoundException e1) {
			// if the tag is missing,  cannot be resolved.  Assume that the uriString uses
			// some other kind of parameterisation that cannot be understood here
			return uriString;
		}
	}
	
	/**
	 * Final and lazily built with a fresh DefaultTagDataStore; the same replacer is reused for
	 * every later call on this instance.
	 */
	protected final TagDataStoreTagReplacer getTagReplacer() {
		if (replacer == null) {
			DefaultTagDataStore tagStore = new DefaultTagDataStore();
			replacer = new TagDataStoreTagReplacer(tagStore);
		}
		return replacer;
	}
	
	/**
	 * A null uri gives null. Tags are replaced only when a replacer is supplied. Text with a
	 * backslash is treated as a file path through File.toURI, which makes it absolute. Other text
	 * is encoded by GeneralUtils.encodeURIString and parsed. A parse failure prints the stack
	 * trace and returns null.
	 */
	public static URI getURI(String uri, TagReplacer tagReplacer) {
		if (uri != null) {
			if ( tagReplacer != null ) {
				uri = String.valueOf(tagReplacer.processTaggedString(uri));
			}
			try {
				if (uri.indexOf('\\') >= 0)
				{
					return new File(uri).toURI();
				}
				else
				{
					return URI.create(GeneralUtils.encodeURIString(uri));
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
     * Set the location of the schema this Source represents.
     * @param uri the new URI in the URI format, as a string.
     */
    public final void setURI(String uri) 
    {
    	// The return skips the null fallback, so the uri is cleared only when the string is null
    	// or fails to parse.
    	if (uri != null) {
    		try {
				setURI(new URI(uri));
				return ;
			} catch (URISyntaxException e) {
			}
        }
    	
		setURI((URI)null);
    }

    @Override
    public final Schema refresh(SchemaWarningHandler handler) throws Exception
    {
        return refreshSchema(handler);
    }

    /**
     * Set the type of this Source.
     * @param sourceType The new source type.
     * @see LocationType 
     */
    protected final void setSourceType(final LocationType sourceType) {
    	// A null type falls back to FILE, so getSourceType never returns null.
    	LocationType type = sourceType;
    	if (type == null) {
    		type = LocationType.FILE;
    	}
        this.sourceType = type;
    }

    @Override
    public LocationType getSourceType() {
        return sourceType;
    }


    @Override
    public final String getID() {
        return id;
    }

    @Override
    public String getDisplayName() {
    	return displayName;
    }

    public final void setDisplayName( String displayName ) {
    	this.displayName = displayName ;
    }
    
    @Override
    public final URI getURI() {
        return uri;
    }

    /**
     * Set the location of the schema this Source represents.
     * @param uri the new URI
     */
    protected final void setURI(URI uri) {
        this.uri = uri;
    }

    @Override
    public final void setStale() {
    	setStale(true);
    }

    /**
     * Set whether this source needs to be refreshed.
     * @param needsRefresh The new state to set.
     */
    protected final void setStale(boolean needsRefresh) {
        m_stale = needsRefresh;
    }

    @Override
    public final boolean isStale() {
        return m_stale;
    }

    @Override
    public FieldAction getPreEditFieldAction(FieldAction basic) {
        return basic;
    }

    @Override
    public boolean isFieldActionSupported(INode<?> node, Class<?> fieldActionType) {
        return true;
    }
    
    @Override
    public final String getGroupingPath() {
        return groupingPath;
    }
    
    @Override
    public String getInlineSource() {
        return null;
    }
    
    @Override
    public String convertMetaType(String metaTypeString) {
        return metaTypeString;
    }
    
    /**
     * Allow the {@link SchemaSource} to choose whether {@link Definition}s from
     * this source can be used in matching.
     * 
     * <p>This defaults to <tt>true</tt>, so should be overridden if another
     * behaviour is desired</p>
     */
    @Override
    public boolean isMatchable() {
        return true;
    }
    
    @Override
    public boolean pushOnPerformanceTest() {
    	return false;
    }
}
