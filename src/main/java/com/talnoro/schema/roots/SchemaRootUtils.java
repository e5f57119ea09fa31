package com.talnoro.schema.roots;

import com.talnoro.schema.Definition;
import com.talnoro.schema.Definitions;
import com.talnoro.schema.MapChildren;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to hold schema root utilities. Could be done better if <code>Root</code>s were stored in a tree, rather
 * than just being a linear set of elements.
 */
public class SchemaRootUtils {

	/**
	 * Get the rendering string from root id, supplied the schema source id.
	 */
	public static String getRootRenderingString(String sourceID, String rootID) {
		return SchemaRootUtils.getRootRenderingString(StaticSchemaProvider.getSchemaProvider().getSchema(sourceID), rootID);
	}

	/**
 	* Get the rendering string from root id, supplied the schema.
 	*/
	static String getRootRenderingString(Schema s, String rootID) {
		if(s != null) {
			Root root = (Root) ((MapChildren) s.getRoots()).getChild(rootID);
			if(root != null)
				return getRootRenderingString(root);
		}
		return rootID;
	}
	
	/**
 	* Get the rendering string from <code>Root</code>.
 	*/
	public static String getRootRenderingString(Root root) {
		if(root != null) {
			if(root.getTitle() != null){
				return root.getTitle();
			}else{
				return root.getID();
			}
		}
		return null;
	}

	private SchemaRootUtils() {
	}
	
	/**
	 * Get the number of levels in the roots of the schema.
	 * 
	 * @param model a companion model to the schema.
	 * @return the number of levels (at least one).
	 */
	static int getMaxLevels(final RootsModel model) {
		int levels = 1;
		// The delimiter is passed to String.split and so is read as a regular expression.
		final String delim = model.getSchema().getRoots().getRootDelimiter();
		for (Root root : model.getRoots()) {
			final int rootLevels = getRootLevels(root, delim);
			levels = (rootLevels > levels)? rootLevels : levels;
		}
		return levels;
	}
	
	/**
	 * Get the number of levels in a <code>Root</code>.
	 * @param root
	 * @param delim the root delimiter.
	 * @return the number of levels (at least one).
	 */
	private static int getRootLevels(final Root root, final String delim) {
		
		int levels = 1;
		if (root != null && root.getID() != null &&  delim != null) {
			// Trailing empty tokens are dropped by split, so "a/b/" counts 2 levels.
			final String[] tokens = root.getID().split(delim);
			levels = tokens.length;
		}
		
		return levels;
	}
	
	/**
	 * Get a specific path "segment" from a <code>Root</code>.
	 * @param root the root.
	 * @param delim the root delimiter.
	 * @param level the depth of the segment (1 - the maximum number of levels).
	 * @return the root path substring (or root id if no delimiters).
	 */
	private static String getRootPathSegmentAtLevel(final Root root, final String delim, final int level) {
		String rootSubstring = null;
		
		if (root != null && root.getID() != null) {
			if (delim == null) {
				if (level == 1) { 
					rootSubstring = root.getID();
				}
			} else {				
				final String[] tokens = root.getID().split(delim);
				if (tokens.length >= level) {
				    rootSubstring = tokens[level - 1];
				}
			}
		}
		return rootSubstring;
	}
	
	/**
	 * Build a tree of individual roots (<code>SchemaRootNode</code>s) that can be traversed
	 * 
	 * @param model a companion model to the roots.
	 * @return a <code>SchemaRootNode</code> base node, which contains a traversable tree,
	 *  built one level at a time.
	 */
	static SchemaRootNode constructSchemaRootTree(final RootsModel model) {
		
		final Schema schema = model.getSchema();
		final Definitions definitions = schema.getDefinitions();
		final SchemaRootNode baseNode = new SchemaRootNode();
		final String delim = schema.getRoots().getRootDelimiter();
		for (Root child : model.getRoots()) {
			expandSchemaRootTree(baseNode, child, definitions, delim, 1);
		}
		return baseNode;
	}

