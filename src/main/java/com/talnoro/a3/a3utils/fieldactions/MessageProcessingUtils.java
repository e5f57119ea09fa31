/*
 * Static helpers for trees of MessageFieldNode used when building and checking messages. Trees are
 * flattened into insertion-ordered maps from node path to node, or walked by parsed path segments,
 * so that expected and received nodes can be paired by path. A sibling name provider decides how
 * each node is named within a path. The central walk, processFieldActions, runs each node's field
 * actions and node processor, optionally on a clone, and collapses field expansion roots only
 * after their children are done. On the receiving side, received fields are expanded to match the
 * expected ones and schema data is copied onto the received tree.
 */
package com.talnoro.a3.a3utils.fieldactions;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.AbstractMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeFactory;
import com.talnoro.a3.a3utils.MessageFieldNodeProcessor;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.a3utils.fieldactions.PathObject.SiblingNameProvider;
import com.talnoro.a3.a3utils.fieldactions.PathObject.StopAt;
import com.talnoro.a3.a3utils.fieldactions.validate.equality.EqualityAction;
import com.talnoro.a3.a3utils.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.IXSIInclusion;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.a3utils.nodeprocessing.NodeDecompileContext;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorFactory;
import com.talnoro.a3.a3utils.repeating.RepeatingNodeMessageSupport;
import com.talnoro.a3.a3utils.repeating.RepeatingNodeProcessor;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.lang.Provider;
import com.talnoro.rule.QNameUtils;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.type.TypeMapper;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.xml.QName;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds only static members and keeps no state between calls; the shared pieces are the
 * NodeProcessorSession, FieldActionProcessingContext and ActionResultCollection that callers pass
 * in.
 */
public class MessageProcessingUtils {
	
	/**
	 * Maps a node to the name used when matching it against one segment of a path.
	 */
	public interface NameProvider {
		String getName(MessageFieldNode node);
	}
	
	/**
	 * Returns the node name unchanged, prefix included, so "ns:item" only matches a segment
	 * spelled "ns:item".
	 */
	public static final NameProvider IDENTITY_NAME = new NameProvider(){
		public String getName(MessageFieldNode node) {
			return node.getName();
		}
	};
	
	/**
	 * Keeps the text after the last colon: "ns:item" gives "item", "a:b:c" gives "c", and a name
	 * with no colon is returned whole because lastIndexOf gives -1 and substring starts at 0.
	 */
	public static final NameProvider LOCAL_NAME = new NameProvider(){		
		public String getName(MessageFieldNode node) {
			String name = node.getName();
			return name.substring(name.lastIndexOf(":") + 1);
		}
	};

	/**
	 * Returns a deep clone whose root also carries every xmlns declaration that one of its
	 * elements needs but that the original found only on an ancestor. The list of observed
	 * prefixes starts empty and is filled and emptied by recursiveProcessNode as it walks down and
	 * back up.
	 */
	public static MessageFieldNode createXMLNamespaceCorrectClone(MessageFieldNode node) {

		List<String> observedNamespaceDeclarations = new ArrayList<String>();
		
		MessageFieldNode clonedNode = node.cloneNode();
		recursiveProcessNode(observedNamespaceDeclarations, node, clonedNode, clonedNode);
		
		return clonedNode;
	}

	private static void flattenTree(Map<String, MessageFieldNode> flatReceived,
			MessageFieldNode receivedNode, SiblingNameProvider nameProvider) {
		flattenTree(flatReceived, receivedNode, null, nameProvider);
	}			
	
	public static Map<String, MessageFieldNode> flattenTree(MessageFieldNode receivedNode) {
		return flattenTree (null, receivedNode);
	}

	private static Map<String, MessageFieldNode> flattenTree(MessageFieldNode expectedMessage, MessageFieldNode receivedNode) {
		return flattenTree(expectedMessage, receivedNode, PathObject.caching(IDENTITY_NAME));
	}

	/**
	 * The tree is flattened first, and the same map is then handed to setSchemaName so it is not
	 * rebuilt. The schema is copied and re-mapped only when an expected node is given and its
	 * schema name differs from the received one; the map holds the same node objects, so those
	 * changes show through it.
	 */
	public static Map<String, MessageFieldNode> flattenTree(MessageFieldNode expectedMessage, MessageFieldNode receivedNode, SiblingNameProvider name) {
		Map<String, MessageFieldNode> flatReceived = new LinkedHashMap<String, MessageFieldNode>();
		flattenTree(flatReceived, receivedNode, null, name);

		if(expectedMessage != null && !ObjectUtils.equals(expectedMessage.getSchemaName(), receivedNode.getSchemaName())) {
			setSchemaName (receivedNode, expectedMessage, flatReceived);
			MessageSchemaMapper.mapToSchema(receivedNode);
		}

		return flatReceived;
	}

	public static Map<String, MessageFieldNode> flattenTree(MessageFieldNode node, SiblingNameProvider name) {
		return flattenTree((MessageFieldNode) null, node, name);
	}

	public static Map<String, MessageFieldNode> getChildren(MessageFieldNode expected, SiblingNameProvider expectedNameProvider, String expectedPath) {
		return getChildren(expected, expectedNameProvider, expectedPath, null, null, null);
	}

	public static Map<String, MessageFieldNode> getChildren(MessageFieldNode node, SiblingNameProvider namer, String nodePath, Set<String> receivedPaths, Predicate<MessageFieldNode> exclusions) {
		return getChildren(node, namer, nodePath, receivedPaths, exclusions, null);
	}
	
