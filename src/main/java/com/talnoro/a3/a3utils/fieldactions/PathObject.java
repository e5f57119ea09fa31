package com.talnoro.a3.a3utils.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldactions.MessageProcessingUtils.NameProvider;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathSegment;
import com.talnoro.a3.path.SegmentVisitor;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * An immutable object representing the path to a field. This object holds both the full path, including the path
 * to the given nodes parent, and the path up to the given nodes parent.
 *
 */
public final class PathObject {

	/**
	 * Each constant decides where an upward path walk stops; the node it returns true for is left
	 * out of the path, and a null node always stops the walk.
	 */
	public static enum StopAt implements Predicate<MessageFieldNode> {

		EXPANSION_WITH_ROOT {
			@Override
			public boolean apply(MessageFieldNode node) {
				// The walk stops at the first node that has field expander properties, so that
				// node is left out of the path, as is the root above it.
				return node == null || node.getFieldExpanderProperties() != null;
			}
		}, EXPANSION { // includes field expansions i.e. fields/field expander fields
		    @Override
		    public boolean apply(MessageFieldNode node) {
		        if (node != null) {
		            MessageFieldNode parent = (MessageFieldNode) node.getParent();
		            // The walk stops at a child of an expansion, or at a child of the root, so
		            // that node is left out of the path.
		            return parent == null || parent.getFieldExpanderProperties() != null;
		        }
		        return true;
		    }

		}, ROOT { // ie. the whole tree
			@Override
			public boolean apply(MessageFieldNode node) {
				return node == null || node.getParent() == null;
			}
		};

		@Override
		abstract public boolean apply(MessageFieldNode node);
	}

	/**
	 * Names siblings by their position under one parent, so a caching implementation can reuse
	 * names across repeated sibling scans.
	 */
	public interface SiblingNameProvider extends NameProvider {
		String getName(MessageFieldNode n, int siblingIndex);

		/**
		 * Gives the context for the next level down; paths are rendered from the root downward,
		 * and getParentContext walks the same chain back up.
		 */
		SiblingNameProvider subContext();

		SiblingNameProvider getParentContext();

		void invalidate();
	}

	static private abstract class AbstractSiblingNameProvider implements SiblingNameProvider {
		private final NameProvider delegate;
		private final SiblingNameProvider parent;

		/**
		 * If there is no parent then use this instance cache parent to avoid NPEs
		 * 
		 * @param parent if null use this instance as the parent of this
		 */
		private AbstractSiblingNameProvider(SiblingNameProvider parent, NameProvider delegate) {
			this.delegate = delegate;
			// Self-parenting means getParentContext never returns null, so an upward walk can keep
			// asking for parents without checks.
			this.parent = parent == null ? this : parent;
		}

		@Override
		public final String getName(MessageFieldNode node) {
			return delegate().getName(node);
		}

		@Override
		public final SiblingNameProvider getParentContext() {
			return parent;
		}

		protected NameProvider delegate() {
			return delegate;
		}

		@Override
		public void invalidate() {
			// no-op
		}
	}

	static final private class DefaultSiblingNameProvider extends AbstractSiblingNameProvider {
		private DefaultSiblingNameProvider(NameProvider delegate) {
			super(null, delegate); // no parent this is the top of the stack
		}

		@Override
		public String getName(MessageFieldNode child, int index) {
			return getName(child);
		}

		@Override
		public SiblingNameProvider subContext() {
			// Every level shares this one stateless instance, so nesting is unlimited and costs
			// nothing.
			return this;		
		}
	}

	/**
	 * Not a threadsafe implementation. dont call {@link #subContext()} from other thread.
	 *
	 */
	static final private class CachingSiblingNameProvider extends AbstractSiblingNameProvider {
		private final List<String> cachedUniqueNames = new ArrayList<>();
		private MessageFieldNode parentForCacheIntegrityCheck = null;
		private int childCountForCacheIntegrityCheck = -1;

		/**
		 * If there is no parent context then create a {@link DefaultSiblingNameProvider} to act as the parent
		 */
		private CachingSiblingNameProvider(NameProvider delegate) {
			// The top caching level gets a non-caching parent, so the levels above the first one
			// are named afresh on every call.
			this (new DefaultSiblingNameProvider(delegate), delegate);
		}

		/**
		 * @param parent if null use this instance as the parent of this
		 */
		private CachingSiblingNameProvider(SiblingNameProvider parent, NameProvider delegate) {
			super(parent, delegate);
		}

