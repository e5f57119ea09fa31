/*
 * Pairs a MessageFieldNode with its path and creates child providers on demand. forBody builds the
 * path of the body's top node and one ContextAwareNameProvider that every descendant reuses. Each
 * getChildren call goes through forChildren, which extends the parent path by one segment per
 * child via PathBuilder.newChildPaths.
 */
package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.utils.PairValue;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.List;

/**
 * A way of keeping track of a path and state for a node in a message.
 */
public abstract class PathProvider {
	private final MessageFieldNode node;
	/**
	 * Set once, from PathBuilder.build, which returns an unmodifiable list.
	 */
	private final List<IPathSegment> path;

	/**
	 * Provides this implementation for the children of the parent.
	 * @param parent the parent of the children - key to providing the paths of the children
	 * @param nameProvider the name provider for each child
	 * @return the path details for the children
	 */
	static Collection<PathProvider> forChildren(final PathProvider parent, final NameProvider nameProvider) {
		// The parent's path begins with a root, as the PathBuilder list constructor requires.
		List<PairValue<MessageFieldNode, PathBuilder>> childPaths = new PathBuilder(parent.getPath()).newChildPaths(nameProvider, parent.getNode());
		// Collections2.transform returns a lazy view, so every iteration of the result builds new
		// PathProvider instances and paths. Copying the collection gives stable instances.
		return Collections2.transform(childPaths, new Function<PairValue<MessageFieldNode,PathBuilder>, PathProvider>() {
			@Override
			public PathProvider apply(PairValue<MessageFieldNode, PathBuilder> f) {
				MessageFieldNode node = f.getFirst();
				List<IPathSegment> path = f.getSecond().build();

				// The next level is computed only when getChildren is called, so the tree is
				// expanded one level at a time.
				return new PathProvider(node, path) {
					@Override
					public Collection<PathProvider> getChildren() {
						return PathProvider.forChildren(this, nameProvider);
					}
				};
			}
		});
	}

	/**
	 * Creates a path provider for a message root under the {@link PathRoots#BODY} root.
	 * @param root the root node of the message body.
	 * @return a path provider for the root whose children, including indirect children, are provided on request.
	 */
	public static PathProvider forBody(MessageFieldNode root) {
		/* one context aware name provider is shared by the root and all its descendants. */
		final NameProvider nameProvider = new ContextAwareNameProvider();
		// For the message's top node this path is just [BODY], since StopAt.ROOT gives that node
		// no segment.
		List<IPathSegment> path = PathBuilder.createPathFromNode(nameProvider, PathRoots.BODY, root);

		return new PathProvider(root, path) {
			@Override
			public Collection<PathProvider> getChildren() {
				return forChildren(this, nameProvider);
			}
		};
	}


	PathProvider(MessageFieldNode node, List<IPathSegment> path) {
		this.node = node;
		this.path = path;
	}

	/**
	 *
	 * @return the provider for the node's children.
	 */
	public abstract Collection<PathProvider> getChildren();

	/**
	 *
	 * @return the node that this provider is providing the path for
	 */
	public final MessageFieldNode getNode() {
		return node;
	}

	/**
	 *
	 * @return the path for the node
	 */
	public final List<IPathSegment> getPath() {
		return path;
	}
}