	/**
	 * Returns a mapping of path to child.
	 * 
     * @param context the field action context
	 */
	public static LinkedHashMap<String, MessageFieldNode> getChildren(MessageFieldNode node, SiblingNameProvider namer, String nodePath, Set<String> receivedPaths, Predicate<MessageFieldNode> exclusions, FieldActionProcessingContext context) {
		if (node == null) {			
			return null;
		}
		
		LinkedHashMap<String, MessageFieldNode> map = new LinkedHashMap<String, MessageFieldNode>(node.getChildCount());
		for (final MessageFieldNode child : node.getChildrenRO()) {
		    // The delimiter child itself is left out of the map, and so is every later sibling.
		    if (context != null && matchesIgnoreSiblingDelim(context, child)) {
		        // none of the following siblings should be compared.
		        break;
		    }
		    
			PathObject pathObject = PathObject.getPathObject(child, StopAt.ROOT, namer.subContext(), nodePath); 
			String childPath = pathObject.getFullPath();
			// When no parent path is supplied, the one computed for the first child is reused for
			// the rest, so the parent's path is worked out only once.
			if (nodePath == null) {
				nodePath = pathObject.getParentPath();
			}
			if (!wasReceived(receivedPaths, childPath) && isExcluded(child, exclusions)) {
				continue;
			}
			
			map.put(childPath, child);
		}
		
		return map;
	}
	
    /**
     * @return whether the "ignore after QName" delimiter matches the given node.
     */
    public static boolean matchesIgnoreSiblingDelim(FieldActionProcessingContext context, MessageFieldNode node) {
        return matchesIgnoreSiblingDelim(node, context.getIgnoreAfterQName(), context.isQNameMatching());
    }
    
    /**
     * @return whether the "ignore after QName" delimiter matches the given node.
     */
    public static boolean matchesIgnoreSiblingDelim(MessageFieldNode node, QName delim, boolean isQNameMatching) {
        QName qname = delim;
        if (qname != null) {
            // qNameMatching is enabled and there is a namespace defined
            if (isQNameMatching && qname.getNamespace() != null) {
                String nodeQName = QNameUtils.QNAME_PROVIDER.getName(node);
                if (StringUtils.equals(nodeQName, qname.getFullName())) {
                    return true;
                }

                // otherwise treat the delimiter as a local name match
            } else if (StringUtils.equals(qname.getLocalName(), node.getName())) {
                return true;
            }
        }
        
        return false;
    }

	private static boolean isExcluded(MessageFieldNode node,
			Predicate<MessageFieldNode> exclusions) {
		if (exclusions != null) {
		    if (exclusions.apply(node)) {
		        return true;
		    }			
		}
		return false;
	}

	private static boolean wasReceived(Set<String> receivedPaths,
			String childPath) {
		if (receivedPaths == null || receivedPaths.contains(childPath)) {
			return true;
		}
		return false;
	}		
	
	/**
	 * A null store gives a null predicate, which getChildren treats as no exclusions. Nodes of any
	 * meta type other than "xml.Text" never match. A text node with no enabled type-1 actions
	 * matches. Any enabled type-1 action that is not a default validation action stops the match,
	 * and so does an enabled EqualityAction whose expression does not resolve to empty against the
	 * store.
	 */
	public static Predicate<MessageFieldNode> isEmptyXmlText(final TagDataStore store) {
		if (store == null) {
			return null;
		}		
		return new Predicate<MessageFieldNode>(){
			public boolean apply(MessageFieldNode node) {
				if ("xml.Text".equals(node.getMetaType())) {
					for (FieldAction action : node.getFieldActionGroup().getActionsOfType(1)) {
						if (action.isEnabled()) {
							if (!SubscriberMessageFieldNodes.isDefaultValidationAction(action)) {
								return false;
							} 
							
							if (action instanceof EqualityAction && 
								!TagExpressionAction.resolvesToEmpty((EqualityAction) action, store)) {
								return false;
							}
						}
					}
					return true;
				}
				return false;
			}				
		};
	}		
	
	/**
	 * Returns the fully hierarchical path of this node.
	 *
	 * @param node
	 *            a message field node
	 * @return the path of this node as a string based on the node names. The path will be
	 *         located from the node argument to the top of the tree.
	 */
	public static String getHierarchicalNodeFullName(MessageFieldNode node) {
		// The recursion asks for the parent's path first and then appends this node's name. A root
		// with no parent ends the recursion with null, and the root itself returns "". A field
		// expansion root returns null, so its children start a fresh path. Example: root >
		// "ns:order" > "item" gives "order/item", with the prefix cut at the first colon. A
		// nameless node returns its parent's path unchanged.
		if (node != null) {
			
			// avoid field expansions roots
	        if (node.getFieldExpanderProperties() != null) {
	            return null;
	        }
	        
	        String parentPath = getHierarchicalNodeFullName((MessageFieldNode)node.getParent());
	        String name = node.getName();
	        if (name != null) {
	            if (name.length() == 0) {
	                name = null;
	            } else if (name.indexOf(':') != -1) {
	                name = name.substring(name.indexOf(':') + 1);
	            }
	        }
	        
	        if (parentPath != null) {
	            if (name != null) {
	                if (parentPath.length() == 0) {
	                    return name;
	                }
	                return parentPath + "/" + name;
	            }
	            return parentPath;
	        }
	        return "";
	        
        }
		return null;
	}
	
	/**
	 * Gets the name of this node, or if this node does not have one, uses the parent's name or
	 * <code>null</code>. Also strips off the namespace prefix.
	 *
	 * @param node
	 *            the node to examine.
	 *
	 * @return node name or <code>null</code>.
	 */
	public static String getHierarchicalNodeName(MessageFieldNode node) {
		String value = null;

		// A null or empty name falls back to the parent's name. It becomes null when the parent
		// has no usable name or there is no parent. The prefix is cut at the first colon in either
		// case.
		if (node != null) {
			value = node.getName();
			if (value == null || value.equals("")) { //$NON-NLS-1$
				MessageFieldNode parent = (MessageFieldNode) node.getParent();
				if (parent != null) {
					String parentName = parent.getName();
					if (parentName != null && !parentName.equals("")) {//$NON-NLS-1$
						value = parentName;
					} else {
						value = null;
					}
				} else {
					value = null;
				}
			}
		}

		if (value != null) {
			int idx = value.indexOf(':');
			if (idx != -1) {
				value = value.substring(idx + 1);
			}
		}

		return value;
	}	