		@Override
		public String getName(MessageFieldNode sibling, int index) {
			// The first call ties the cache to this sibling's parent and its child count.
			if (parentForCacheIntegrityCheck == null) {
				setCacheChecks(sibling);
			}
			else if (isCacheInvalid(sibling)) {
				// Stale cache: names are only rebuilt from index 0, so a scan that starts partway
				// through gets uncached names until a new scan begins at the first child.
				if (index != 0) {
					return getName(sibling);
				}
				cachedUniqueNames.clear();
				setCacheChecks(sibling);
			}


			String childName;
			if (index < cachedUniqueNames.size()) {
				childName = cachedUniqueNames.get(index);
			}
			else {
				childName = getName(sibling);
				// Only the next index in sequence is cached, so the list always matches indices
				// 0..size-1; a skipped index is named but never stored.
				if (index == cachedUniqueNames.size()) {
					cachedUniqueNames.add(childName);
				}
			}

			return childName;
		}

		private void setCacheChecks(MessageFieldNode sibling) {
			parentForCacheIntegrityCheck = (MessageFieldNode) sibling.getParent();
			childCountForCacheIntegrityCheck = parentForCacheIntegrityCheck.getChildCount();
		}

		private boolean isCacheInvalid(MessageFieldNode sibling) {
			// The cache is stale when it is asked about a different parent, or when the parent
			// gained or lost children since the cache was built.
			if ((parentForCacheIntegrityCheck != sibling.getParent()) || (parentForCacheIntegrityCheck.getChildCount() != childCountForCacheIntegrityCheck)) {
				// invalid cache - first child description (first callback) will begin a cache rebuild.
				return true;
			}

			return false;
		}

		@Override
		public SiblingNameProvider subContext() {
			// Each level gets its own cache, since one cache can only track the children of one
			// parent.
			return new CachingSiblingNameProvider(this, delegate());
		}

		@Override
		public void invalidate() {
			// The integrity fields are kept; the empty list makes the next scan fill the names
			// again from index 0.
			cachedUniqueNames.clear();
		}
	}

	public static SiblingNameProvider caching(NameProvider namer) {
		return new CachingSiblingNameProvider(namer);
	}

	/**
	 * The match is greedy and the pattern ends in $, so only the last bracket pair is stripped,
	 * e.g. "/a[1]/b[2]" gives "/a[1]/b".
	 */
	private static final Pattern PATTERN_FOR_INDEX = Pattern.compile("(.*)\\[.*\\]$");

	/** the path of this nodes parent */
	private final String m_parentPath;
	/** the full path. includes terminating path segment */
	private final String m_fullPath;

	private PathObject(String parentPath, String fullPath) {
		m_parentPath = parentPath;
		m_fullPath = fullPath;
	}

	public final String getParentPath() {
		return m_parentPath;
	}

	public final String getFullPath() {
		return m_fullPath;
	}

