package com.talnoro.a3.a3utils.schema.roots;

import com.talnoro.schema.Definition;
import com.talnoro.schema.Definitions;
import com.talnoro.schema.MapChildren;
import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of utils methods that help to determine the rendering of Schema roots
 * and other metrics for schema roots.
 *
 */
public class SchemaRootUtils {

	/**
	 * Obtains the correct rendering String for the root, given a root id.
	 * <P>
	 * The root's title is returned if available, otherwise the root id.
	 *
	 * @param sourceID is the id of the schema providing the root.
	 * @param rootID is the root id to get he rendering string for.
	 * @return the correct rendering String for the root.
	 */
	public static String getRootRenderingString(String sourceID, String rootID){

		Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(sourceID);
		return getRootRenderingString(schema, rootID);

	}

	/**
	 * Obtains the correct rendering String for the root, given a root id.
	 * <P>
	 * The root's title is returned if available, otherwise the root id.
	 *
	 * @param s is the schema providing the root.
	 * @param rootID is the root id to get he rendering string for.
	 * @return the correct rendering String for the root.
	 */
	public static String getRootRenderingString(Schema s, String rootID){

		String renderingString = rootID;

		if (s != null){
			// The root is looked up by id in the schema's roots. An id that is not found is
			// returned unchanged.
			Root root = (Root) ((MapChildren)s.getRootsChild()).getChild(rootID);

			if (root != null){
				renderingString = getRootRenderingString(root);
			}
		}
		return renderingString;
	}

	public static String getRootRenderingString(Root root){
		
		String rootTitle = null;
		
		if (root != null) {
			if (root.getTitle() != null) {
				rootTitle = root.getTitle();
			}
			else {
				rootTitle = root.getID();
			}
		}
		return rootTitle;
	}
	
	private SchemaRootUtils(){
	}
	
	/**
	 * Finds the maximum number of root levels for a schema.
	 *  
	 * @param schema is the schema to get max levels for.
	 * @return the maximum number of root levels for a schema.
	 */
	public static int getMaxLevels(Schema schema){
		
		// The result is at least 1, even for a schema with no roots.
		int levels = 1;
		Roots roots = schema.getRootsChild();
		String delim = roots.getRootDelimiter();
		
		for (Root root : roots.getChildrenRO()){
			int  rootLevels = getRootLevels(root, delim);
			levels = rootLevels > levels ? rootLevels : levels;
		}
		
		return levels;
	}
	
	/**
	 * Get the number of leves for a root e.g. /part1/part2/part3 has 3 levels.
	 * 
	 * @param roots is the Schemas roots.
	 * @param root is the root to get levels for.
	 * @return the number of levels for a root.
	 */
	public static int getRootLevels(Roots roots, Root root){
		
		String delim =  roots.getRootDelimiter();
		return getRootLevels(root, delim);
	}
	
	/**
	 * Get the number of leves for a root e.g. /part1/part2/part3 has 3 levels.
	 * @param root is the root to get levels for.
	 * @param delim is the delemiter used between levels 
	 * @return the number of levels for a root.
	 */
	public static int getRootLevels(Root root, String delim){
		int levels = 1;
		
		if (root != null && root.getID() != null && delim != null){
			// The delimiter is treated as a regular expression by String.split. Trailing empty
			// tokens are dropped, so "a/b/" counts as 2 levels.
			String tokens[] = root.getID().split(delim);
			
			levels = tokens.length;
		}
		return levels;
	}
	
	/**
	 * Given a schema root, this method extracts the part of any at a given level.
	 *  
	 * @param root is the root to get the segment for.
	 * @param delim delim is the delemiter used between levels
	 * @param level is the level to get root segment for.
	 * @return a part of a root at a given level. Null if the root does not exist
	 * at that level or the ID cannot be split based on the delimiter.
	 */
	public static String getRootPathSegmentAtLevel(Root root, String delim, int level){
		
		String rootSubstring = null;
		
		if (root != null && root.getID() != null){
			if (delim == null){
				if (level == 1){
					rootSubstring = root.getID();
				}
			}
			else{
				String tokens[] = root.getID().split(delim);
				
				// The level is 1-based. For example, with id "a/b/c" and level 2 the result is
				// "b". A level past the end returns null.
				if (tokens.length >= level){
					rootSubstring = tokens[level - 1];
				}
			}
		}
		
		return rootSubstring;
	}
	
	/**
	 * Create a selectable schema root tree from all roots defined in a schema.
	 * 
	 * @param schema is the schema to contruct the schema root tree for.
	 * @return the base schema root tree node.
	 */
	public static SchemaRootNode constructSchemaRootTree(Schema schema){
		Roots roots = schema.getRootsChild();
		Definitions definitions = schema.getDefinitionsChild();
		SchemaRootNode baseNode = new SchemaRootNode();
		int level = 1;
		String delim = roots.getRootDelimiter();
		
		for (Root child : roots.getChildrenRO()){
			expandSchemaRootTree (baseNode, child, definitions, delim, level);
		}
		return baseNode;
	}
	