	/**
	 * Returns the first action of type 102 or 103 among the group's type-1 actions and casts it,
	 * or null when there is none; whether the action is enabled is not checked here.
	 */
	static MessageValidateTagAction getMessageValidateTagAction (FieldActionGroup parentGroup) {
		// not comparators only, it can be another action
		FieldActionGroup fag = parentGroup.getActionsOfType(1);
		for (int x = 0; x < fag.size(); x++) {
			FieldAction fa = fag.get(x);
			if (fa.getActionType() == 102 ||
					fa.getActionType() == 103) {
				return (MessageValidateTagAction) fa;
			}
		}

		return null;
	}
	
	public static MessageFieldNode getNodeFromPath(final String path, final MessageFieldNode base) {
		return getNodeFromPath(path, base, IDENTITY_NAME);
	}
	
	/**
	 * An empty path selects the given node itself. Any other path goes through asPathSegments,
	 * which cuts off the first character, taken to be the leading '/'.
	 */
	public static MessageFieldNode getNodeFromPath(final String path, final MessageFieldNode node, NameProvider ... providers) {
		if (StringUtils.isEmpty(path)) {
			// root is selected
			return node;
		}
		
		final List<IPathSegment> segments = asPathSegments(path);
		return getNodeFromPath(segments, node, providers);
	}
		
	public static List<IPathSegment> asPathSegments(final String path) {
		if (StringUtils.isEmpty(path)) {
			// root is selected
			return Collections.emptyList();
		}
		
		// a '/' inside a name part is escaped as "//", so use double escaped split
		return new ArrayList<IPathSegment>(Collections2.transform(com.talnoro.utils.StringUtils.splitDoubleEscaped(path.substring(1), '/'), new Function<String, IPathSegment>() {
			@Override
			public IPathSegment apply(String from) {
				return PathBuilder.asPathSegment(from);
			}
		}));
	}
	
	@Deprecated
	private static MessageFieldNode getNodeFromPath(final List<IPathSegment> segments, final MessageFieldNode node, NameProvider ... providers) {
		if (segments.isEmpty()) {
			return node;
		}
		
		final IPathSegment segment = segments.get(0);
		int index = segment.occurrence() != null ? segment.occurrence() : 0;
		String name= segment.name();
		if ("{}".equals(name)) {
			name = "";
		}
		
		for (MessageFieldNode child : node.getChildrenRO()) {
			for (NameProvider nameProvider : providers) {
				if (ObjectUtils.equals(name, nameProvider.getName(child))) {
					if (index-- == 0) {
						return getNodeFromPath(segments.subList(1, segments.size()), child, providers);
					}
					break;
				}
			}
		}
		// child not found
		return null;
	}
	
	/**
	 * Walks the tree one segment at a time over a set of (namer, node) pairs. In multi-result mode
	 * every parent's matching children become the next level. In single-result mode nextLoop stays
	 * an empty set, and each candidate is searched depth-first at once, with the first non-empty
	 * result returned. If no candidate succeeds, workingNodes becomes empty, which ends the walk
	 * with an empty result.
	 */
	private static Collection<MessageFieldNode> getNodeFromPath(final List<IPathSegment> segments, final Collection<PairValue<SiblingNameProvider, MessageFieldNode>> nodes, boolean singleResult) {
		
		List<IPathSegment> pathSegments = segments;
		Collection<PairValue<SiblingNameProvider, MessageFieldNode>> workingNodes = nodes;
		while (!pathSegments.isEmpty()) {
			if (workingNodes.isEmpty()) { 
				return Collections.emptySet();
			}
			
			final IPathSegment segment = pathSegments.get(0);
			pathSegments = pathSegments.subList(1, pathSegments.size());
			
			String name= segment.name();
			if ("{}".equals(name)) {
				name = "";
			}
			
			Collection<PairValue<SiblingNameProvider, MessageFieldNode>> nextLoop = singleResult ? Collections.<PairValue<PathObject.SiblingNameProvider,MessageFieldNode>>emptySet() : new LinkedList<PairValue<SiblingNameProvider, MessageFieldNode>>();

			// A value of -1 means every match is taken. A unique segment takes the first match,
			// and occurrence n skips n matches and takes the next. For example, occurrence 2
			// passes over the first two "item" children and selects the third.
			int initNumToSkip= -1;
			if (segment.isUnique() || segment.occurrence() != null) {
				// the loop to find the node should stop at the first occurrence or if there is an occurrence that has a defined value
				initNumToSkip = segment.isUnique() ? 0 : segment.occurrence();
			}
			
			for (PairValue<SiblingNameProvider, MessageFieldNode> node : workingNodes) {
				int numToSkip = initNumToSkip;
				int k = 0;
				for (MessageFieldNode child : node.getSecond().getChildrenRO()) {
					// name match
					if (ObjectUtils.equals(name, node.getFirst().getName(child, k++))) {
						if (numToSkip > 0) {
							--numToSkip;
						} else {

							// The namer moves to its subContext so that names one level down are
							// computed relative to this child.
							PairValue<SiblingNameProvider, MessageFieldNode> next = PairValue.of(node.getFirst().subContext(), child);
							
							if (singleResult) {
								Collection<MessageFieldNode> result = getNodeFromPath(pathSegments, Collections.singleton(next), singleResult);
								if (!result.isEmpty()) {
									return result;
								}
							} else {
								nextLoop.add(next);
							}
							
							// with a unique or occurrence predicate only one match per parent is taken,
							// otherwise all matching nodes are collected
							if (initNumToSkip != -1) {
								break;
							}
						}
					}
				}
			}
			workingNodes = nextLoop;
		}
		
		return PairValue.getSeconds(workingNodes);
	}
	
	public final static PathObject getPath(MessageFieldNode node, SiblingNameProvider namer) {
		return getPath(node, namer, StopAt.ROOT);
	}
	
	public static PathObject getPath(MessageFieldNode node, SiblingNameProvider namer, Predicate<MessageFieldNode> stopWalk) {
		return PathObject.getPathObject(node, stopWalk, namer, (String) null);
	}
	
