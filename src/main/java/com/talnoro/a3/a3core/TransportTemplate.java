/*
 * Describes the extension point for one transport technology. It reports which Features it
 * supports, creates Transport instances from a Config, and supplies names, descriptions and an
 * icon for display. Physical names stay fixed, while the logical variants map them for the user
 * interface. Nested interfaces let a template add further behaviour: mapping publish configuration
 * to subscribe or monitor form, extracting correlation values from message field nodes, and
 * transforming message headers when they are reused under another template.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.TransformationEntry;
import com.talnoro.config.Config;
import com.talnoro.lang.Provider;
import com.talnoro.utils.throwable.GHException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface TransportTemplate {
    /**
     * Holds the interface's own Class object, so the extension point is identified by type rather
     * than by a string.
     */
    public static final Class<TransportTemplate> EXTENSION_POINT_ID = TransportTemplate.class;
    /**
     * Capabilities are queried one at a time through isSupported, and a Feature is also the key
     * that getSettings takes to return feature-specific settings.
     */
    public enum Feature {
        DURABLE,
        SERVER,
        REQUEST_REPLY,
        CONSUMER,
        PRODUCER,
        /**
         * Indicates that the transport template supports session based behaviour, as opposed to connection based
         * behaviour.
         */
        SESSION_BASED,
        PUBLISH_TO_DOCKER;
    }

    /**
     * Convenience interface that can be used to retrieve information from a Transport instance. This interface is
     * intended to be used in the Message Mapper project to execute desired mappings.
     *
     */
    public static interface TransportMapperUtils {
        /**
         * Transforms the publish configSource into subscribe configSource (or the other way round, if
         * configSource describes a subscribe).
         *
         */
        void mapPubToSub(Message source, Config pubConfig);

        /**
         * Transforms the publish configSource (configSource can be either a Config or a MessageFieldNode) into subscribe configSource (or the other way
         * round, if configSource describes a subscribe).
         *
         */
        void mapPubToSub(MessageFieldNode source, Config pubConfig);
        /**
         * Transforms the publish configSource into monitor configSource (or the other way round, if
         * configSource describes a subscribe).
         *
         * @param source                    the configSource to be transformed
         * @param pubConfig       the configuration to add the transformed information to.
         */
        void mapPubToMonitor(Message source, Config pubConfig);

        /**
         * Transforms the subscribe configSource into publish configSource
         * @param subConfig the config to transform
         *
         */
        void mapSubToPub(Config pubConfig, Message subConfig);

        /**
         * Enriches the headers of a publish/subscribe action with stub headers. Does nothing by default.
         *
         */
        default void updateStubheaders(MessageFieldNode inMsgNode, Config publishMessage) {}

        /**
         * Set the {@code CONSUMER} configuration element of the given config to the given value, if this is
         * applicable to the transport template.
         */
        void setConsumerType(Config config, boolean isConsumer);
    }

    /**
     * Obtained as a collection from getCorrelationValueProviders. Each provider reads a
     * correlation value from a node that carries a transport transformation, with the inDirection
     * flag passed through from the caller.
     */
    public static interface CorrelationValueProvider {
        /**
         * Returns the correlation value of the passed in extended MessageField node (that is, MessageField with transport transformation)
         */
        public Object getCorrelationValue( boolean inDirection, MessageFieldNode node );
    }

    /**
     * Returned by getTransformer, which may return null, so callers must check before use. The
     * optional transformations listed here are stored through the setter and read back through the
     * getter.
     */
    public static interface MessageHeaderReuseTransformer {
        /**
         * Transform the fields of a message header.
         *
         * @param inputHeaders
         *            the map that holds all the available message header fields paths mapped to the corresponding
         *            {@link MessageFieldNode}s
         * @param transportProvider
         *            a provider for the (possibly changed) transport the header belongs to
         */
        public void transformMessageHeader(Map<String, MessageFieldNode> inputHeaders, Provider<Transport> transportProvider);

        /**
         * Gets the list of additional header reuse transformations available for the transport template.
         *
         * @return the list of optional header reuse transformations
         */
        public List<TransformationEntry> getOptionalTransformations();

        /**
         * Registers optional header reuse transformations for the transport template.
         */
        public void setOptionalTransformations(List<TransformationEntry> transformations);
    }

    /**
     * Answers for one Feature at a time, so combinations such as a durable consumer need one call
     * per feature.
     */
    public boolean isSupported( Feature feature );

    public String getTransportSchema();

    /**
     * Builds a new Transport from the given configuration; any failure is reported through
     * GHException.
     */
    public Transport create( Config config )
            throws GHException;

    /**
     * Returns an iterator over type names rather than a single name, so a template may report
     * several compiled types.
     */
    public Iterator<String> getCompiledType();

    /**
     * Get the name of this template - eg. MQSeries
     */
    public String getName();

    /**
     * Get the short description of the transport template - eg. IBM MQSeries Transport. <br/>
     * Use {@link #getLogicalTransportDescription()} if a description for UI purposes is required.
     */
    public String getTransportDescription();

    /**
     * The actual/physical name of this template. It will not get translated/mapped to a logical name. For this see
     * {@link #getLogicalName()} or {@link #getLogicalNameNewText()}.
     */
    public String getPhysicalName();

    /**
     * Get the name that should be displayed on the UI when creating a new transport with this transport template (i.e.
     * <Template short name> Destination), in particular if this template creates transports of some action type. <br/>
     * eg. "TIBCO EMS", "IBM MQSeries"...
     */
    public String getPhysicalNameNewText();

    /**
     * Get the name translated/mapped to a logical name. For the physical name see {@link #getPhysicalName()} or
     * {@link #getPhysicalNameNewText()}.
     *
     * @return the logical name
     * @see #getLogicalNameNewText()
     */
    public String getLogicalName();


    /**
     * Get the name that should be displayed on the UI when creating a new transport with this transport template (i.e.
     * <Template short name> Destination), in particular if this template creates transports of some action type. <br/>
     * This is the same as {@link #getPhysicalNameNewText()} translated/mapped to a logical name.
     *
     * @see #getPhysicalNameNewText()
     */
    public String getLogicalNameNewText();

    /**
     * Get the short description of the transport template with the logical name for this transport template. Should be
     * used in UIs.
     */
    public String getLogicalTransportDescription();

    /**
     * An (optional) settings object for the extension point that can be used eg. to query for the use of session based
     * transports or alike. <br/>
     * An extension point can return more than one settings instance but both instances are expected to return the same
     * values for any given method call.
     *
     * @param owner
     *            the owner of the setting
     * @return settings for the particular scope, or <code>null</code> if none are required.
     */
    public TransportSettings getSettings(Feature feature, Object owner, Transport transport);

    /**
     * This description and the long one below are computed from a specific transport's
     * configuration, unlike getTransportDescription, which describes the template as a whole.
     */
    public String getShortDescription( Config transportConfig );

    public String getLongDescription( Config transportConfig );

    /**
     * Gives the icon's location as a URL string, for display alongside the names above.
     */
    public String getIconURL();

    /**
     * Get the correlation value providers.
     */
    public Collection<CorrelationValueProvider> getCorrelationValueProviders();

    /**
     * Returns an optional message header reuse transformer.
     * <p>
     * This allow additional transformations to be performed if a header is reused for another transport template (of a
     * different technology).
     *
     * @return the message header reuse transformer, or <code>null</code>
     */
    public MessageHeaderReuseTransformer getTransformer();

    /**
     * Adds all default (application agnostic) reply headers to the given transport message header node.
     */
    public void addDefaultReplyHeaderFields(MessageFieldNode headerNode);
}