	private static void expandSchemaRootTree(SchemaRootNode parentRootNode, 
			Root root, 
			Definitions definitions, 
			String delim,
			int level){
		
		String segmentId = SchemaRootUtils.getRootPathSegmentAtLevel(root, delim, level);
		
		// At the root's last segment a leaf holding the root is added. Above that, a branch node
		// for the segment is reused or created, so roots that share a prefix share one branch.
		if (level == SchemaRootUtils.getRootLevels(root, delim)){
			Definition def = root.getReferencedDefinition();
			String metaInfo = null;
			if (def != null){
				metaInfo = def.getMetaInfo();
			}
			
			SchemaRootNode  rootNode = new SchemaRootNode(root, metaInfo, segmentId);
			parentRootNode.addChild(rootNode);
		}
		else{
			SchemaRootNode rootNode = null;
			if (parentRootNode.hasChild(segmentId)){
				rootNode = parentRootNode.getChild(segmentId);
			}
			else{
				rootNode = new SchemaRootNode(segmentId);
				parentRootNode.addChild(rootNode);
			}

			level++;
			expandSchemaRootTree(rootNode, root, definitions, delim, level);
		}
	}
	
	/**
	 * Finds all of the ids for a schema roots node i.e. finds all of the roots
	 * for a partcular branch of the tree.
	 *  
	 * @param rootNode is the node to find roots for.
	 * @return the all of the ids for a schema roots node.
	 */
	public static String[] getRootIds(SchemaRootNode rootNode, String delimiter){
		
		List<String> rootIdList = new ArrayList<String>();
		
		// Collects leaf ids depth first, in child order.
		for (int i = 0, n = rootNode.getChildCount() ; i < n ; i++){
			SchemaRootNode childNode = (SchemaRootNode)rootNode.getChild(i);
			
			if (!childNode.isLeaf()){
				String[] childRootIds = getRootIds(childNode, delimiter);
				for (String childRootId : childRootIds){
					rootIdList.add(childRootId);
				}
			}
			else{
				rootIdList.add(childNode.getFullId(delimiter));
			}
		}
		String[] rootIds = new String[rootIdList.size()];
		return rootIdList.toArray(rootIds);
	}
	
	/**
	 * Gets the maximum number of segemtns a certain level in the branch on the node.
	 *  
	 * @param rootNode is the node to get segments for.
	 * @param level is level to find max segments for.
	 * @return the maximum number of segemtns a certain level in the branch on the node.
	 */
	public static int getMaxSegmentsAtLevel(SchemaRootNode rootNode, int level){
		
		int maxSegments = 0;
		
		// Recurses down level-1 steps through the children, taking the largest child count found
		// at the target depth. For example, level 1 gives this node's own child count. The loop
		// bound means a node whose children are all leaves (getMaxLevels is 2) only answers level
		// 1.
		for (int iLevel = 1, n = rootNode.getMaxLevels() ; iLevel < n ; iLevel++){
			if (iLevel < level){
				for (int iNode = 0, m = rootNode.getChildCount() ; iNode < m ; iNode++){
					SchemaRootNode childNode = (SchemaRootNode)rootNode.getChild(iNode);
					
					int  segments = getMaxSegmentsAtLevel(childNode, level - 1);
					if (segments > maxSegments){
						maxSegments = segments;
					}
				}
				break;
			}
			else if (iLevel == level){
				int  segments = rootNode.getChildCount();
				
				if (segments > maxSegments){
					maxSegments = segments;
				}
				break;
			}
		}
		return maxSegments;
	}
	
	/**
	 * Obtain the all of the schema root nodes for selet schema root paths nodes.
	 *  
	 * @param root is schema root path to obtain nodes for.
	 * @param baseRootNode is the base schema root node to serch for paths nodes.
	 * @param delim is the delimiter between root path segments.
	 * @return the all of the schema root nodes for selet schema root paths nodes 
	 */
	public static SchemaRootNode[] getSchemaRootNodesForRoot(String root, SchemaRootNode baseRootNode, String delim){
		
		List<SchemaRootNode> rootNodeList = new ArrayList<SchemaRootNode>();
		
		// With a null delimiter the whole root is matched as one segment. A null root fails here.
		String rootElement = delim == null ? root : root.split(delim)[0];
		
		for (int i = 0, n = baseRootNode.getChildCount() ; i < n ; i++){
			SchemaRootNode childRoot = (SchemaRootNode)baseRootNode.getChild(i);
			String segmentId = childRoot.getSegmentId();
			String metaInfo = childRoot.getMetaInfo();
			
			// A child matches by an exact segment id, or by a segment id followed by text
			// containing its meta info. The first match wins, and the result lists one node per
			// level, starting at the top.
			if (segmentId.equals(rootElement) || 
					(rootElement.startsWith(segmentId) && (metaInfo != null) && rootElement.substring(segmentId.length()).contains(metaInfo))){
				rootNodeList.add(childRoot);
				
				if (!childRoot.isLeaf() && (root.split(delim).length > 1)){
					String subRoot = root.split(delim, 2)[1];

					SchemaRootNode[] nodes = getSchemaRootNodesForRoot(subRoot, childRoot, delim);
					for (SchemaRootNode schemaRootNode : nodes) {
						rootNodeList.add(schemaRootNode);
					}
				}
				break;
			}
		}
		
		SchemaRootNode[] rootNodes = new SchemaRootNode[rootNodeList.size()];
		return rootNodeList.toArray(rootNodes);
	}
}