	public static PathObject getPath(MessageFieldNode node, SiblingNameProvider namer, String parentPath) {
		return PathObject.getPathObject(node, StopAt.ROOT, namer, parentPath);
	}
	
    /**
     * Passing a known parent path lets PathObject avoid walking up from the node again;
     * flattenTree and getChildren rely on this.
     */
    public static String getPath(MessageFieldNode node, SiblingNameProvider namer, Predicate<MessageFieldNode> stopWalk, String parentPath) {
        return PathObject.getPathObject(node, stopWalk, namer, parentPath).getFullPath();
    }

	/**
	 * Builds the description of the store action for a node, using the parent's name when the
	 * node has none.
	 *
	 * @param node
	 *	The node
	 * @return The description of the store action
	 */
	public static String getStoreActionDescription(MessageFieldNode node) {
		String value = node.getName();
		if (value == null || value.equals("")) { //$NON-NLS-1$
			MessageFieldNode parent = (MessageFieldNode) node.getParent();
			if (parent != null) {
				String parentName = parent.getName();
				if (parentName != null && !parentName.equals("")) {//$NON-NLS-1$
					value = MessageFormat.format(GHMessages.MessageProcessingUtils_storeCopyWithParent, parentName, parentName);
				} else {
					value = GHMessages.MessageProcessingUtils_storeCopyInTag1;
				}
			} else {
				value = GHMessages.MessageProcessingUtils_storeCopyInTag2;
			}
		} else {
			value = MessageFormat.format(GHMessages.MessageProcessingUtils_storeCopyInTag3, value, value);
		}
		return value;
	}

	/**
	 * Returns null when the node has no processor; otherwise the inclusion registered for the
	 * processor's ID, which may also be null.
	 */
	private static IXSIInclusion getXSIInclusion(MessageFieldNode newNode) {
		IXSIInclusion inclusion = null;
        if (newNode.getNodeProcessor() != null) {
        	inclusion = NodeProcessorManager.getInstance().getXSIInclusion(newNode.getNodeProcessor().getID());
        }
		return inclusion;
	}

	/**
	 * Each formatter ID is initialised at most once per session, but the doc_lit unwrap flag is
	 * set again on every call.
	 */
	private static void initProcessorSession(MessageFieldNode node, NodeProcessorSession session) {
		if(node != null && node.getNodeProcessor() != null){
			String nodeFormatterID = node.getNodeProcessor().getID();
			if (!session.isFormatterInitialised(nodeFormatterID)) {
				session.initialiseFormatter(nodeFormatterID);
			}

			setUnwrapIfNecessary(node, session, nodeFormatterID);
		}
	}

	/**
	 * Only applies to the "doc_lit" processor with at least one child. The flag is taken from the
	 * first child definition of the first child's AssocDef. For example, a payload definition
	 * whose "ref" property is "type" turns unwrapping on, and any other value turns it off. A
	 * missing definition or a non-AssocDef payload leaves the session as it was.
	 */
	private static void setUnwrapIfNecessary(MessageFieldNode expandedLeaf, NodeProcessorSession session, String nodeFormatterID) {
		if ("doc_lit".equals(nodeFormatterID) && expandedLeaf.getChildCount() > 0) { //$NON-NLS-1$

			MessageFieldNode expandedRoot = (MessageFieldNode) expandedLeaf.getChild(0);

			AssocDef def = expandedRoot.getAssocDef();
			if( def != null && def.getChildrenRO().size() > 0){
			    Object payload = def.getChildrenRO().iterator().next();
			    if (payload instanceof AssocDef) {
	                session.setUnwrapDocLit("type".equals(((AssocDef) payload).getProperty("ref"))); //$NON-NLS-1$ //$NON-NLS-2$

			    }
			}
		}
	}

	/**
	 * When the node carries an enabled validate-tag action, its expression is resolved through the
	 * tag store and must yield a MessageFieldNode. A copy of that node then takes the original's
	 * place at the same index in its parent, and callers must use the returned node. Any failure,
	 * including a resolved value that is not a node, leaves the node in place and retries on each
	 * child instead.
	 */
	public static MessageFieldNode normaliseTagValidatedMessage(MessageFieldNode node, TagDataStore tds) {
		MessageValidateTagAction validateTagAction = getMessageValidateTagAction(node.getFieldActionGroup());
		if (validateTagAction != null && validateTagAction.isEnabled()) {
			try {
				MessageFieldNode taggedMessage = (MessageFieldNode) getTagReplacedValue(tds, validateTagAction.getExpression());
				MessageFieldNode smfn = SubscriberMessageFieldNodes.create();
				MessageFieldNodeFactory.copyToFrom(smfn, taggedMessage);

				if (node.getParent() != null) {
					MessageFieldNode parent = (MessageFieldNode) node.getParent();
					int indexInParent = parent.getIndex(node);
					node.removeFromParent();
					parent.addChild(smfn, indexInParent);						
				}
				
				return smfn;
			} catch (Exception e) {
				// the tag can't be replaced, so continue with the message as is and normalise the children.
				for (int i = 0; i < node.getChildCount(); ++i) {
					normaliseTagValidatedMessage((MessageFieldNode) node.getChild(i), tds);
				}
			}
		}
		return node;

	}

	/**
	 * Runs only for an expanded expected node whose received counterpart, looked up by QName path,
	 * is not yet expanded. The same caching namer is used to re-flatten the received subtree into
	 * the caller's map, so the newly expanded children can be found by path and any existing keys
	 * are overwritten.
	 */
	public static void processExpansion(MessageFieldNode validationNode, Map<String, MessageFieldNode> received, FieldActionProcessingContext msgContext, NodeDecompileContext decompileContext, ActionResultCollection resultSet) {
		if (validationNode.isExpanded()) {
		    
			SiblingNameProvider nameProvider = PathObject.caching(QNameUtils.QNAME_PROVIDER);
			MessageFieldNode receivedNode = received.get(getPath(validationNode, nameProvider).getFullPath());
			if (receivedNode != null && !receivedNode.isExpanded()) {
			    if (processExpansion(validationNode, receivedNode, msgContext, decompileContext, resultSet)) {
			        flattenTree(received, receivedNode, nameProvider);
			    }
			}
		}			
	}
	
