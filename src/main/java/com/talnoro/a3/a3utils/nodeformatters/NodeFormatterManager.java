/*
 * Keeps a single registry of node formatter features and schema type descriptor groups. Both are
 * loaded once from service extensions when the singleton is built. Most lookups by formatter ID
 * ask the content contribution manager first, so contributed IDs take precedence over registered
 * features, then fall back to the local maps. Content recognition first asks the contribution
 * manager to describe the node's bytes. If that fails, it scores the recognisers registered for
 * the node's collapsed type and picks the highest confidence. The maps are concurrent so that
 * lookups can run from several threads.
 */
package com.talnoro.a3.a3utils.nodeformatters;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.contentrecognition.ContentRecognitionManager;
import com.talnoro.a3.a3utils.contentrecognition.api.IContentRecognition;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.a3utils.nodeformatters.spi.SchemaRegistryBridge;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.rational.rit.spi.common.util.UserFeedback;
import com.ibm.rational.rit.spibridge.content.ContributionManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class NodeFormatterManager {
    private final static Logger logger = LoggerFactory.getLogger(NodeFormatterManager.class.getName());
	/**
	 * Created eagerly when the class loads, so every extension is registered before the first
	 * getInstance call returns.
	 */
	private static NodeFormatterManager INSTANCE = new NodeFormatterManager();
	
	private final ContributionManager contentSPI = ContributionManager.defaultManager;

	private final SchemaRegistryBridge schemaRegistry = new SchemaRegistryBridge();
	
	public static final NodeFormatterManager getInstance(){
		return INSTANCE;
	}
	
	/**
	 * Formatter ID to feature. A later feature with the same ID replaces the earlier one.
	 */
	private final Map<String, NodeFormatterFeature> m_features = new ConcurrentHashMap<>();

	/**
	 * Compile type to the features that name a content recogniser. Only these are scored in
	 * getNodeFormatterIDForContent.
	 */
	private final ConcurrentMap<Type, Set<NodeFormatterFeature>> m_recognizableFeatures = new ConcurrentHashMap<>();
	/**
	 * Group ID to its descriptor. getGroupDesciptor uses it to resolve a part's group.
	 */
	private final Map<String, SchemaTypeDescriptor> m_groups = new ConcurrentHashMap<>();
	/**
	 * Every compile type of every registered feature, whether or not the feature has a recogniser.
	 */
	private final Set<Type> m_expandableTypes = Collections.synchronizedSet(new HashSet<Type>());
	
	/**
	 * A failed extension is logged and skipped, so one broken plug-in does not stop the rest from
	 * loading. Groups report failures on standard error rather than the logger.
	 */
	private NodeFormatterManager(){
		for (ServiceReference<NodeFormatterFeature> extension : ServiceRegistry.getServiceReferences(NodeFormatterFeature.EXTENSION_POINT_ID)) {
			try {
				NodeFormatterFeature feature = extension.getService();
				registerNodeFormatter(feature);
			} catch(NoClassDefFoundError err) {
				LoggerFactory.getLogger(NodeFormatterManager.class.getName()).log(Level.INFO, "Plug-in unable to load NodeFormatter object for " + extension.getUniqueIdentifier() + " as missing JARs"); 
	        } catch (Exception ex) {
	        	LoggerFactory.getLogger(NodeFormatterManager.class.getName()).log(Level.INFO, "Unable to load the " + extension.getUniqueIdentifier() + " plug-in: " + ex.getMessage());
	        }
		}
		for (ServiceReference<SchemaTypeDescriptor> extension : ServiceRegistry.getServiceReferences(SchemaTypeDescriptor.EXTENSION_POINT_ID)) {
			try {
				SchemaTypeDescriptor group = extension.getService();
				registerNodeFormatterGroup(group);
			} catch(NoClassDefFoundError err) {
	            System.err.println("Plug-in unable to load NodeFormatterGroup object for " + extension.getUniqueIdentifier() + " as missing JARs"); 
	        } catch (Exception ex) {
	        	System.err.println("Unable to load the " + extension.getUniqueIdentifier() + " plug-in: " + ex.getMessage());
	        }
		}
	}
	
	/**
	 * Indexes a feature under its ID, under each compile type (only if it names a recogniser), and
	 * in the expandable types.
	 */
	private void registerNodeFormatter(NodeFormatterFeature feature){
		m_features.put(feature.getFormatterID(), feature);
		if (feature.getContentRecogniserID() != null){
			for (Type featureTypeID : feature.getCompileTypeIDs()) {
				Set<NodeFormatterFeature> features = m_recognizableFeatures.get(featureTypeID);
				if (features == null){
					// Uses putIfAbsent so that two threads creating a set for the same type end up
					// sharing one set. The loser takes the winner's set, so no feature is lost.
					Set<NodeFormatterFeature> temp = new CopyOnWriteArraySet<NodeFormatterFeature>();
					features = m_recognizableFeatures.putIfAbsent(featureTypeID, temp);
					if (features == null){
						features = temp;
					}
				}
				features.add(feature);
			}
		}
		m_expandableTypes.addAll(feature.getCompileTypeIDs());
	}
	
	public SchemaRegistryBridge getSchemaRegistryBridge(){
		return this.schemaRegistry;
	}
	
	public boolean isNodeFormatterRegistered(String nodeFormatterID) {
		// Any contributed ID counts as registered, even one with no local feature.
		if (this.contentSPI.wasContributed(nodeFormatterID)) {
			return true;
		}
		if (nodeFormatterID != null && m_features.containsKey(nodeFormatterID)) {
			return true;
		} else {
			return false;
		}
	}
	
	/*
	 * fetches the attachment Processor ID for a given NodeFormatter
	 * 
	 */
	public String getAttachmentProcessor(String nodeFormatterID) {
		NodeFormatterFeature nodeFormatterFeature = (nodeFormatterID==null)?null:m_features.get(nodeFormatterID);
		if (nodeFormatterFeature != null) {
			return nodeFormatterFeature.getAttachmentProcessorID();
		}
		
		return null;
	}
	
	public String getNodeProcessor(String nodeFormatterID) {
		NodeFormatterFeature nodeFormatterFeature = (nodeFormatterID==null)?null:m_features.get(nodeFormatterID);
		if (nodeFormatterFeature != null) {
			return nodeFormatterFeature.getNodeProcessorID();
		}
		
		return null;
	}
	
	/**
	 * Retrieves the <code>FieldExpander</code> ID for a particular node formatter.
	 * @param nodeFormatterID
	 * @return The {@link String} ID of the <code>FieldExpander</code>.
	 */
	public String getFieldExpanderID(String nodeFormatterID) {
		// For contributed content the formatter ID doubles as its field expander ID, which matches
		// what getNodeFormatterFeature sets.
		if (this.contentSPI.wasContributed(nodeFormatterID)) {
			return nodeFormatterID;
		}
		if(nodeFormatterID != null) {
			NodeFormatterFeature nodeFormatterFeature = m_features.get(nodeFormatterID);
			if (nodeFormatterFeature != null) {
				return nodeFormatterFeature.getFieldExpanderID();
			}
		}
		
		return null;
	}
	
	/**
	 * A contributed ID whose schema type does not resolve falls through to the local feature map.
	 */
	public SchemaTypeDescriptor getDescriptor(String nodeFormatterID){
		if (this.contentSPI.wasContributed(nodeFormatterID)) {
			final String schemaType = this.contentSPI.resolveSchemaType(nodeFormatterID);
			if (schemaType != null) {
				return StaticSchemaProvider.getSchemaProvider().getSchemaTypeDescriptor(new SchemaType(schemaType, null));
			}
		}
		NodeFormatterFeature nodeFormatterFeature = (nodeFormatterID==null)?null:m_features.get(nodeFormatterID);
		if (nodeFormatterFeature != null) {
			return nodeFormatterFeature.getDescriptor();
		}
		
		return null;
	}
	
	public boolean isMessageFormat(String nodeFormatterID){
		if (this.contentSPI.wasContributed(nodeFormatterID)) {
			return true;
		}
		NodeFormatterFeature nodeFormatterFeature = (nodeFormatterID==null)?null:m_features.get(nodeFormatterID);
		if (nodeFormatterFeature != null) {
			return nodeFormatterFeature.isMessageFormat();
		}
		
		return false;
	}
	
	public String getNodeFormatterIDForContent(MessageFieldNode node) {
		return getNodeFormatterIDForContent(node, null);
	}
	
	/**
	 * Precomputed scores in confidenceResults are used where present, and missing recognisers are
	 * asked directly. Parse or other failures while describing the content are logged, and
	 * recognition then falls back to the registered recognisers.
	 */
	public String getNodeFormatterIDForContent(MessageFieldNode node, Map<IContentRecognition, ? extends Integer> confidenceResults) {
        try {
            final byte[] content = convertNodeValueToByteArray(node);

            if (content != null) {
                // A non-null description from the contribution manager is returned as the
                // formatter ID, and recogniser scoring is skipped.
                final String description = this.contentSPI.getContentDescription(content, this.schemaRegistry, UserFeedback.IGNORE);

                if (description != null) {
                    return description;
                }
            }
        } catch (final ParseException ex) {
            logger.log(Level.INFO, ex, "Failed to return nodeformatter id");
        } catch (Exception ex) {
            logger.log(Level.WARNING, ex, "Failed to return nodeformatter id");
        }

		final ContentRecognitionManager instance = ContentRecognitionManager.getInstance();
		// Keyed by score, so features with equal scores overwrite each other. The last one in the
		// set's insertion order wins.
		final TreeMap<Integer, String> matchedNodeFormatterIDs = new TreeMap<Integer, String>();

		// find all content recognition engines that match the compile type ID of this node
		final Set<NodeFormatterFeature> features = m_recognizableFeatures.get(MessageFieldNodes.getCollapsedType(node));
		if (features != null){
			for (NodeFormatterFeature feature : features) {
				IContentRecognition recogniser = instance.getRecogniser(feature.getContentRecogniserID());
				if (recogniser != null){
					int confScore = getConfidence(confidenceResults, recogniser, node);
					// Only positive scores count. If every recogniser scores zero or less, the
					// result is null.
					if (confScore > 0) {
						matchedNodeFormatterIDs.put(confScore, feature.getFormatterID());
					}
				}
			}
		}
		
		if (matchedNodeFormatterIDs.size() == 0) {
			return null;
		} else {
			// Highest score wins. For example, scores 40 for A and 75 for B give lastKey 75, so B
			// is returned.
			return matchedNodeFormatterIDs.get(matchedNodeFormatterIDs.lastKey());
		}
	}

	private static int getConfidence(Map<IContentRecognition, ? extends Integer> confidenceResults, IContentRecognition recogniser, MessageFieldNode node) {
		if (confidenceResults != null) {
			Integer result = confidenceResults.get(recogniser);
			if (result != null) {
				return result.intValue();
			}
		}
		return recogniser.getConfidence(node);
	}
	
	/**
	 * Returns null when the parsed value is neither bytes nor a string. It also returns null when
	 * the expression has tags and cannot be parsed, because tagged text cannot be recognised
	 * before the tags are resolved.
	 */
	private static byte[] convertNodeValueToByteArray(MessageFieldNode node) throws ParseException {
		final String value = node.getExpression();

		final Object content;
		try {
			content = node.getType().valueOf(value);
		} catch (final ParseException e) {
			if (TagUtils.containsTags(value)) {
				return null;
			}
			throw e;
		}

		if (content instanceof byte[]) {
			return (byte[]) content;
		}

		if (content instanceof String) {
			// String.getBytes with no argument uses the platform default charset.
			return ((String) content).getBytes();
		}

		return null;
	}
	
	/**
	 * Returns the best node formatter feature for a given node, by checking to see
	 * if the content of the node is recognised for an node formatters.
	 * @param node The node to return the best node formatter feature for.
	 * @return The node formatter feature that best fits this data node.
	 */
	public NodeFormatterFeature getNodeFormatterForContent(MessageFieldNode node) {
		String id = getNodeFormatterIDForContent(node);
		if (id != null) {
			return getNodeFormatterFeature(id);
		} else {
			return null;
		}
	}
	
	/**
	 * Called with no types, or only nulls, it lists every contributed schema type and every
	 * feature. Otherwise a feature is included if any of its compile types shares a type code with
	 * the request.
	 */
	public Set<String> getNodeFormatterIDsForCompileType(Type... compileTypeID){
		Set<String> list = new HashSet<String>();
		Set<Integer> match = new HashSet<Integer>();
		for (Type t : compileTypeID) {
			if (t != null){
				match.add(t.getType());
			}
		}
		// Contributed content handles only text and bytes. For example, a request for STRING alone
		// gives includeText true and includeBytes false.
		final boolean includeText = match.isEmpty() || match.contains(NativeTypes.STRING.getType());
		final boolean includeBytes = match.isEmpty() || match.contains(NativeTypes.BYTE_ARRAY.getType());
		list.addAll(this.contentSPI.getSchemaTypes(includeText, includeBytes));
		
		for (NodeFormatterFeature feature : m_features.values()) {
			if (match.isEmpty()){
				list.add(feature.getFormatterID());
			}else{
				for (Type regId : feature.getCompileTypeIDs()) {
					if (match.contains(regId.getType())){
						list.add(feature.getFormatterID());
						break;
					}
				}
			}
		}
		return list;
	}
	
	public Set<Type> getCompileTypesForNodeFormatterId(String nodeFormatterId){
		if (this.contentSPI.wasContributed(nodeFormatterId)) {
			// A contributed ID gets the feature that getNodeFormatterFeature builds from the
			// byte-array and string instances.
			return getNodeFormatterFeature(nodeFormatterId).getCompileTypeIDs();
		}

		NodeFormatterFeature feature = (nodeFormatterId==null)?null:m_features.get(nodeFormatterId);
		if (feature != null){
			return feature.getCompileTypeIDs();
		}

		return Collections.emptySet();
	}
	
	public NodeFormatterFeature.RetainDataModifier getRetainDataModifierFromFormatterId(String nodeFormatterId) {
		if (this.contentSPI.wasContributed(nodeFormatterId)) {
			return getNodeFormatterFeature(nodeFormatterId).getRetainDataModifier();
		}

		NodeFormatterFeature feature = (nodeFormatterId==null)?null:m_features.get(nodeFormatterId);
		if (feature != null){
			return feature.getRetainDataModifier();
		}

		// Unknown or null IDs default to REEXPAND.
		return NodeFormatterFeature.RetainDataModifier.REEXPAND;
	}

	public List<String> getAllNodeFormatters(){
		// The empty varargs call selects every formatter, contributed or registered.
		return new ArrayList<String>(getNodeFormatterIDsForCompileType());
	}

	/**
	 * A contributed ID gets a new feature on each call, never one from m_features. The feature
	 * covers bytes and strings, uses the ID as its field expander, and has a null descriptor if
	 * the schema type does not resolve.
	 */
	public NodeFormatterFeature getNodeFormatterFeature(String formatterID){
		// SPI ContentProviders can be mapped to a NodeFormatterFeature
		if (this.contentSPI.wasContributed(formatterID)) {
			
			SchemaTypeDescriptor descriptor = null;
			final String schemaType = this.contentSPI.resolveSchemaType(formatterID);
			if (schemaType != null) {
				descriptor =  StaticSchemaProvider.getSchemaProvider().getSchemaTypeDescriptor(new SchemaType(schemaType, null));
			}
			NodeFormatterFeature feature = new NodeFormatterFeature(
				formatterID,
				descriptor,
				NativeTypes.BYTE_ARRAY.getInstance(),
				NativeTypes.STRING.getInstance());
			feature.fieldExpanderId(formatterID);

			return feature;
		}
		
		if (formatterID != null) {
			return m_features.get(formatterID);
		} else {
			return null;
		}
	}

	private void registerNodeFormatterGroup(SchemaTypeDescriptor group) {
		// Groups with the same ID overwrite each other. The last one loaded wins.
		m_groups.put(group.getGroupID(), group);
	}

	public SchemaTypeDescriptor getGroupDesciptor(SchemaTypeDescriptor part){
		String groupID = part.getGroupID();
		if (groupID != null){
			return m_groups.get(groupID);
		}
		return null;
	}

	public String getName(String nodeFormatterID){
		SchemaTypeDescriptor descriptor = getDescriptor(nodeFormatterID);
		return descriptor == null ? null : descriptor.getName();
	}

	public SchemaType getSchemaType(String formatterId){
		final NodeFormatterFeature feature = getNodeFormatterFeature(formatterId);
		return feature == null ? null : feature.getMessageFormat();
	}
	
	public boolean isExpandableType(Type type){
		return m_expandableTypes.contains(type);
	}

	/**
	 * An unknown formatter ID answers false rather than throwing.
	 */
	public boolean isRootCompilableTo(String formatterID, Schema schema, Root rootDataNode, Set<Type> primitiveTypes) {
		final NodeFormatterFeature formatterFeature = this.getNodeFormatterFeature(formatterID);

		if (formatterFeature == null) {
			return false;
		}

		return formatterFeature.isRootCompilableTo(schema, rootDataNode, primitiveTypes);
	}
}
