/*
 * Singleton registry of byte-array encoding helpers keyed by schema ID. The single instance is
 * created when the class initialises, and the map is filled only by its constructor, from the
 * ByteArrayEncodingPlugin service references. Each lookup delegates to the helper for the given
 * schema ID, and returns null when the ID is null or has no helper.
 */
package com.talnoro.a3.bytes;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.Hashtable;
import java.util.Map;

public class ByteArrayEncodingPluginManager {

	private static final ByteArrayEncodingPluginManager instance = new ByteArrayEncodingPluginManager();

	public static ByteArrayEncodingPluginManager getInstance() {
		return instance;
	}

	private ByteArrayEncodingPluginManager() {
		loadPlugins();
	}

	/**
	 * Although declared after the constructor, this initializer runs before the constructor body,
	 * so loadPlugins finds the map already created. Hashtable rejects null keys and values, so a
	 * plugin with a null schema ID or helper fails in put and is caught below.
	 */
	private final Map<String, ByteArrayEncoding> helpers = new Hashtable<String, ByteArrayEncoding>();

	private void loadPlugins() {
		for (final ServiceReference<ByteArrayEncodingPlugin> extension : ServiceRegistry.getServiceReferences(
				ByteArrayEncodingPlugin.EXTENSION_POINT_ID)) {

			try {
				final ByteArrayEncodingPlugin plugin = extension.getService();
				// A second plugin for the same schema ID replaces the earlier helper; the
				// duplicate is only logged.
				if (helpers.put(plugin.getSchemaID(), plugin.getHelper()) != null) {
					LoggerFactory.getLogger(ByteArrayEncodingPluginManager.class.getName()).log(Level.ERROR,
							"Duplicate entry added for schemaID " + plugin.getSchemaID() + " by " + extension.getUniqueIdentifier()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (final NoClassDefFoundError e) {
				// NoClassDefFoundError is an Error, not an Exception, so it needs its own handler;
				// either failure skips just that plugin.
				LoggerFactory.getLogger(ByteArrayEncodingPluginManager.class.getName()).log(
					Level.INFO,
					"Plug-in unable to load bytes encoding object for " + extension.getUniqueIdentifier()); //$NON-NLS-1$
			} catch (final Exception ex) {
				LoggerFactory.getLogger(ByteArrayEncodingPluginManager.class.getName()).log(
					Level.INFO,
					"Unable to load the " + extension.getUniqueIdentifier() + " plug-in: " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	public String getEncodingForContents(byte[] bytes, String parentSchemaID, MessageFieldNode header) {
		if (parentSchemaID == null) {
			return null;
		}
		ByteArrayEncoding enc = helpers.get(parentSchemaID);
		if (enc != null) {
			return enc.getEncodingForContents(bytes, header);
		}

		return null;
	}

	public String getEncodingForField(String parentSchemaID, MessageFieldNode field, MessageFieldNode header) {
		if (parentSchemaID != null) {
			ByteArrayEncoding enc = helpers.get(parentSchemaID);
			if (enc != null) {
				return enc.getEncodingForField(field, header);
			}
		}
		return null;
	}
	
	public String getEncodingForContents(byte[] contents, String schemaId) {
		if (schemaId == null) {
			return null;
		}

		ByteArrayEncoding enc = helpers.get(schemaId);
		if (enc != null) {
			// This overload has no header, so the helper receives null for it.
			String ret = enc.getEncodingForContents(contents, null);
			if (ret!=null) {
				return ret;
			}
		}
		
		return null;
	}
	
	

}
