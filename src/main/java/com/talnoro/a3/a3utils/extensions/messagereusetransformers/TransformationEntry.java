/*
 * Pairs a field key with a transformation, an optional node name, a predicate and an enabled flag.
 * AbstractMessageHeaderReuseTransformer finds an entry by lower-cased key, asks shouldTransform
 * and then calls transform. Only the enabled flag can change after construction, so the user can
 * switch optional entries off without rebuilding them.
 */
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.google.common.base.Predicates;

import java.util.List;
import java.util.function.Predicate;

/**
 * Tuple class that contains information on how to transform a particular MessageFieldNode
 *
 */
public final class TransformationEntry {

	private final String key;
	private final String nodeName;
	private final Predicate<MessageFieldNode> predicate;
	private final NodeTransformation transformation;
	private boolean enabled = true;

	public TransformationEntry(String key, NodeTransformation transformation) {
		this(key, null, transformation);
	}

	public TransformationEntry(String key, String nodeName, NodeTransformation transformation) {
		this(key, nodeName, transformation, true);
	}

	private TransformationEntry(String key, String nodeName, NodeTransformation transformation, boolean enabled) {
		// Constructors without a predicate use Guava's alwaysTrue, so such entries match any node
		// and only the enabled flag controls them.
		this(key, nodeName, Predicates.<MessageFieldNode> alwaysTrue(), transformation, enabled);
	}

	public TransformationEntry(String key, String nodeName, Predicate<MessageFieldNode> predicate, NodeTransformation transformation) {
		this(key, nodeName, predicate, transformation, true);
	}

	private TransformationEntry(String key, String nodeName, Predicate<MessageFieldNode> predicate, NodeTransformation transformation, boolean enabled) {
		this.key = key;
		this.nodeName = nodeName;
		this.predicate = predicate;
		this.transformation = transformation;
		this.enabled = enabled;
	}

	public String getKey() {
		return key;
	}

	public String getTransformingNodeName() {
		return nodeName;
	}

	/**
	 * Delegates to the transformation, so it returns null for KeepNode and other
	 * AbstractNodeTransformation subclasses.
	 */
	public String getTransformationType() {
		return transformation.getType();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	void transform(MessageFieldNode node) {
		// A null node is skipped, so a key with no matching field has no effect.
		if (node != null) {
			transformation.transform(node);
		}
	}

	/**
	 * Determines if this TransformationEntry should be transformed. Must be enabled and match the predicate.
	 */
	boolean shouldTransform(MessageFieldNode node) {
		if (enabled && predicate.test(node)) {
			return true;
		}
		return false;
	}

	/**
	 * Disables every TransformationEntry with key fieldName in the list
	 */
	public static final void disable(List<TransformationEntry> optionalTransformations, String fieldName) {
		for (TransformationEntry entry : optionalTransformations) {
			// Matching here is exact and case-sensitive, whereas the transformer's lookup map uses
			// lower-cased keys. An entry whose key is null causes a NullPointerException.
			if (entry.getKey().equals(fieldName)) {
				entry.setEnabled(false);
			}
		}
	}
}
