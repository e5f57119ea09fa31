/*
 * Keeps process-wide static registries of message formatters, message schemas and payload
 * mediators, each looked up by string ID. Formatters are grouped into CompiledType buckets by the
 * compiled type each one reports. getFormatters lists a single bucket, while getFormatter searches
 * every bucket for an ID. Schemas and mediators are plain ID maps, and registering a schema may
 * also publish its schema source to StaticSchemaProvider. Lookups return an empty iterator, null
 * or a default when nothing is registered.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FormatterManager {

	private static Map<String, CompiledType> m_formatters=new HashMap<String, CompiledType>();
	private static Map<String, MessageSchema> m_messageSchemas = new HashMap<String, MessageSchema>();
	private static Map<String, MessagePayloadMediator> m_messagePayloadMediators= new HashMap<String, MessagePayloadMediator>();
	
	public static boolean formatterExists(String formatterID) {
		if (getFormatter(formatterID)!=null ) return true;
		return false;
	}
	
	
	public static Iterator<MessageFormatter> getFormatters(String type) {
		CompiledType compiledType=(CompiledType) m_formatters.get(type);
		if(compiledType==null){
			return new ArrayList<MessageFormatter>().iterator();
		}
		return compiledType.getFormatters();
	}
	
	public static MessageFormatter getFormatter(String id) {
		if(id==null ) return null;
		
		// Buckets are visited in HashMap order, so if two compiled types hold the same formatter
		// ID, which one is returned is unspecified.
		Iterator<FormatterManager.CompiledType> i = m_formatters.values().iterator();
		while ( i.hasNext()) {
			CompiledType compiledType= i.next();
			if(compiledType.getFormatter(id)!=null)
				return compiledType.getFormatter(id);
		}
		return null;
	}


	public static MessageSchema getMessageSchema(String formatterID) {
		MessageSchema schema = m_messageSchemas.get(formatterID);
		// An unknown ID yields a fresh DefaultMessageSchema on every call, and it is not stored,
		// so a later registration still takes effect.
		if (schema == null) {
			schema = new DefaultMessageSchema(formatterID);
		}
		return schema;
	}
	
	public static void registerMessagePayloadMediator(String id, MessagePayloadMediator mediator) {
		m_messagePayloadMediators.put(id, mediator);
	}

	public static void registerMessageSchema(MessageSchema messageSchema) {
		// A second schema with the same ID replaces the first.
		m_messageSchemas.put(messageSchema.getID(), messageSchema);
		
		if (StaticSchemaProvider.getSchemaProvider().getSource(messageSchema.getMessageSchema()) == null) {
			SchemaSource schemaSource = messageSchema.createMessageSchemaSource();
			if (schemaSource != null) {
				// Register this schema source with the SchemaProvider to ensure that the event factory/bot builder
				// can load the schema
				StaticSchemaProvider.registerSchemaSource(schemaSource);
			}
		}
	}
	
	public static void registerMessageFormatter(MessageFormatter msgComp) {
		if(msgComp==null) return;
		
		// A formatter whose compiled type is null matches no bucket and reaches the CompiledType
		// constructor, which throws IllegalArgumentException. Within a bucket, a formatter with an
		// existing ID replaces the older one.
		CompiledType compiledType= (CompiledType) m_formatters.get(msgComp.getCompiledType());
		if (compiledType != null) {
			compiledType.addFormatter(msgComp);
		} else {
			CompiledType newCompiledType= new CompiledType(msgComp.getCompiledType());
			newCompiledType.addFormatter(msgComp);
			m_formatters.put(newCompiledType.getCompiledType(), newCompiledType);
		}
	}
	

	private static class CompiledType {

		private final HashMap<String, MessageFormatter> m_formatters;
		private final String m_compiledType;

		public CompiledType(String compiledType) {
			if (compiledType == null) {
				throw new IllegalArgumentException(
						"Compiled type cannot be null");
			}
			this.m_compiledType = compiledType;
			this.m_formatters = new HashMap<String, MessageFormatter>();

		}

		public String getCompiledType() {
			return m_compiledType;
		}

		public Iterator<MessageFormatter> getFormatters() {
			return m_formatters.values().iterator();
		}

		public MessageFormatter getFormatter(String id) {
			return m_formatters.get(id);
		}

		public void addFormatter(MessageFormatter formatter) {
			m_formatters.put(formatter.getID(), formatter);
		}
	}

	public static String getFormatterShortName(String formatterID) {
		// When no formatter matches, mf is null, and the resulting exception is swallowed like any
		// other from getDescription, so the ID itself is returned.
		try {
			MessageFormatter mf=getFormatter(formatterID);
			return mf.getDescription();
		} catch (Exception e) {}
		return formatterID;
	}


	public static MessagePayloadMediator getMessagePayloadMediator(String formatterID) {
		return m_messagePayloadMediators.get(formatterID);
	}
}