	/**
	 * Returns true whenever the expander ran, even if it reported an error; false means a null
	 * received node or an exception. On success the received node takes the expected node's
	 * expander properties, formatter and processor, so that it is later treated as an expansion
	 * root. On an error string its expander properties are cleared instead. Warnings are added
	 * only if the collection supports that level.
	 */
	static boolean processExpansion(MessageFieldNode validationNode, MessageFieldNode receivedNode, FieldActionProcessingContext msgContext, NodeDecompileContext decompileContext, ActionResultCollection resultSet) { 
		if (receivedNode == null) {
			return false;
		}
		
		try {
			String fieldExpanderID = NodeFormatterManager.getInstance().getFieldExpanderID(validationNode.getNodeFormatter());

			MessageFieldNodeSettings mfns = getMessageFieldNodeSettings();

			String error = FieldExpanderUtils.expandField(
					fieldExpanderID,
					validationNode.getFieldExpanderProperties(),
					receivedNode,
					new ExpandSettings(true, msgContext.getTagDataStore(), mfns).header(decompileContext.getActualHeader()), false);

			if (error != null) {
				receivedNode.setFieldExpanderProperties(null);
				if (resultSet != null && resultSet.isStatusSupportted(ResultLevel.WARNING)) {
					resultSet.add(new ActionResultImpl(validationNode, receivedNode, null, ResultLevel.WARNING, MessageFormat.format(GHMessages.MessageProcessingUtils_couldNotExpandField, error)));
				}				
			} else {

				receivedNode.setFieldExpanderProperties(validationNode.getFieldExpanderProperties());

				receivedNode.setNodeFormatter(validationNode.getNodeFormatter());
				receivedNode.setNodeProcessor(validationNode.getNodeProcessor());
			} 		
			return true;
		} catch (Exception e) {		
			if (resultSet != null && resultSet.isStatusSupportted(ResultLevel.WARNING)) {
				resultSet.add(new ActionResultImpl(validationNode, receivedNode, null, ResultLevel.WARNING, e.getMessage()));
			}
		}
		return false;
	}

	private static MessageFieldNodeSettings getMessageFieldNodeSettings() {
		
		// Always reports 0 overriding occurrences, whatever definition or path is asked about.
		return new AbstractMessageFieldNodeSettings() {				
			@Override
			public int getOverridingOccurences(AssocDef intendedAD, Provider<String> nodePath) {
				return 0;
			}
		};
	}
	
	public static MessageFieldNode processFieldActions(MessageFieldNode node, 
			FieldActionProcessingContext context, 
			NodeProcessorSession session,
			ActionResultCollection resultSet,
			int[] actionExclusionTypes,
			MessageCompilationUtils.MessageCompilationResults preCompileResults) {

		// The support object may hand back a clone of the node when repeating nodes need one; it
		// also builds the root repeating processor used for the whole walk.
		RepeatingNodeMessageSupport support = new RepeatingNodeMessageSupport(preCompileResults.containsRepeatingNode(), preCompileResults.getRepeatingNodeContext(), preCompileResults.isCloneRequired(), context);
		MessageFieldNode maybeCloned = support.getProcessingNode(node);

		// collapsing field expanders changes the structure of the tree, so the node has to be cloned
		// when there are field expanders and the processing tree is the same as the input tree.
		boolean requireClone = preCompileResults.containsFieldExpander() && maybeCloned == node;
		
		return processFieldActions(context, session, resultSet, actionExclusionTypes, requireClone, maybeCloned, support.createRootMessageProcessor());
	}

	public static MessageFieldNode processFieldActions(MessageFieldNode body,
			FieldActionProcessingContext context,
			NodeProcessorSession session,
			ActionResultCollection resultSet) {

		// Compiles the message itself to obtain the pre-compile results when the caller has none.
		return processFieldActions(body, context, session, resultSet, MessageCompilationUtils.compileMessage(body));
	}

	public static MessageFieldNode processFieldActions(MessageFieldNode body, 
			FieldActionProcessingContext context,
			NodeProcessorSession session, 
			ActionResultCollection resultSet, 
			MessageCompilationUtils.MessageCompilationResults preCompileResults) {
		// An empty exclusion array makes processNodeActions use each node's own action group
		// unfiltered.
		return processFieldActions(body, context, session, resultSet, new int[0], preCompileResults);		
	}

	/**
	 * Both flags are true, so the compiled contents become the node's value, read from its
	 * evaluated expression. Processor errors become FATAL results, and the walk then goes on with
	 * the next node.
	 */
	protected static void processNodeProcessor(MessageFieldNode node, NodeProcessorSession session, ActionResultCollection resultSet) {
		List<String> errorList = processNodeProcessor(node, session, true, true);
		
		if (!errorList.isEmpty()) {
			adaptErrorListToResults(node, resultSet, errorList);
		}
	}

	/**
	 * Each error string becomes its own FATAL result, with the node given as both the expected and
	 * the actual node.
	 */
	private static void adaptErrorListToResults(MessageFieldNode node, ActionResultCollection resultSet, List<String> errorList) {
		// make sure decompiling continues, but the errors are reported
		for (String processorError : errorList) {
			resultSet.add(new ActionResultImpl(node, node, null, ActionResultCollection.ResultLevel.FATAL, processorError));
		}
	}