	private static void expandSchemaRootTree(final SchemaRootNode parentRootNode, final Root root, final Definitions definitions, final String delim, int level) {
		final String segmentId = getRootPathSegmentAtLevel(root, delim, level);
		
		// The last segment becomes a leaf holding the Root; earlier segments reuse or create
		// shared branch nodes.
		if (level == getRootLevels(root, delim)) {
			final Definition def = root.getReferencedDefinition();
			String metaInfo = null;
			if (def != null) {
				metaInfo = def.getMetaType();
			}
			final SchemaRootNode rootNode = new SchemaRootNode(root, metaInfo, segmentId);
			parentRootNode.addChild(rootNode);
			
		}  else {
			SchemaRootNode rootNode = null;
			if (parentRootNode.hasChild(segmentId)) {
				rootNode = parentRootNode.getChild(segmentId);
			} else {
				rootNode = new SchemaRootNode(segmentId);
			    parentRootNode.addChild(rootNode);
			}
			level++;
			expandSchemaRootTree(rootNode, root, definitions, delim, level);
		}
	}
	
	/**
	 * Find a maximum number of segments at a level.
	 * @param rootNode the base rootNode
	 * @param level the level of interest.
	 * @return the maximum number of segments.
	 */
	static int getMaxSegmentsAtLevel(final SchemaRootNode rootNode, final int level) {
		int maxSegments = 0;
		// The loop stops below getMaxLevels, so a leaf, or a level at or past the tree depth,
		// gives 0. Deeper levels recurse into every child and keep the largest child count.
		for (int iLevel = 1, n = rootNode.getMaxLevels(); iLevel < n; iLevel++) {
			if (iLevel < level) {
				for (int iNode = 0, m = rootNode.getChildCount(); iNode < m ; iNode++) {
					final SchemaRootNode childNode = rootNode.getChild(iNode);
					final int segments = getMaxSegmentsAtLevel(childNode, level - 1);
					if (segments > maxSegments) {
						maxSegments = segments;
					}
				}
				return maxSegments;
			} else if (iLevel == level) {
				final int segments = rootNode.getChildCount(); 
				if (segments > maxSegments) {
					maxSegments = segments;
				}
				return maxSegments;
			}
		}

		return maxSegments;
	}
	
	/**
	 * Get the <code>SchemaRootNode</code>s on the path to a specific <code>Root</code>.
	 * @param root the root to search for.
	 * @param baseRootNode the base <code>SchemaRootNode</code>.
	 * @return the set of <code>SchemaRootNode</code>s on the path to the <code>Root</code>,
	 *  in order of increasing depth. 
	 */
	static SchemaRootNode[] getSchemaRootNodesForRoot(final String root, final SchemaRootNode baseRootNode, final String delim) {
		
		final List<SchemaRootNode> rootNodeList = new ArrayList<SchemaRootNode>();
		// The delimiter is a regular expression here. Leaf display text such as "name (type)"
		// matches by prefix and meta type.
		final String rootElement = (delim == null)? root : root.split(delim)[0];
		for (int i = 0, n = baseRootNode.getChildCount(); i < n; i++) {
			final SchemaRootNode childRoot = baseRootNode.getChild(i);
			final String segmentId = childRoot.getSegmentId();
			final String metaInfo = childRoot.getMetaType();
			
			if (segmentId.equals(rootElement) || (rootElement.startsWith(segmentId) && metaInfo != null && rootElement.substring(segmentId.length()).contains(metaInfo))) {
				rootNodeList.add(childRoot);
				if(!childRoot.isLeaf()) {
				    if (root.split(delim).length > 1) {
						final String subRoot = root.split(delim, 2)[1];
						for (final SchemaRootNode node : getSchemaRootNodesForRoot(subRoot, childRoot, delim)) {
							rootNodeList.add(node);
						}
					} 
				}
				// Only the first matching child at each depth is followed.
				break;
			}
		}
		final SchemaRootNode[] rootNodes = new SchemaRootNode[rootNodeList.size()];
		return rootNodeList.toArray(rootNodes);
	}
	
}
