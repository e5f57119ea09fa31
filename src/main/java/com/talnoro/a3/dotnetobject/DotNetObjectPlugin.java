/*
 * Registers the .NET object support as four extensions: a schema type, a node formatter, a field
 * expander and content recognition. The host asks getInstance for each ID and receives the
 * matching object. The node formatter is linked to the content recognition and field expander by
 * their IDs, so those IDs must stay in step with the registered extensions.
 */
package com.talnoro.a3.dotnetobject;

import com.talnoro.a3.a3utils.contentrecognition.api.ContentRecognitionPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.dotnetobject.expander.DotNetObjectFieldExpanderFactory;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaTypePlugin;
import com.talnoro.type.NativeTypes;

import java.util.Arrays;

public class DotNetObjectPlugin extends A3Plugin {

    /**
     * The static SchemaTypeDescriptor for this schema object type
     */
    public final static SchemaTypeDescriptor DOTNET_SCHEMA_TYPE_DESCRIPTOR = new SchemaTypeDescriptor( GHMessages.DotNetObjectPlugin_dotNetObj1, "com/talnoro/a3/dotnetobject/dotnet16.png", GHMessages.DotNetObjectPlugin_containAssemblyFile,
            SchemaTypeDescriptor.SchemaCategory.Objects );
    
	private final String DESCRIPTION = GHMessages.DotNetObjectPlugin_supportDotNetObj;
    
    private static final String ROOT_SELECTION_ID                = "dotnetobject.schema.source.plugin";
    private static final String NODE_FORMATTER_FEATURE_ID        = "dotnetobject.nodeformatter";
    private static final String FIELD_EXPANDER_ID                = "dotnetobject.fieldexpander";
    /**
     * Protected so DotNetObjectContentRecognition in the same package can return the same ID from
     * getID.
     */
    protected static final String CONTENT_RECOGNITION_ID         = "dotnetobject.contentrecognition";
    
    /**
     * Each entry pairs a host extension point with one of the IDs that getInstance recognises.
     */
    private final A3Extension[] m_extensions = {
			new A3Extension( SchemaTypePlugin.EXTENSION_POINT_ID,   ROOT_SELECTION_ID                      ),
			new A3Extension( NodeFormatterFeature.EXTENSION_POINT_ID,    NODE_FORMATTER_FEATURE_ID                      ),
			new A3Extension( FieldExpanderPlugin.EXTENSION_POINT_ID,    FIELD_EXPANDER_ID                      ),
			new A3Extension( ContentRecognitionPlugin.EXTENSION_POINT_ID,    CONTENT_RECOGNITION_ID                      )
		};
    
	public String getDescription() {
		return DESCRIPTION;
	}
    
    public Iterable<A3Extension> getExtensions() {
        // Returns a fixed-size list view over the array.
        return Arrays.asList( m_extensions );
    }
    
    /**
     * Unknown IDs return null. A null ID throws NullPointerException from the first equals call.
     */
    public Object getInstance(String extensionID) {

		if( extensionID.equals( ROOT_SELECTION_ID ) ) {
			return new SchemaTypePlugin( DotNetObjectSchemaSource.TYPE, DOTNET_SCHEMA_TYPE_DESCRIPTOR, true, null );
		}
		else if( extensionID.equals( NODE_FORMATTER_FEATURE_ID ) ) {		
			// The formatter refers to the content recognition and field expander by ID, and
			// applies to byte array, string and XML fields.
			return new NodeFormatterFeature( NODE_FORMATTER_FEATURE_ID, DOTNET_SCHEMA_TYPE_DESCRIPTOR,
					                         null, CONTENT_RECOGNITION_ID, FIELD_EXPANDER_ID, null, null, 
					                         NativeTypes.BYTE_ARRAY.getInstance(), NativeTypes.STRING.getInstance(), NativeTypes.XML.getInstance());
		}		
		else if( extensionID.equals( FIELD_EXPANDER_ID ) ) {		
			return new FieldExpanderPlugin(FIELD_EXPANDER_ID, new DotNetObjectFieldExpanderFactory(), DotNetObjectSchemaSource.TYPE);
		}		
		else if( extensionID.equals( CONTENT_RECOGNITION_ID ) ) {		
			return new ContentRecognitionPlugin(new DotNetObjectContentRecognition());
		}		
		
		return null;
    }
}
