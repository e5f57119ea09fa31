package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.extensions.payloadmediators.MessagePayloadMediatorItem;
import com.talnoro.a3.a3utils.extensions.payloadmediators.MessagePayloadMediatorRegistry;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.schema.StaticSchemaProvider;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores all the Message Formatters that can be used.
 * This is simply a lookup class for these objects.
 *
 */
public class MessageFormatterManager {

  /**
   * Formatters grouped by compiled type and then keyed by formatter ID.
   */
  private static final Map<String,CompiledType> m_formatters = new HashMap<String, CompiledType>();
  private static final Map<String, MessagePayloadMediator> m_messagePayloadMediators = new HashMap<String, MessagePayloadMediator>();

  static {
    // Formatters come from the service registry as they appear; a missing class or failed load is
    // logged at INFO and skipped.
    ServiceRegistry.ServiceListener<MessageFormatter> listener = new ServiceRegistry.ServiceListener<MessageFormatter>(MessageFormatter.EXTENSION_POINT_ID) {

      @Override
      public void callback(ServiceReference<MessageFormatter> extension) {
        try {
          MessageFormatter instance = extension.getService();
          registerMessageFormatter(instance);
        } catch(NoClassDefFoundError e) {
          LoggerFactory.getLogger(MessageFormatterManager.class.getName()).log(Level.INFO, "Plug-in unable to load MessageFormatter extension for " + extension.getUniqueIdentifier() + " as missing JARs"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch(Exception ex) {
          LoggerFactory.getLogger(MessageFormatterManager.class.getName()).log(Level.INFO, "Unable to load the " + extension.getUniqueIdentifier() + " extension: " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
    };
    ServiceRegistry.registerServiceListener(listener);
    
    // Mediators are read once when the class loads; one that fails is logged and left out, and the
    // rest still load.
    for (MessagePayloadMediatorItem extension : MessagePayloadMediatorRegistry.getExtensions()) {
      try {
        registerMessagePayloadMediator(extension.getID(), extension.getMediator());
      } catch (Exception ex) {
        LoggerFactory.getLogger(MessageFormatterManager.class.getName()).log(Level.ERROR, "Unable to load the MessagePayloadMediator extension: " + ex.getMessage()); //$NON-NLS-1$
      }
    }
  }

  /**
   * Return the list of message formatters for the given compiled type.
   */
  public static Iterator<MessageFormatter> getFormatters(final String type) {
    final CompiledType forObjs = m_formatters.get(type);

    if (forObjs == null) {
      // An unknown type yields an empty iterator, never null.
      return new ArrayList<MessageFormatter>().iterator();
    }

    return forObjs.getFormatters();
  }

  /**
   * Return the message formatter with the given ID.
   */
  public static MessageFormatter getFormatter(final String id) {
    if (id == null) return null;

    // Returns the first match over all compiled types; the HashMap sets the order, so an ID used
    // under two types gives no fixed result.
    for (final Iterator<CompiledType> it = m_formatters.values().iterator(); it.hasNext();) {
      final CompiledType type = it.next();
      
      if (type.getFormatter(id) != null) return type.getFormatter(id);
    }
    
    return null;
  }
  
  private static void registerMessagePayloadMediator(String id, MessagePayloadMediator mediator) {
    m_messagePayloadMediators.put(id, mediator);
  }
  
  /**
   * Can be called twice for the same formatter ID
   * and the new object will subsume the old.
   *
   */
  public static void registerMessageFormatter(final MessageFormatter msgComp) {
    if (msgComp == null) return;

    final CompiledType forCT = m_formatters.get(msgComp.getCompiledType());

    if (forCT != null) {
      forCT.addFormatter(msgComp);
    }
    else {
      final CompiledType ct = new MessageFormatterManager.CompiledType(msgComp.getCompiledType());
      ct.addFormatter(msgComp);
      m_formatters.put(ct.getCompiledType(), ct);
    }
  }

  private static class CompiledType {

    private final Map<String,MessageFormatter> m_formatters;
    private final String m_compiledType;

    public CompiledType(final String compiledType) {
      if (compiledType == null) throw new IllegalArgumentException("Compiled type cannot be null"); //$NON-NLS-1$

      m_compiledType = compiledType;
      m_formatters = new HashMap<String,MessageFormatter>();
    }

    public String getCompiledType() {
      return m_compiledType;
    }

    public Iterator<MessageFormatter> getFormatters() {
      return m_formatters.values().iterator();
    }

    public MessageFormatter getFormatter(final String id) {
      return m_formatters.get(id);
    }

    public void addFormatter(final MessageFormatter formatter) {
      // Registering a second formatter with the same ID replaces the first.
      m_formatters.put(formatter.getID(), formatter);
    }
  }

  /**
   * A deprecated formatter's description is wrapped in strike-through HTML; if the lookup or
   * description fails, including an unknown or null ID, the ID itself is returned.
   */
  public static String getFormatterStyledShortName(String formatterID) {
    try {
      MessageFormatter mf = getFormatter(formatterID);
      if (mf.isDeprecated()) {
        return "<html><s>" + mf.getDescription() + "</s><html>";  //$NON-NLS-1$//$NON-NLS-2$
      }
      else {
        return mf.getDescription();
      }

    } catch (Exception e){
      return formatterID;
    }
  }

  /**
   * @return the {@link MessagePayloadMediator} for the schema type identifier, {@code null} if there is none
   */
  public static MessagePayloadMediator getMessagePayloadMediator(String formatterID) {
    return m_messagePayloadMediators.get(formatterID);
  }

  /**
   * @param message                 The message envelope containing the payload body
   * @return
   *    The payload isolated from any wrapping message format specific metadata. If no {@link MessagePayloadMediator} is
   *    available the body is returned.
   */
  public static MessageFieldNode getPayload(Envelope<MessageFieldNode> message) {
    return getPayload(message.getBody());
  }

  /**
   * @param body                 The body containing the payload
   * @return
   *    The payload isolated from any wrapping message format specific metadata. If no {@link MessagePayloadMediator} is
   *    available the body is returned.
   */
  public static MessageFieldNode getPayload(MessageFieldNode body) {
    // The body's schema name is the key for finding a mediator, so a body without a matching
    // schema name is returned as is.
    PayloadMediator mediator = MessageFormatterManager.getMessagePayloadMediator(body.getSchemaName());
    if(mediator != null){
      return mediator.getPayload(body);
    }else{
      return body;
    }
  }
  
  public static MessageSchema getMessageSchema(String schemaId) {
    return StaticSchemaProvider.getMessageSchema(schemaId);
  }
  
}
