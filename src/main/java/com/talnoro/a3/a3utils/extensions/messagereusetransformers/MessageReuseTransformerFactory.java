/*
 * Maps transport types to message header reuse transformers and adjusts default reply headers. The
 * static block loads extension contributions once, when the class is initialised, logging and
 * skipping any that fail. getTransformer falls back to a shared default for types with no
 * registration. addDefaultReplyHeaderFields is separate from the map: for one template name it
 * adds a false boolean mergeWithPipeline field when absent, and for another it enables the primary
 * action of three named fields.
 */
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3core.TransportTemplate.MessageHeaderReuseTransformer;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.EclipseUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class MessageReuseTransformerFactory {

    private static final String MERGE_WITH_PIPELINE_HEADER_NAME = "mergeWithPipeline";
    /**
     * Keyed by transport type; the first transformer registered for a type stays, and null
     * transformers are never stored.
     */
    private static final Map<String, MessageHeaderReuseTransformer> m_transformers = new HashMap<String, MessageHeaderReuseTransformer>();
    /**
     * An anonymous subclass that overrides nothing, so it has the abstract base's default
     * behaviour.
     */
    private static final MessageHeaderReuseTransformer s_defaultTransformer = new AbstractMessageHeaderReuseTransformer() {
    };

    /**
     * Registers the transformers contributed through the extension point.
     */
    static {
        IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.talnoro.a3.messageReuseTransformers");
        // A contribution that fails to load is logged with its exception message only, and loading
        // goes on with the rest.
        for (IConfigurationElement element : extensions) {
            MessageReuseTransformerItem item = new MessageReuseTransformerItem(element);
            try {
                registerTransformer(item.getTransportType(), item.getMessageReuseTransformer());
            } catch (Exception ex) {
                LoggerFactory.getLogger(MessageReuseTransformerFactory.class.getName()).log(Level.ERROR,
                        "Unable to load the MessageReuseTransformer extension: " + ex.getMessage());
            }
        }
    }

    /**
     * Returns a MessageReuseTranformer for the given transport type
     *
     * @param transportType
     * @return The MessageHeaderReuseTransformer to use
     */
    public static MessageHeaderReuseTransformer getTransformer(String transportType) {
        // Unregistered types get the shared default instance, never null.
        if (m_transformers.containsKey(transportType)) {
            return m_transformers.get(transportType);
        }

        return s_defaultTransformer;
    }

    static void registerTransformer(String transportType, MessageHeaderReuseTransformer transformer) {
        // Registering again for a type already present is silently ignored, so the extension read
        // first wins.
        if (!m_transformers.containsKey(transportType) && transformer != null) {
            m_transformers.put(transportType, transformer);
        }
    }

    /**
     * Process the reply header
     */
    public static void addDefaultReplyHeaderFields(String transportTemplateName, MessageFieldNode replyHeader) {
        // Names are compared exactly and case-sensitively; any other template name leaves the
        // header unchanged.
        if ("webMethods Integration Server".equals(transportTemplateName)) {
            addDefaultWMISHeaders(replyHeader);
        } else if ("IBM CICS Transaction Gateway".equals(transportTemplateName)) {
            processDefaultCTGReplyHeaders(replyHeader);
        }
    }

    private static void addDefaultWMISHeaders(MessageFieldNode replyHeader) {
        final MessageFieldNode mergeWithPipeline = MessageFieldNodes.getNodeAtPath(replyHeader, MERGE_WITH_PIPELINE_HEADER_NAME);
        // An existing field is left as it is, so repeated calls add the field only once.
        if (mergeWithPipeline == null) {
            Type bool = NativeTypes.BOOLEAN.getInstance();
            // The value and the expression are both set to false.
            final MessageFieldNode mergeWithPipeline1 = MessageFieldNodes.create(MERGE_WITH_PIPELINE_HEADER_NAME, Boolean.FALSE, bool);
            mergeWithPipeline1.setExpression(Boolean.FALSE, bool);
            replyHeader.addChild(mergeWithPipeline1);
        }
    }

    private static void processDefaultCTGReplyHeaders(MessageFieldNode replyHeader) {

        String[] nodesToEnable = new String[] { "CICS Return Code", "CICS Abend Code", "LUW Token" };

        for (String name : nodesToEnable) {
            MessageFieldNode node = MessageFieldNodes.getNodeAtPath(replyHeader, name);
            // Fields missing from the header are skipped; only those found get their primary
            // action enabled.
            if (node != null) {
                FieldAction fa = node.getPrimaryAction();
                fa.setEnabled(true);
            }
        }
    }

}