	/**
	 * Only acts on an "rpc" processor. It gathers (node name, "paramName" property) pairs from the
	 * node and all its descendants, in pre-order. When there is at least one pair, it adds an
	 * "operationParams" extension with one "param" entry per pair. Example: a node "amount" whose
	 * definition has paramName "total" gives type="amount" and name="total".
	 */
	private static void addConfigurationToProcessor(MessageFieldNode node) {
		INodeProcessorConfiguration nodeProcessor = node.getNodeProcessor();
		if (nodeProcessor != null) {
			if ("rpc".equals(nodeProcessor.getID())) { //$NON-NLS-1$
				List<PairValue<String, String>> params = new ArrayList<PairValue<String, String>>();
				addNamePropertyValues(node, "paramName", params); //$NON-NLS-1$
				if (params.size() > 0) {
					NodeProcessorExtension newExtension = new NodeProcessorExtension("operationParams"); //$NON-NLS-1$
					Config config = newExtension.saveState();
					for (PairValue<String, String> param : params) {
						Config createNew = config.createNew("param"); //$NON-NLS-1$
						createNew.set("type", String.valueOf(param.getFirst())); //$NON-NLS-1$
						createNew.set("name", String.valueOf(param.getSecond())); //$NON-NLS-1$
						config.addChild(createNew);
					}
					nodeProcessor.addNodeProcessorExtension(newExtension);
				}
			}
		}		
	}

	private static void addNamePropertyValues(MessageFieldNode node, String assocDefProperty, List<PairValue<String, String>> params) {
		if (node.getAssocDef() != null) {
		    String property = node.getAssocDef().getProperty(assocDefProperty);
		    if (property != null) {
		        params.add(PairValue.of(node.getName(), property));
		    }
		}
		List<MessageFieldNode> childrenRO = node.getChildrenRO();
		if (childrenRO != null) {
			for (MessageFieldNode messageFieldNode : childrenRO) {
				addNamePropertyValues(messageFieldNode, assocDefProperty, params);
			}
		}
	}

	/**
	 * With exclusions, a new group holds only the actions whose outer type is not listed, and the
	 * node's own group is left untouched. The node is passed as both arguments of process.
	 */
	private static void processNodeActions(MessageFieldNode node, FieldActionProcessingContext context, ActionResultCollection resultSet, int[] outerTypeExclusions) {
		FieldActionGroup group = node.getFieldActionGroup();
		
		if (outerTypeExclusions.length > 0) {
	        group = new FieldActionGroup();
			for (FieldAction action : node.getFieldActionGroup()) {
				if (!ArrayUtils.contains(outerTypeExclusions, action.getOuterType())) {
					group.add(action);
				}
			}
		}
		
		group.process(context, resultSet, node, node);
	}

    public static void processReceivedNodeBody(MessageFieldNode received, MessageFieldNode expected, MessageFormatter formatter) {
        processReceivedNodeBody(received, expected, formatter, formatter != null ? formatter.getID() : null);
    }
    
	public static void processReceivedNodeBody(MessageFieldNode received, MessageFieldNode expected, MessageFormatter formatter, String formatterID) {

		// 1. set the schema and the assoc def, so we can decompile the node
		if (expected.getSchemaName() != null) {

		    if (received.getName() == null || received.getName().length() == 0){
		        received.setName(expected.getName());
		    }

		    received.setSchemaName(null);
			received.setSchemaName(expected.getSchemaName());
			setSchemaName(received, expected, null);

			received.setAssocDef(expected.getAssocDef());
			received.setAssocDef(expected.getAssocDefID());

			received.setMetaType(expected.getMetaType());			
			MessageSchemaMapper.mapToSchema(received);
		}

		//2. decompile the received message node body
		if (formatter != null) {
			try {
				MessageSchema msgSchema = MessageFormatterManager.getMessageSchema(formatterID);
				TypeMapper mapper = TypeManager.getTypeMapper(formatterID);
				
				MessageFieldNodeProcessor.decompileTransform(received, true, mapper, msgSchema);
			} catch (GHException e) {
			}
		}

	}

	/**
	 * Builds an identity-named flat map when the caller has none, so recurseSetSchema can find
	 * received nodes by path.
	 */
	private static void setSchemaName(MessageFieldNode receivedNode, MessageFieldNode expectedNode, Map<String, MessageFieldNode> flatReceived) {
		receivedNode.setSchemaName(expectedNode.getSchemaName());
		if (flatReceived == null) {
			flatReceived = new LinkedHashMap<String, MessageFieldNode>();
			flattenTree(flatReceived, receivedNode, null, PathObject.caching(IDENTITY_NAME));
		}
		recurseSetSchema(expectedNode, flatReceived);
	}
	