	@Override
	public String toString() {
		return getFullPath();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getFullPath() == null) ? 0 : getFullPath().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PathObject other = (PathObject) obj;
		if (getFullPath() == null) {
			if (other.getFullPath() != null)
				return false;
		} else if (!getFullPath().equals(other.getFullPath()))
			return false;
		return true;
	}

	static public IPathSegment visitNode(MessageFieldNode node, SiblingNameProvider provider) {
		// captures the single segment rendered for the node
		class Builder implements SegmentVisitor {
			IPathSegment segment;

			@Override
			public SegmentVisitor add(String name, Integer occurance) {
				segment = new PathSegment(name, occurance);
				return this;
			}

			@Override
			public SegmentVisitor add(String name) {
				segment = new PathSegment(name);
				return this;
			}
		}

		Builder builder = new Builder();
		visitNode(builder, node, provider);
		return builder.segment;
	}

	/**
	 * Renders one segment. The occurrence counts earlier siblings with the same name, e.g. the
	 * third child named "x" becomes x[2], and the first one gets no index at all.
	 */
	static public void visitNode(SegmentVisitor segmentCallback, MessageFieldNode node, SiblingNameProvider provider) {
		String name = provider.getName(node);

		final String uniqueName;
		if (StringUtils.isEmpty(name)) {
			// An empty name is rendered as "{}" so the segment is never blank, but occurrences are
			// still counted against the raw name.
			uniqueName = "{}";
		}
		else {
			uniqueName = name;
		}

		MessageFieldNode parent = (MessageFieldNode) node.getParent();
		
		if (parent != null) {
			int occurance = 0;

			int siblingIndex = 0;
			// Every sibling up to and including the node is named through the indexed call, so a
			// caching provider sees a scan from index 0, which is the only point where it
			// rebuilds.
			for (MessageFieldNode sibling : parent.getChildren()) {
				String siblingName = provider.getName(sibling, siblingIndex);

				if(sibling == node) {
					break;
				}

				if(ObjectUtils.equals(name, siblingName)) {
					occurance++;
				}
				
				siblingIndex ++;
			}
			
			if(occurance > 0) {
				segmentCallback.add(uniqueName, occurance);
				return;
			}
			
		}
		
		segmentCallback.add(uniqueName);
	}

	static public void getPathObject(MessageFieldNode node, StopAt stopWalk, SiblingNameProvider namer, SegmentVisitor out) {
	    X_renderPath(out, stopWalk, node, namer);
	}

	static private void X_renderPath(SegmentVisitor segmentCallback, Predicate<MessageFieldNode> stopWalk, MessageFieldNode node, SiblingNameProvider namer) {
		if (stopWalk.apply(node)) {
			return;
		}
		// Recursing before visiting emits ancestors first, so segments come out root to leaf; the
		// namer climbs one context per level.
		X_renderPath(segmentCallback, stopWalk, (MessageFieldNode)node.getParent(), namer.getParentContext());
		visitNode(segmentCallback, node, namer);
	}

	private static SegmentVisitor X_asVisitor(final StringBuilder builder) {
		return new SegmentVisitor() {
			@Override
			public SegmentVisitor add(String name, Integer occurance) {
				builder.append('/');
				// A "/" inside a name is doubled so it cannot be taken as a segment separator,
				// e.g. "a/b" becomes "/a//b".
				builder.append(name.replace("/", "//"));
				// A null occurrence is rendered as the wildcard "[*]".
				builder.append('[').append(occurance == null ? "*" : occurance).append(']');
				return this;
			}

			@Override
			public SegmentVisitor add(String name) {
				builder.append('/');
				builder.append(name.replace("/", "//"));
				return this;
			}
		};
	}

	/**
	 * @param node
	 *            the leaf node to obtain the path object for. Will be the terminating segment of the path object.
	 * @param stopWalk
	 *            will cause the path to cease at the node it is set as predicated upon. It is up to the caller to ensure the predicate does not stop further up than desired
	 * @param namer
	 *            the object responsible for rendering a node path segment e.g. duplicate sibling nodes can take the index or the name value for differentiation
	 * @param parentPath
	 *            if known the value of the path minus the terminating path segment. Can be null
	 * @return the walked path
	 */
	static public PathObject getPathObject(MessageFieldNode node, Predicate<MessageFieldNode> stopWalk, SiblingNameProvider namer, String parentPath) {
		final StringBuilder name = new StringBuilder();
		// When the predicate stops at the node itself, the path holds no segment for it and is
		// just the given parent path, or empty if none is given.
		if (!stopWalk.apply(node)) {
			SegmentVisitor visitor = X_asVisitor(name);
			if (parentPath == null) {
				// The parent path is rendered and saved on its own first, then the buffer is
				// cleared so it holds only the leaf segment.
				X_renderPath(visitor, stopWalk, (MessageFieldNode)node.getParent(), namer.getParentContext());
				parentPath = name.toString();
				name.setLength(0);
			}
			visitNode(visitor, node, namer);
		}

		String leafPath = name.toString();
		if (parentPath != null) {
			leafPath = parentPath +leafPath;
		}

		return new PathObject(parentPath, leafPath);
	}

	/**
	 *
	 * @param pathRoot the root this path is to be relative to
	 * @return the trunked path object or null if this path is shorter than the supplied path
	 */
	public PathObject truncateTo(PathObject pathRoot) {
		// This is a plain character prefix cut; the code never checks that this path actually
		// starts with pathRoot.
		int pathOffset = pathRoot.getFullPath().length();
		if (pathOffset == 0) {
			return this;
		}
		
		if (getFullPath().length() < pathOffset) {
			return null;
		}
		
		try {
			// A parent path shorter than the root lies above the new root, so it becomes null.
			return new PathObject(
					getParentPath() == null || getParentPath().length() < pathOffset ? null : getParentPath().substring(pathOffset),
					getFullPath().substring(pathOffset));
		}
		catch(IndexOutOfBoundsException ioob) {
			return null;
		}
	}

	/**
	 * @return the path devoid of the index e.g. 
	 *  removeIndexIfPresent("/person/name") will return "/person/name"
	 *  removeIndexIfPresent("/person/name[1]") will return "/person/name"
	 *  removeIndexIfPresent("/person/name[]") will return "/person/name"
	 */
	public static String removeIndexIfPresent(String path) {
		Matcher m = PATTERN_FOR_INDEX.matcher(path); 
		if (m.matches()) {
			return m.group(1);
		}
		return path;
	}

	public static PathObject getPathObject(MessageFieldNode node, Predicate<MessageFieldNode> stopWalk, SiblingNameProvider namer, PathObject parentPath) {
		return getPathObject(node, stopWalk, namer, parentPath == null ? null : parentPath.getFullPath());
	}

	public static PathObject valueOf(String path) {
		return new PathObject(null, path);
	}

}
