/*
 * Maps a type-plugin ID to the supported field types and the TypeMapper that plugin declares, held
 * in a lazily built singleton. Building it registers four built-in plugins, then every TypePlugin
 * extension, and adds each list to the shared TypeManager. The static accessors trigger that build
 * on first use. getTypeMapperForId substitutes a SimpleTypeMapper when none is registered.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.A3Core;
import com.talnoro.a3.a3core.A3Extension;
import com.talnoro.type.SimpleTypeMapper;
import com.talnoro.type.TypeList;
import com.talnoro.type.TypeManager;
import com.talnoro.type.TypeMapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TypeSupportManager {
	/**
	 * Lazily created shared instance, accessed through the static methods.
	 */
	private static TypeSupportManager s_typeManager;

	/**
	 * Lazy creation, synchronised so that other callers wait until the manager is built and
	 * initialised.
	 */
	public static synchronized TypeSupportManager getTypeManager() {
		if (s_typeManager == null) {
			s_typeManager = new TypeSupportManager();
			// s_typeManager is assigned before initialisation and the lock is reentrant, so a
			// plugin that calls back into getTypeManager on the same thread sees the partly filled
			// manager.
			X_initialiseFromA3(s_typeManager);
		}

		return s_typeManager;
	}

	private static void X_initialiseFromA3(TypeSupportManager manager) {
		MapMessageTypePlugin mapSup = new MapMessageTypePlugin();
		manager.X_register(mapSup.getID(), mapSup.getSupporttedFieldTypes(), mapSup.getTypeMapper());

		TextMessageTypePlugin textSup = new TextMessageTypePlugin();
		manager.X_register(textSup.getID(), textSup.getSupporttedFieldTypes(), textSup.getTypeMapper());

		XMLTextMessageTypePlugin xmlSup = new XMLTextMessageTypePlugin();
		manager.X_register(xmlSup.getID(), xmlSup.getSupporttedFieldTypes(), xmlSup.getTypeMapper());

		RawByteArrayMessageTypePlugin rawSup = new RawByteArrayMessageTypePlugin();
		manager.X_register(rawSup.getID(), rawSup.getSupporttedFieldTypes(), rawSup.getTypeMapper());


		// Extensions are registered after the built-ins, so one reusing a built-in ID replaces its
		// list and mapper in the maps. Only NoClassDefFoundError is caught here, and other
		// failures, such as a failed cast, propagate out of getTypeManager.
		for (Iterator<A3Extension> i = A3Core.getExtensions(TypePlugin.EXTENSION_POINT_ID).iterator(); i.hasNext();) {
			A3Extension extension = i.next();
			try {
				TypePlugin plugin = (TypePlugin) A3Core.getInstance(extension.getUniqueIdentifier());

				if (plugin != null) {
					manager.X_register(plugin.getID(), plugin.getSupporttedFieldTypes(), plugin.getTypeMapper());
				} else {
					System.err.println("Plugin failed to return TypePlugin object for " + extension.getUniqueIdentifier());
				}

			} catch (NoClassDefFoundError ncde) {
				Logger.getLogger(TypeSupportManager.class.getName()).log(Level.INFO, "Plugin unable to load TypePlugin object for " + extension.getUniqueIdentifier() + " as missing JARs");
			}
		}

	}

	public static TypeList getSupportedTypesForId(String id) {
		// May return null, either for an unregistered ID or for a plugin whose list is null, as
		// XMLTextMessageTypePlugin's is.
		return getTypeManager().getSupportedTypes(id);
	}

	public static TypeMapper getTypeMapperForId(String id) {
		TypeMapper mapper = getTypeManager().getTypeMapper(id);
		if (mapper == null) {
			mapper = new SimpleTypeMapper();
		}
		return mapper;
	}

	private final Map<String, TypeList> m_typeListMap = new HashMap<String, TypeList>();

	private final Map<String, TypeMapper> m_typeMapperMap = new HashMap<String, TypeMapper>();

	private TypeSupportManager() {
	};

	private void X_register(String id, TypeList supportedTypes, TypeMapper mapper) {
		m_typeListMap.put(id, supportedTypes);
		m_typeMapperMap.put(id, mapper);
		TypeManager.getTypeManager().addTypeList(supportedTypes);
	}

	private TypeList getSupportedTypes(String id) {
		return m_typeListMap.get(id);
	}

	private TypeMapper getTypeMapper(String id) {
		return m_typeMapperMap.get(id);
	}
}