	/**
	 * True when any enabled type-1 action has action type 100, 101, 7 or 102; every other type,
	 * and every disabled action, is ignored.
	 */
	public static boolean shouldValidateMessageChildren(FieldActionGroup fieldActionGroup) {
		FieldActionGroup fag2 = fieldActionGroup.getActionsOfType(1);
		for (int x = 0; x < fag2.size(); x++) {
			FieldAction fa = fag2.get(x);
			if ((fa.getActionType() == 100 ||
					fa.getActionType() == 101 ||
					fa.getActionType() == 7 ||
					fa.getActionType() == 102)
					&& fa.isEnabled()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Pre-order walk that passes each node's computed path to its children, so a path is never
	 * rebuilt from the root. The map keeps visiting order. If two nodes give the same path, the
	 * later one replaces the earlier.
	 */
	private static void flattenTree(Map<String, MessageFieldNode> map, MessageFieldNode node, String cachedParentPath, SiblingNameProvider namer) {
        String path = getPath(node, namer, cachedParentPath).getFullPath();
	    map.put(path, node);
	    
	    for (MessageFieldNode child : node.getChildrenRO()) {
        	flattenTree(map, child, path, namer.subContext());
        }
	}
	
	/**
	 * A value without tags is returned unchanged even when the store is null; the missing-store
	 * exception is thrown only when there is a tag to replace.
	 */
	private static Object getTagReplacedValue(TagDataStore tagDataStore, String value) throws TagNotFoundException {
		if (!TagUtils.containsTags(value)) {
			return value;
		}
		if (tagDataStore == null) {
			throw new TagNotFoundException(GHMessages.MessageProcessingUtils_tagDataStoreUndefined);
		}
		TagReplacer replacer = new TagDataStoreTagReplacer(tagDataStore);
		return replacer.processTaggedString(value);
	}

	/**
	 * Finds the xmlns attribute declaring the given prefix on the node or its ancestors, stopping at
	 * field expansion roots.
	 *
	 * @param prefix
	 * @param node
	 * @return the declaring attribute node, or <code>null</code> if none is found.
	 */
	private static MessageFieldNode locateNamespaceDeclaration(String prefix, MessageFieldNode node) 
	{
		MessageFieldNode namespaceNode = null;
		
		Iterator<MessageFieldNode> children = node.getChildrenRO().iterator();
		while (children.hasNext()) {
			MessageFieldNode child = children.next();
			
			if (child.getMetaType() == null || !child.getMetaType().equals("xml.Attribute")) {
				continue;
			}
			
			String attributeName = child.getName();
			
			if (attributeName == null || !attributeName.startsWith("xmlns")) { //$NON-NLS-1$
				continue;
			}
			
			String attributePrefix = ""; //$NON-NLS-1$
			 
			int index = attributeName.indexOf(':');
			
			if (index != -1) {
				attributePrefix = attributeName.substring(index + 1);
			}
			
			if (prefix.equals(attributePrefix)) {
				namespaceNode = child;
				break;
			} 
		}
		
		if (namespaceNode != null) {
			return namespaceNode;
		} 
		
		MessageFieldNode parentNode = (MessageFieldNode) node.getParent();
		
		if (parentNode != null && parentNode.getFieldExpanderProperties() == null) {
			return locateNamespaceDeclaration(prefix, parentNode);
		}
		
		return null;
	}

	/**
	 * A node that is not a field expansion root has its actions and processor run before its
	 * children. For an expansion root, the collapse settings listen for changes while the children
	 * are processed, and its own work is deferred until after collapsing. With requireClone, each
	 * level is copied shallowly and the processed children are attached to the copy, leaving the
	 * input tree as it was.
	 */
	private static MessageFieldNode processFieldActions(FieldActionProcessingContext context, NodeProcessorSession session, ActionResultCollection resultSet, int[] actionExclusionTypes, boolean requireClone, MessageFieldNode node, RepeatingNodeProcessor processor) {
		initProcessorSession(node, session);
		processor.processChildRepeatingNodes(node);

		CollapseSettings settings = null;
		if (node.getFieldExpanderProperties() == null) {
			processNodeActions(node, context, resultSet, actionExclusionTypes);
			processNodeProcessor(node, session, resultSet);
		} else {
			// field expansion roots are processed after their children have been collapsed
			settings = new DefaultCollapseSettings(true).header(session != null ? session.getAssociatedHeader() : null);
			processor.addModificationListener(settings);
		}

		MessageFieldNode result;
		if (requireClone) {
			result = node.cloneNodeShallow();
			for (int i = 0; i < node.getChildCount(); i++) {
				result.addChild(processFieldActions(context, session, resultSet, actionExclusionTypes, requireClone, (MessageFieldNode) node.getChild(i), processor.createChild(i)));
			}
		} else {
			result = node;
			for (int i = 0; i < node.getChildCount(); i++) {
				processFieldActions(context, session, resultSet, actionExclusionTypes, requireClone, (MessageFieldNode) node.getChild(i), processor.createChild(i));
			}
		}
		processor.postProcess();

		// Here settings is never null, because it was created above under the same condition on
		// the same node.
		if (node.getFieldExpanderProperties() != null) {
			// The rpc parameters and the XSI inclusion are read from the processed children before
			// collapsing turns them back into a single field.
			addConfigurationToProcessor(result);
			settings.inclusion(getXSIInclusion(result));
			processor.removeModificationListener(settings);
			try {
				FieldExpanderUtils.collapseField(result, settings);
			} catch (FormatterException error) {
				if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.FATAL)) {
					resultSet.add(new ActionResultImpl(node, node, null, ActionResultCollection.ResultLevel.FATAL, MessageFormat.format(GHMessages.MessageProcessingUtils_failedToCollapseField, error)));
				}
			}
			processNodeActions(result, context, resultSet, actionExclusionTypes);
			processNodeProcessor(result, session, resultSet);
			// Unless outer type 2 is excluded, the actions are run again with outer types 1 and 0
			// excluded, so those with any other outer type process twice on an expansion root.
			if (!ArrayUtils.contains(actionExclusionTypes, 2)) {
				processNodeActions(result, context, resultSet, new int[] { 1, 0 });
			}
		}
		return result;
	}

	/**
	 * getValue chooses whether the expression is evaluated before it is read, and setValue chooses
	 * between storing a value and storing an expression. A node without a usable processor gets
	 * the shared immutable empty list and is left unchanged. For a BYTE_ARRAY node, the compiled
	 * text is read as hex and stored as bytes.
	 */
	public static List<String> processNodeProcessor(MessageFieldNode node, NodeProcessorSession session, boolean setValue, boolean getValue) {
		String nodeValue = node.getExpression(getValue);
		List<String> errorList = new ArrayList<String>();
		INodeProcessor processor = getNodeProcessor(node);
		if (processor == null) {
			return Collections.emptyList();
		}

		String contents = processor.compileNodeContents(nodeValue, node, session, errorList);
		Type type = NativeTypes.STRING.getInstance();
		Object value = contents;
		if (node.getType() == NativeTypes.BYTE_ARRAY.getInstance()) {
			value = GeneralUtils.convertHexStringToBytes(contents);
			type = NativeTypes.BYTE_ARRAY.getInstance();
		}

		if (setValue) {
			node.setValue(value, type);
		} else {
			node.setExpression(value, type);
		}
		return errorList;
	}

	/**
	 * Returns null when the node has no processor configuration or no factory is registered for
	 * its ID. Otherwise the factory builds a new instance on each call.
	 */
	public static INodeProcessor getNodeProcessor(MessageFieldNode node) {
		INodeProcessorConfiguration processorConfiguration = node.getNodeProcessor();
		if (processorConfiguration == null) {
			return null;
		}
		INodeProcessorFactory nodeFormatterFactory = NodeProcessorManager.getInstance().getNodeProcessorFactory(processorConfiguration.getID());
		if (nodeFormatterFactory == null) {
			return null;
		}
		return nodeFormatterFactory.createNodeFormatterInstance(processorConfiguration);
	}

	/**
	 * Descends only while the expected node has a schema name. For a child whose definition is
	 * "any", the received node at the same identity path takes the child's schema, but only when
	 * it differs from the parent's. Every child is then visited in turn.
	 */
	private static void recurseSetSchema(MessageFieldNode expectedNode, Map<String, MessageFieldNode> flatReceived) {
		String schemaName = expectedNode.getSchemaName();
		if (schemaName != null) {
			for (int i = 0; i < expectedNode.getChildCount(); i++) {
				try {
					MessageFieldNode childNode = (MessageFieldNode) expectedNode.getChild(i);
					// received nodes matching an "any" definition take the schema of the expected child
					if (childNode != null && childNode.getAssocDef() != null && childNode.getAssocDef().isAny()) {
						MessageFieldNode node = flatReceived.get(getPath(childNode, PathObject.caching(IDENTITY_NAME)).getFullPath());
						if (node != null && !schemaName.equals(childNode.getSchemaName())) {
							node.setSchemaName(childNode.getSchemaName());
						}
					}
					recurseSetSchema(childNode, flatReceived);
				} catch (ClassCastException e) {
				}
			}
		}
	}

	/**
	 * @param observedPrefixDeclarations
	 * @param originalNode
	 * @param processNodeRoot
	 * @param currentNode
	 */
	private static void recursiveProcessNode(List<String> observedPrefixDeclarations, MessageFieldNode originalNode, MessageFieldNode processNodeRoot, MessageFieldNode currentNode) 
	{
		String name = currentNode.getName();
		
		String prefix = "";  //$NON-NLS-1$
		
		// The prefix is the text before the first colon, and an unprefixed element uses "", the
		// default namespace.
		int colonIndex = name.indexOf(':');
		
		if (colonIndex != -1) {
			prefix = name.substring(0, colonIndex); 
		}		
		
		boolean addedToObservationList = false;
		if (!observedPrefixDeclarations.contains(prefix)) {
			MessageFieldNode namespaceNode = locateNamespaceDeclaration(prefix, currentNode);
			if (namespaceNode == null) {
				namespaceNode = locateNamespaceDeclaration(prefix, originalNode);
				if (namespaceNode != null) {
					processNodeRoot.addChild(namespaceNode.cloneNode());
				}			
			}
			if (namespaceNode != null) {
				addedToObservationList = true;
				observedPrefixDeclarations.add(prefix);
			}
		}
		
		// The children are copied first because cloned declarations may be added to this very node
		// while the loop runs, when it is the clone's root. Only "xml.Element" children are
		// visited.
		List<MessageFieldNode> currentChildrenCopy = new ArrayList<MessageFieldNode>(currentNode.getChildren());
		
		Iterator<MessageFieldNode> children = currentChildrenCopy.iterator();
		while (children.hasNext()) {
			MessageFieldNode child = children.next();
			
			if (child.getMetaType() != null && child.getMetaType().equals("xml.Element")) {
				recursiveProcessNode(observedPrefixDeclarations, originalNode, processNodeRoot, child);
			}
		}
		
		if (addedToObservationList) {
			observedPrefixDeclarations.remove(prefix);
		}
	}

	/**
	 * Expands all the nodes that aren't null or blank with field expanders.
	 *
	 * @param node
	 *            the member to expand.
	 * @param context
	 *            the statement trace context.
	 * @return the error of the last expansion at this level, or <code>null</code>.
	 */
	public static String expandFieldAllAndSetProcessConfiguration(MessageFieldNode node, FieldActionProcessingContext context) {

		NodeFormatterManager nodeFormatterManager = NodeFormatterManager.getInstance();
		String error = null;
		for (MessageFieldNode child : node.getChildren()) {
			String fieldExpanderID = null;
			FieldExpanderProperties props = null;
			
			String currentNodeFormatter = child.getNodeFormatter();
			String nodeFormatter = currentNodeFormatter;
			if (StringUtils.isBlank(nodeFormatter)) {
				nodeFormatter = nodeFormatterManager.getNodeFormatterIDForContent(child);
				child.setNodeFormatter(nodeFormatter);
				if (nodeFormatter != null) {
					fieldExpanderID = nodeFormatterManager.getFieldExpanderID(nodeFormatter);
					INodeProcessorFactory nodeProcessorFactory = NodeProcessorManager.getInstance().getNodeProcessorFactory(nodeFormatter);
					if (nodeProcessorFactory != null) {
						child.setNodeProcessor(nodeProcessorFactory.createNodeProcessorConfiguration());
					}
				}
				if (StringUtils.isNotBlank(fieldExpanderID)) {
					props = FieldExpanderManager.getInstance().createProperties(fieldExpanderID);
				}
			}

			if (props != null && StringUtils.isNotBlank(fieldExpanderID)) {
				error = FieldExpanderUtils.expandField(fieldExpanderID, props, child, new ExpandSettings(false, context.getTagDataStore(), null), true);
			}

			if (child.getChildCount() > 0) {
				expandFieldAllAndSetProcessConfiguration((MessageFieldNode) child.getChild(0), context);
			}
		}

		return error;
	}
	
	/**
	 * Takes the first match found depth-first under QName naming, or null when there is none.
	 */
	public static MessageFieldNode getNode(MessageFieldNode root, List<IPathSegment> segments) {
		Collection<MessageFieldNode> path = getNodeFromPath(segments, Collections.singleton(PairValue.of(PathObject.caching(QNameUtils.QNAME_PROVIDER), root)), true);
		return path.size() == 0 ? null : path.iterator().next();
	}
	
	/**
	 * Collects every match level by level, in tree order, or returns an empty collection.
	 */
	public static Collection<MessageFieldNode> getNodes(MessageFieldNode node, List<IPathSegment> segments) {
		return getNodeFromPath(segments, Collections.singleton(PairValue.of(PathObject.caching(QNameUtils.QNAME_PROVIDER), node)), false);
	}
}
