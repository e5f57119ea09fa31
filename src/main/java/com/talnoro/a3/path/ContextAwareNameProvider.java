/*
 * Computes the names used to pair expected and received message fields. When QName matching is off
 * for the expected context, a qualified name is cut to its local part. Otherwise it is expanded
 * through QNameUtils, with this object serving as the cached namespace lookup. Children of
 * case-insensitive containers are lowercased. Namespace values are read through the tag data store
 * when one is given, so any tags in them are replaced first.
 */
package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.type.spi.TagResolvingFunction;
import com.google.common.base.Function;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import org.apache.commons.lang.StringUtils;

public final class ContextAwareNameProvider extends CachingNamespaceLookupProvider implements NameProvider<MessageFieldNode> {

	/**
	 * Returns names untouched, for callers that need no namespace or case handling.
	 */
	static <T extends NameNode<?>> NameProvider<T> identity() {
		return new NameProvider<T>() {
			@Override
			public String getName(T expected) {
				return expected.getName();
			}
			@Override
			public String getNameGivenParent(T actual, T expectedParent) {
				return actual.getName();
			}
			@Override
			public String getNameGivenRoot(T actualRoot, T expectedRoot) {
				return actualRoot.getName();
			}
		};
	}
	
	private final Function<MessageFieldNode,String> valueProvider;

	public ContextAwareNameProvider() {
		this((TagDataStore)null);
	}
	
	public ContextAwareNameProvider(FieldActionProcessingContext context) {
		this(context == null ? null : context.getTagDataStore());
	}
	
	/**
	 * super(true) makes the per-node namespace maps synchronized, since one instance may be
	 * shared.
	 */
	private ContextAwareNameProvider(TagDataStore store) {
		super(true);
		valueProvider = asValueProvider(store);
	}
	
	/**
	 * Without a store, values are read with MessageFieldNodes.EXPRESSION and no tag replacement
	 * takes place.
	 */
	private static Function<MessageFieldNode, String> asValueProvider(TagDataStore store) {
		if (store != null) {
			return new TagResolvingFunction(new TagDataStoreTagReplacer(store));
		} else {
			return MessageFieldNodes.EXPRESSION;
		}
	}

	@Override
	protected NamespaceLookupProvider delegate() {

		return NamespaceLookupProvider.DEFAULT;
	}

	@Override
	public String getName(MessageFieldNode expected) {
		if (expected == null) return null;
		// Passing the node as its own root means a parentless node is judged by its own
		// QName-matching setting.
		return getName(expected, expected.getParent(), expected);
	}

	private String getName(MessageFieldNode actual, MessageFieldNode expectedParent, MessageFieldNode expectedRoot) {
		String name = actual.getName();
		if (QNameUtils.hasQName(actual)) {
			// The parent's cached setting is used when a parent is present; otherwise the root's
			// setting is read directly. An empty name always goes through getQName.
			if (!StringUtils.isEmpty(name) && (expectedParent == null ? !isQNameMatching(expectedRoot) : !qnameMatching.getUnchecked(expectedParent))) {
				return QNameUtils.getLocalName(name);
			} else {
				return QNameUtils.getQName(actual, valueProvider, this);
			}
		} else if (MessageProcessingUtils.isCaseInsensativeContainer(expectedParent) && name != null) {
			// For example "OrderId" under such a container compares as "orderid".
			return name.toLowerCase();
		} else {
			return name;
		}
	}

	@Override
	public String getNameGivenParent(MessageFieldNode actual, MessageFieldNode expectedParent) {
		assert expectedParent != null; 

		// The null root is never read here, because a non-null parent always takes the parent
		// branch.
		return getName(actual, expectedParent, null);
	}

	@Override
	public String getNameGivenRoot(MessageFieldNode actualRoot, MessageFieldNode expectedRoot) {
		assert expectedRoot != null;

		return getName(actualRoot, null, expectedRoot);
	}
	
	private static boolean isQNameMatching(MessageFieldNode xmlRoot) {
		Boolean result = ElementValidateAction.isQNameMatching(xmlRoot);
		// An unset setting counts as matching, so full qualified names are kept.
		if (result == null) {
			return true;
		}
		return result;
	}

	/**
	 * Keys are compared by identity and only five parents are kept. For a parent with field
	 * expander properties, its first child stands in as the XML root.
	 */
	private final LoadingCache<MessageFieldNode,Boolean> qnameMatching = CacheBuilder.newBuilder().maximumSize(5).weakKeys().build(new CacheLoader<MessageFieldNode,Boolean>() {
		@Override
		public Boolean load(MessageFieldNode expectedParent) {
			MessageFieldNode xmlRoot;
			if (expectedParent.getFieldExpanderProperties() != null) {
				xmlRoot = expectedParent.getChild(0);
			} else {
				xmlRoot = expectedParent;
			}
			return isQNameMatching(xmlRoot);
		}
	});
}
