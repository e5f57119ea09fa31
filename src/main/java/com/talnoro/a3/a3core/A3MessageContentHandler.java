/*
 * A SAX handler that rebuilds an A3Message from its config XML. When an a3Message element starts,
 * it creates the message and reads the name and metaInfo attributes. Each nested "message" element
 * is handled by an inner MessageContentHandler pushed onto the shared DelegatingContentHandler,
 * which reports each Message together with its part attribute. The attributes of the properties
 * element become message properties. When a3Message ends, the collected parts are assigned to the
 * header and body, and visitMessage receives the finished message. The static of method drives all
 * of this from a DOM node.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.Parts;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.PairValue;
import com.google.common.base.Enums;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An SAX collator to deserialise config for a rich message.
 */
public abstract class A3MessageContentHandler extends DefaultHandler {

  private A3Message message;

  /**
   * If the passed node is <code>non-null</code> this will revive a message
   * from the config it holds.
   * 
   * @param node The node containing a message config.
   * 
   * @return the message, or <code>null</code> if the node was <code>null</code>.
   */
  public static A3Message of(Node node) {
    if (node != null) {
      try {
        // The anonymous handler cannot assign a local variable, so it stores its result in this
        // one-element array.
        final A3Message[] holder = new A3Message[1];

        // An identity transformer replays the DOM node as SAX events, which then feed the handler
        // chain.
        Transformer t = TransformerFactory.newInstance().newTransformer();

        DelegatingContentHandler delegate = new DelegatingContentHandler(new NullProgressMonitor());

        // The handler is pushed onto the delegating handler, and the result of the push becomes
        // the SAX event sink.
        t.transform(new DOMSource(node), new SAXResult(delegate.push(new A3MessageContentHandler(delegate) {

          // There is one interner for each call, so equal strings within the revived message share
          // a single instance.
          Interner<String> intern = Interners.newStrongInterner();

          @Override
          protected void visitMessage(A3Message root) {
            holder[0] = root;
          }

          @Override
          protected String intern(String value) {
            if (value == null) {
              return null;
            }
            return intern.intern(value);
          }
        })));
        // This stays null if the node held no a3Message element.
        return holder[0];
      } catch (TransformerFactoryConfigurationError | TransformerException e) {
        // Transformer setup and transform failures are rethrown as an unchecked AssertionError, so
        // callers do not need to handle checked exceptions.
        throw new AssertionError(e);
      }
    }
    return null;
  }

  public A3MessageContentHandler(DelegatingContentHandler delegate) {
    this.delegate = delegate;
  }

  /**
   * Sub-classes can override this to apply hooks to context collated beans.
   * 
   * @param message The created message.
   */
  protected void visitMessage(A3Message message) {
    // nothing by default.
  }

  /**
   * The inner handler records each revived Message together with its raw part attribute, in
   * document order.
   */
  private final MessageContentHandler messageHandler = new MessageContentHandler() {

    @Override
    protected void visitMessage(Message root, String part) {
      parts.add(PairValue.of(root, part));
    }

    @Override
    protected String intern(String value) {
      return A3MessageContentHandler.this.intern(value);
    }
  };
  /**
   * The list is sized for the usual header and body pair. It is cleared after each a3Message, so
   * the handler can read several messages in sequence.
   */
  final List<PairValue<Message, String>> parts = new ArrayList<>(2);
  final DelegatingContentHandler delegate;

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

    switch (qName) {
    case "a3Message":

      attributes = SimpleXMLConfig.decode(attributes);

      message = new A3Message();
      message.setName(intern(attributes.getValue(A3Message.ATTRIBUTE_NAME)));
      message.setMetaType(intern(attributes.getValue(A3Message.ATTRIBUTE_META_INFO)));

      break;
    case "message":

      // this relies on the config standard representation of delegation.
      delegate.push(messageHandler);

      break;
    // This assumes the properties element sits inside an a3Message, because the message field is
    // non-null only between that element's start and end.
    case A3Message.PROPERTIES_CONFIG_STRING:

      attributes = SimpleXMLConfig.decode(attributes);

      for (int i = 0; i < attributes.getLength(); ++i) {
        message.addProperty(
            intern(attributes.getQName(i)),
            intern(attributes.getValue(i)));
      }

      break;
    }

  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    switch (qName) {
    case "a3Message":

      // With two or more parts, the first becomes the header and the second the body, in document
      // order. Their part attributes are not consulted, and any extra parts are ignored.
      if (parts.size() > 1) {

        message.setHeader(parts.get(0).getFirst());
        message.setBody(parts.get(1).getFirst());

      } else if (parts.size() == 1) {

        // A single part becomes the header only if its part string is exactly the name of
        // Parts.HEADER, because Guava's Enums.getIfPresent matches names case-sensitively. A null
        // part, "BODY" or any unknown value makes it the body. The other side is filled with an
        // empty DefaultMessage.
        String part = parts.get(0).getSecond();
        Message singleton = parts.get(0).getFirst();

        if (part != null && Enums.getIfPresent(Parts.class, part).asSet().contains(Parts.HEADER)) {
          message.setHeader(singleton);
          message.setBody(new DefaultMessage());
        } else {
          message.setHeader(new DefaultMessage());
          message.setBody(singleton);
        }

      } else {

        // If no message element was seen, the result still has an empty header and body, never
        // null parts.
        message.setHeader(new DefaultMessage());
        message.setBody(new DefaultMessage());

      }

      // hand the completed message on and reset for the next one.
      A3Message msg = message;
      // State is reset before the visit, so a handler that starts reading another message from
      // inside visitMessage starts clean.
      message = null;
      parts.clear();
      visitMessage(msg);

      break;
    }
  }

  /**
   * This is implemented to allow string to be shared among many long running delegates.
   * 
   * @param value The value to be interned.
   * 
   * @return the interned value.
   */
  protected abstract String intern(String value);
}
