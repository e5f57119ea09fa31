/*
 * An extension point that a plugin subclasses to supply editor panes for a transport and its
 * actions. Only the template-type list and the transport, producer and consumer panes are
 * abstract. The other action panes default through a fixed chain: send request and send reply
 * reuse the producer pane, stub consumer and receive request reuse the consumer pane, and receive
 * reply has none. EXTENSION_POINT_ID is this class itself, so lookups can key on the type. A null
 * return from any pane method means that action needs no extra configuration, and callers must
 * allow for it.
 */
package com.talnoro.a3.a3core;

import com.talnoro.tags.TagSupport;

/**
 * A factory providing common GUI elements for both plugins. The set of Gui
 * elements is used by several different areas of Gui applications hence the
 * once provided should be able to be reused.
 */
public abstract class A3GUIFactory {

  /**
   * The extension point identifier for this factory.
   * 
   */
  public static final Class<A3GUIFactory> EXTENSION_POINT_ID = A3GUIFactory.class;

  /**
   * This is used to allow plugin's owning the transport to be able to determine
   * what templates it is able to process.
   * 
   * @return - an array specifying the template types this
   *         {@link #getTransportConfigPane(TagSupport)} is able to process.
   * 
   */
  public abstract String[] getSupportedTemplateTypes();

  /**
   * This is used to retrieve a {@link A3GUIPane} for the transport, this panel
   * is used to collate the information needed by the {@link Transport}
   * implementation to initialize the transport.
   * 
   * @param tagSupport
   *            - used to support any tag operations such as replacing a tag
   *            with a value at runtime.
   * @return - the {@link A3GUIPane} or null if the values presented by
   *         {@link #getSupportedTemplateTypes()} should not be allowed.
   */
  public abstract A3GUIPane getTransportConfigPane(final TagSupport tagSupport);

  /**
   * Use to retrieve an {@link A3GUIPane} used to support producer
   * instances. This panel is used to capture any information that the producer
   * needs prior to sending messages using the parent transport.
   * 
   * @param parentTransport
   *            - the transport instance that will be the parent of the producer
   *            but may be unopened.
   * @param tagSupport
   *            - used to support any tag operations such as replacing a tag
   *            with a value at runtime.
   * @return - the {@link A3GUIPane} instance or null if the producer does not
   *         need any further information
   */
  public abstract A3GUIPane getProducerPane(final Transport parentTransport,
      final TagSupport tagSupport);

  /**
   * Used to retrieve the {@link A3GUIPane} that will be used with a Send
   * Request action.
   * 
   * If this method not implemented, then the producer pane will be used by
   * default.
   * 
   * @param parentTransport
   *            - the transport instance that will be the used with the action.
   * @param tagSupport
   *            - used to support any tag operations such as replacing a tag
   *            with a value at runtime.
   * 
   * @return - the {@link A3GUIPane} instance or null if no configuration is
   *         required.
   */
  public A3GUIPane getSendRequestPane(final Transport parentTransport,
      final TagSupport tagSupport) {
    // This calls getProducerPane again on every request. Whether a send request shares a pane
    // instance with the producer therefore depends entirely on the subclass. Override this method
    // when a send request needs fields that a producer lacks.
    return getProducerPane(parentTransport, tagSupport);
  }

  /**
   * Use to retrieve an {@link A3GUIPane} used to support consumer
   * instances. This panel is used to capture any information that the consumer
   * needs prior to receiving messages using the parent transport.
   * 
   * @param parentTransport
   *            - the transport instance that will be the parent of the consumer.
   * @param tagSupport
   *            - used to support any tag operations such as replacing a tag
   *            with a value at runtime.
   * @return - the {@link A3GUIPane} instance or null if the consumer does not
   *         need any further information
   */
  public abstract A3GUIPane getConsumerPane(final Transport parentTransport,
      final TagSupport tagSupport);

  /**
   * Use to retrieve an {@link A3GUIPane} used to support consumer
   * instances when used as part of the stub flow. This panel is used to capture
   * any information that the consumer needs prior to waiting for and
   * responding to receiving messages.
   * <p>
   * If no overriding implementation is specified the consumer pane will be
   * used.
   * 
   * @param parentTransport
   *            - the transport instance that will be the parent of the consumer
   *            but may not be opened.
   * @param tagSupport
   *            - used to support any tag operations such as replacing a tag
   *            with a value at runtime.
   * @return - the {@link A3GUIPane} instance or null if the consumer does not
   *         need any further information
   */
  public A3GUIPane getStubConsumerPane(final Transport parentTransport,
      final TagSupport tagSupport) {
    // The plain consumer pane is reused here even though the parent transport may not be opened
    // yet in the stub flow. A consumer pane that needs an open transport should be overridden
    // here.
    return getConsumerPane(parentTransport, tagSupport);
  }

  /**
   * Used to retrieve the {@link A3GUIPane} that will be used with a Reply
   * action.
   * 
   * If this method not implemented, then the producer pane will be used by
   * default.
   * 
   * @param parentTransport
   *            - the transport instance that will be the used with the action.
   * @param tagSupport
   *            - used to support any tag operations such as replacing a tag
   *            with a value at runtime.
   * 
   * @return - the {@link A3GUIPane} instance or null if no configuration is
   *         required.
   */
  public A3GUIPane getSendReplyPanel(final Transport parentTransport,
      final TagSupport tagSupport) {
    // A reply is configured like any producer send unless a subclass overrides this method. If
    // getProducerPane returns null, the reply has no pane either.
    return getProducerPane(parentTransport, tagSupport);
  }

  /**
   * Used to retrieve the {@link A3GUIPane} that will be used with a Receive
   * Request action.
   * 
   * If this method not implemented, then the consumer pane will be used by
   * default.
   * 
   * @param parentTransport
   *            - the transport instance that will be the used with the action.
   * @param tagSupport
   *            - used to support any tag operations such as replacing a tag
   *            with a value at runtime.
   * 
   * @return - the {@link A3GUIPane} instance or null if no configuration is
   *         required.
   */
  public A3GUIPane getReceiveRequestPanel(final Transport parentTransport,
      final TagSupport tagSupport) {
    // A receive request shares the consumer's configuration by default, so it also inherits a null
    // result when the consumer needs no pane.
    return getConsumerPane(parentTransport, tagSupport);
  }

  /**
   * Used to retrieve the {@link A3GUIPane} that will be used with a Receive
   * Reply action.
   * 
   * If this method not implemented, then there will be no associated pane.
   * 
   * @param parentTransport
   *            - the transport instance that will be the used with the action.
   * @param tagSupport
   *            - used to support any tag operations such as replacing a tag
   *            with a value at runtime.
   * 
   * @return - the {@link A3GUIPane} instance or null if no configuration is
   *         required.
   */
  public A3GUIPane getReceiveReplyPanel(final Transport parentTransport,
      final TagSupport tagSupport) {
    // With no override, a receive reply has no configuration pane, and callers receive null.
    return null;
  }

}
