/*
 * Turns MessageFieldNode trees into path segments. Each node is named through a NameProvider and
 * numbered among earlier siblings with the same name. Segments are pushed into a SegmentVisitor,
 * so the same walk can feed a PathBuilder or a '/'-encoded string. getPathObject recurses up to
 * the stop point first and emits segments on the way back down, which gives top-down order. The
 * StopAt predicates decide where the upward walk ends.
 */
package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.google.common.base.Predicate;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Builds the path to a particular field of a message.
 */
public final class PathObject {

	/**
	 * These enums define points in the node tree where path building must stop.
	 */
	@SuppressWarnings("javadoc")
	public static enum StopAt implements Predicate<MessageFieldNode> {
		/**
		 * This stop point indicates that either a node with field expander
		 * properties or the root of the message is reached.
		 */
		EXPANSION_WITH_ROOT {
			// Stops at null or at a node that has field expander properties. That node contributes
			// no segment, so the path is relative to it.
			@Override
			public boolean apply(MessageFieldNode node) {
				if (node != null) {
					if (node == null || node.getFieldExpanderProperties() == null) {
						return false;
					}

					return true;
				}
				return true;
			}
		},

		/**
		 * Stop only once the parent accessible through the node is {@code null}
		 * (i.e the node has been reached with no available parent).
		 */
		ROOT {
			// Stops at null or at a node without a parent, so the message's top node never
			// contributes a segment.
			@Override
			public boolean apply(MessageFieldNode node) {
				if (node != null && node.getParent() != null) {
					return false;
				}

				return true;
			}
		};
	}

	private PathObject() {
		// permanently prevent construction
	}

	/**
	 * Provides a segment corresponding to a message node.
	 * @param node a node in the message
	 * @param provider a name resolver to name the provided segment
	 * @return a segment for the provided node
	 */
	public static IPathSegment visitNode(MessageFieldNode node,
			NameProvider provider) {
		// Holds the one segment that visitNode always reports for the node.
		class Builder implements SegmentVisitor {
			IPathSegment segment;

			@Override
			public void add(MessageFieldNode node, String name, int occurance) {
				this.segment = new PathSegment( name, occurance );
			}

			@Override
			public void add(MessageFieldNode node, String name) {
				this.segment = new PathSegment( name );
			}
		}

		Builder b = new Builder();
		visitNode(b, node, provider);
		return b.segment;
	}

	/**
	 * Null or empty names become the placeholder "{}", which asShortDisplayString later shows as
	 * an empty string.
	 */
	private static String asNotEmpty(String name) {
		if( StringUtils.isEmpty( name ) ) {
			return "{}";
		}
		return name;
	}

	/**
	 * Build the path segment for the provided node.
	 *
	 * @param segmentCallback
	 *            a segment visitor that gets a callback for this node with the
	 *            name from the name provider. If earlier siblings share that
	 *            name then the occurrence of the name is passed as well.
	 * @param node
	 *            a node in the message.
	 * @param provider
	 *            an implementation of a name providing service that provides
	 *            the name reference to use for the node
	 */
	static void visitNode( SegmentVisitor segmentCallback, MessageFieldNode node, NameProvider provider ) {
		// The occurrence counts earlier siblings whose provider name equals this one, compared
		// before the placeholder is applied. Siblings are matched by identity, so counting stops
		// at this exact node. Example: for children x, y, x, x, the last node gets occurrence 2.
		String name = provider.getName(node);

		// if using the name would not give a unique path then we must use the
		// occurrence information.
		MessageFieldNode parent = node.getParent();
		// A node without a parent has no siblings to count, so it is always reported without an
		// occurrence.
		if (parent != null) {
			int occurance = 0;
			for (MessageFieldNode sibling : parent.getChildren()) {
				if (sibling == node) {
					break;
				}

				if (ObjectUtils.equals(name, provider.getName(sibling))) {
					++occurance;
				}
			}

			// Zero means no earlier sibling has the same name, so the segment is reported without
			// an occurrence and renders as a unique name.
			if (occurance > 0) {
				segmentCallback.add(node, asNotEmpty(name), occurance);
				return;
			}
		}

		segmentCallback.add(node, asNotEmpty(name));
	}

