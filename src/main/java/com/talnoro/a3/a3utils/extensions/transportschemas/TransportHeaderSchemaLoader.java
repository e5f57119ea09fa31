/*
 * Reads the com.talnoro.a3.transportHeaderSchemas extension point and registers one message schema
 * with MessageFormatterManager for each schema child of each transport element. Each schema's file
 * is resolved inside the bundle that contributed the extension and wrapped in a
 * TransportHeaderSchemaSource. Its ID is built from the transport type and the schema type.
 */
package com.talnoro.a3.a3utils.extensions.transportschemas;

import com.talnoro.a3.a3utils.DefaultMessageSchema;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.utils.EclipseUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * loads all the extension point files and register the appropriate schemas in
 * the hub
 */
public class TransportHeaderSchemaLoader {
    public static void registerExtensions() {
        // The whole loop sits in one try, so the first exception is logged once and stops every
        // schema not yet registered.
        try {
            for (IConfigurationElement transportElement : EclipseUtils.getConfigurationElementsFor( "com.talnoro.a3.transportHeaderSchemas" ) ) {
                String transportName = transportElement.getAttribute( "transportType" );
                for (IConfigurationElement schemaElement : transportElement.getChildren( "schema" )) {
                    String type = schemaElement.getAttribute( "type" );
                    String gscFilePath = schemaElement.getAttribute( "gscFile" );
                    String name = schemaElement.getAttribute("name");
                 // getting the bundle from which extension point gets contributed
                    String bundleName = transportElement.getDeclaringExtension().getContributor().getName();
                    final Bundle bundle = Platform.getBundle(bundleName);
                    URL gscFileURL = FileLocator.find(bundle, new Path(gscFilePath), null);
                    // A missing file is only logged; the loop goes on to build and register the
                    // schema with the null URL.
                    if (gscFileURL == null) {
                        LoggerFactory.getLogger(TransportHeaderSchemaLoader.class.getName()).log( Level.ERROR,
                        		"Plug-in " + bundleName + " was unable to load schema file : " + gscFilePath);
                    }
                    TransportHeaderSchemaSource schemaSource = new TransportHeaderSchemaSource(name, gscFileURL);
                    // The schema ID joins transport type and schema type with a dot, so a
                    // transportType of t and a type of header give t.header.
                    DefaultMessageSchema messageSchema = new DefaultMessageSchema( transportName + "." + type, schemaSource);
                    MessageFormatterManager.registerMessageSchema( messageSchema, schemaSource);
                }
            }
        } catch (Exception ex) {
            LoggerFactory.getLogger(TransportHeaderSchemaLoader.class.getName()).log( Level.ERROR, "Unable to load the MessageSchemaItem extension: " + ex.getMessage() );
        }
    }

}