	/**
	 * Build the path segments for the children of the provided node.
	 *
	 * @param segmentCallback
	 *            a segment visitor that gets a callback for each child with the
	 *            name from the name provider. If earlier children share that
	 *            name then the occurrence of the name is passed as well.
	 * @param node
	 *            the parent node whose children are visited.
	 * @param provider
	 *            an implementation of a name providing service that provides
	 *            the name reference to use for each child
	 */
	public static void visitChildren(SegmentVisitor segmentCallback, MessageFieldNode node, NameProvider provider) {
		// Works in one pass over the children. The multiset counts the names seen so far, so each
		// child gets the same occurrence visitNode would compute without rescanning its siblings.
		Multiset<String> names = HashMultiset.create(node.getChildCount());
		for( MessageFieldNode child : node.getChildren() ) {

			String name = provider.getName(child);
			int occurance = names.count(name);	// get the count of the same name
			names.add(name);					// and add one to the count

			if (occurance > 0) {
				segmentCallback.add(child, asNotEmpty(name), occurance);
				continue;
			}

			segmentCallback.add(child, asNotEmpty(name));
		}
	}

	/**
	 * Recursion depth equals the distance from node to the stop point. The namer is returned
	 * unchanged so the result can feed straight into the caller's visitNode call.
	 */
	static NameProvider getPathObject( SegmentVisitor out, MessageFieldNode node,
			Predicate<MessageFieldNode> stopWalk, NameProvider namer) {
		// Both StopAt predicates return true for null, which ends the recursion past the top node.
		// A predicate that does not return true for null would reach getParent on null.
		if ( stopWalk.apply( node ) ) {
			return namer;
		}

		MessageFieldNode parent = node.getParent();
		// visit the ancestors first so the segments are emitted from the top down
		visitNode( out, node, getPathObject( out, parent, stopWalk, namer ) );

		return namer;
	}

	/**
	 * Encodes each segment as '/' plus the name, with any '/' in the name doubled, and adds "[n]"
	 * when an occurrence is given. A path therefore reads like /a/b[2], with no root token.
	 */
	private static SegmentVisitor X_asVisitor( final StringBuilder builder) {
		return new SegmentVisitor() {
			@Override
			public void add(MessageFieldNode node, String name, int occurance) {
				/* escape any '/' in the name by doubling it */
				builder.append('/');
				builder.append(name.replace("/","//"));
				builder.append('[');
				builder.append(occurance);
				builder.append(']');
			}

			@Override
			public void add(MessageFieldNode node, String name) {
				/* escape any '/' in the name by doubling it */
				builder.append('/');
				builder.append(name.replace("/","//"));
			}
		};
	}

	/**
	 * Produces a string (encoded as a path)
	 *
	 * @param node
	 *            the
	 * @param stopWalk
	 *            Whether to find the path to the expanded or the root of the
	 *            message; Stops at the root
	 * @param namer
	 * @param parentPath
	 * @return an encoded string representation of the ancestry of the input
	 *         node.
	 */
	public static String getPathObject(MessageFieldNode node,
			Predicate<MessageFieldNode> stopWalk, NameProvider namer, String parentPath) {
		StringBuilder name = new StringBuilder();
		// If the stop predicate holds for the node itself, the node adds nothing and only
		// parentPath is returned. When parentPath is also null, the result is an empty string.
		if( !stopWalk.apply( node ) ) {
			SegmentVisitor visitor = X_asVisitor( name );

			// hack - this recurses on the parent calls to build path
			if( parentPath == null ) {
				// Without a parent path, the ancestors are encoded first into the same buffer,
				// moved into parentPath, and the buffer is cleared so it then holds only the
				// node's own segment. Example with StopAt.ROOT: node c under b under top node a
				// gives parentPath "/b" and leaf "/c", and returns "/b/c".
				namer = getPathObject(visitor, node.getParent(), stopWalk, namer);
				parentPath = name.toString();
				name.setLength(0);
			}

			visitNode( visitor, node, namer );
		}

		String leafPath = name.toString();

		// A supplied parentPath is used as given and only the node's own segment is appended, so
		// "/x" plus "/c" gives "/x/c".
		if( parentPath != null ) {
			leafPath = new StringBuilder(parentPath).append(leafPath).toString();
		}

		return leafPath;
	}

	/**
	 * Subtracts the leading part of the target path.
	 *
	 * @param target
	 *            the target path
	 * @param pathRoot
	 *            and the sub path to remove from it
	 * @return
	 *         a truncation - if the pathRoot parameter is, for example, "/foo", and target is equal to "/foo/bar",
	 *         then "/bar" would be returned. If the pathRoot string goes beyond the end of the target string then null is returned.
	 */
	public static String truncateTo( String target, String pathRoot) {
		// Only the length of pathRoot is used. The first pathRoot.length() characters are dropped
		// without being compared, so the caller must know that target starts with pathRoot. Equal
		// lengths give "".
		int pathOffset = pathRoot.length();
		if(pathOffset == 0) {
			return target;
		}

		if( target.length() < pathOffset ) {
			// path root is longer than target
			return null;
		}

		return target.substring( pathOffset );
	}
}
