/*
 * Builds a tree of matchers from an expected message and uses it to pair received fields with
 * expected ones. It keeps only fields that carry enabled field actions or have descendants that
 * do. matcher() recurses depth-first and marks a node required when it has an enabled filter
 * action or a required child. Branch matchers index their children by name and occurrence, so the
 * nth received child with a name pairs with the nth expected child of that name. Matching starts
 * at the root matcher and unfolds lazily through NodeMatchResult.children().
 */
package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.MessageActionProcessorPhaser;
import com.talnoro.utils.Iterables;
import com.google.common.base.Predicates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class FilterMatcher implements NodeMatcher {

	private static class BranchPathMatcher extends FilterMatcher {

		/**
		 * Copies each list as well, because children() removes slots and the stored index must
		 * stay intact for later matches.
		 */
		private static Map<Object,List<FilterMatcher>> clone(Map<Object,List<FilterMatcher>> work) {
			work = new HashMap<>(work);
			for (Map.Entry<Object,List<FilterMatcher>> entry : work.entrySet()) {
				entry.setValue(new ArrayList<>(entry.getValue()));
			}
			return work;
		}

		/**
		 * Drops the null slots after the last real matcher and removes names whose slots are all
		 * null. This lets matching stop once every useful slot is consumed.
		 */
		private static void removeTrailerNulls(Iterable<? extends List<?>> work) {
			for (Iterator<? extends List<?>> i = work.iterator(); i.hasNext();) {
				List<?> list = i.next();
				int lastObject = Iterables.lastIndexOf(list, Predicates.not(Predicates.isNull()));
				if (lastObject == -1) {
					i.remove();
				} else if (lastObject + 1 < list.size()) {
					Iterables.truncate(list, lastObject + 1);
				}
			}
		}

		/**
		 * Maps each expected child name to one slot per occurrence; a null slot is an occurrence
		 * with nothing to check.
		 */
		private final Map<Object,List<FilterMatcher>> index;
		private final List<FilterMatcher> submatchers;


		private BranchPathMatcher(MessageFieldNode expected, boolean required, NameProvider namer, List<FilterMatcher> submatchers) {
			super(expected, required);
			this.submatchers = submatchers;
			index = createIndex(submatchers, expected, namer);
		}

		@Override
		Collection<NodeMatchResult> children(MessageFieldNode received, NameProvider namer) {
			Map<Object, List<FilterMatcher>> unmatchedIndex = clone(index);

			List<FilterMatcher> unmatchedMatchers = new ArrayList<>(submatchers);
			List<NodeMatchResult> matches = new ArrayList<>(unmatchedMatchers.size());
			// Example: with index a -> [null, m], received children a, a pair the second a with m,
			// while the first a only consumes the null slot.
			for (int i = 0; i < received.getChildCount(); i++) {
				MessageFieldNode child = received.getChild(i);
				Object key = namer.getNameGivenParent(child, expected());
				List<FilterMatcher> repeats = unmatchedIndex.get(key);
				if (repeats != null) {
					FilterMatcher matcher = repeats.remove(0);
					if (matcher != null) {
						matches.add(newPathMatchResult(matcher, child, namer));
						unmatchedMatchers.remove(matcher);
					}
					// Stopping once every name is used up skips the rest of the received children.
					if (repeats.isEmpty()) {
						unmatchedIndex.remove(key);
						if (unmatchedIndex.isEmpty()) {
							break;
						}
					}
				}
			}

			// A missing required matcher replaces the whole result with a single entry whose
			// received node is null.
			if (unmatchedMatchers.size() > 0) {
				for (FilterMatcher unmatched : unmatchedMatchers) {
					if (unmatched.required()) {
						return Collections.singleton(newPathMatchResult(unmatched, null, null));
					}
				}
			}
			return matches;
		}

		/**
		 * Relies on submatchers being in the same order as the expected children, as matcher()
		 * builds them. Example: children a, b, a with matchers for b and for the second a give a
		 * -> [null, m2] and b -> [mb]. Children after the last matcher are not indexed.
		 */
		private Map<Object,List<FilterMatcher>> createIndex(List<FilterMatcher> submatchers, MessageFieldNode expected, NameProvider namer) {
			if (submatchers.isEmpty()) return Collections.emptyMap();

			Map<Object,List<FilterMatcher>> work = new HashMap<>(expected.getChildCount());

			Iterator<FilterMatcher> tail = submatchers.iterator();
			FilterMatcher head = tail.next();

			for (int i = 0; i < expected.getChildCount(); i++) {
				MessageFieldNode child = expected.getChild(i);
				Object name = namer.getName(child);
				List<FilterMatcher> result = work.get(name);
				if (result == null) {
					work.put(name, result = new ArrayList<>());
				}
				// This is an identity comparison, because each matcher belongs to exactly one
				// child node.
				if (head.expected() == child) {
					result.add(head);
					if (!tail.hasNext()) break;
					head = tail.next();
				} else {
					result.add(null);
				}
			}

			removeTrailerNulls(work.values());
			return work;
		}
	}

	private static class RootPathMatcher extends BranchPathMatcher {

		private final String rootName;

		private RootPathMatcher(MessageFieldNode expected, boolean required, NameProvider<MessageFieldNode> namer, List<FilterMatcher> submatchers) {
			super(expected, required, namer, submatchers);

			String expectedName = namer.getName(expected);
			// A blank root name becomes null, so ObjectUtils.equals treats it like a missing name.
			rootName = StringUtils.isBlank(expectedName) ? null : expectedName;
		}

		@Override
		public NodeMatchResult match(MessageFieldNode received) {
			// Received nodes are named by a fresh provider that has no tag data store.
			NameProvider namer = new ContextAwareNameProvider();
			// The root name is checked only for schemas whose meta type is fixSchema; a mismatch
			// yields a result with a null received node.
			if (received.getAssocDef() != null && "fixSchema".equals(received.getAssocDef().getSchema().getMetaType()) && !ObjectUtils.equals(rootName, namer.getNameGivenRoot(received, expected()))) {
				return newPathMatchResult(this, null, null);
			}
			return newPathMatchResult(this, received, namer);
		}
	}

	/**
	 * An enabled action of outer type 2 only marks the node STORE, and the scan continues. Any
	 * other enabled action returns FILTER at once. Disabled actions are ignored, and null means
	 * the node has no enabled action.
	 */
	private static FieldActionCategory getCategory(MessageFieldNode expected, MessageActionProcessorPhaser phaser) {
		FieldActionCategory dependency = null;
		FieldActionGroup filtersOnly = phaser.all(expected);
		for (FieldAction fa : filtersOnly) {
			if (fa.isEnabled()) {
				if (fa.getOuterType() == FieldAction.STORE) {
					dependency = FieldActionCategory.STORE;
					continue;
				}
				return FieldActionCategory.FILTER;
			}
		}
		return dependency;
	}

	/**
	 * Adds child matchers in child order, which createIndex depends on. Returns true when required
	 * was already true or any child matcher is required.
	 */
	private static boolean isNodeImplicitlyRequiredByChildren(List<? super FilterMatcher> submatchers, MessageFieldNode node,
			MessageActionProcessorPhaser phaser, NameProvider namer, boolean required) {

		for (MessageFieldNode child : node.getChildren()) {
			FilterMatcher submatcher = matcher(child, phaser);
			if (submatcher != null) {
				submatchers.add(submatcher);
				if (!required && submatcher.required()) {
					required = true;
				}
			}
		}
		return required;
	}

	public static FilterMatcher matcher(MessageFieldNode expected, MessageActionProcessorPhaser phaser) {
		NameProvider namer = new ContextAwareNameProvider();
		if (expected != null) {
			List<FilterMatcher> submatchers = new ArrayList<>();
			FieldActionCategory category = getCategory(expected, phaser);
			// Only FILTER makes a node required by itself; STORE nodes become required only
			// through their children.
			boolean required = isNodeImplicitlyRequiredByChildren(submatchers, expected, phaser, namer, category == FieldActionCategory.FILTER);
			// The root always gets a matcher, even with no actions beneath it. Any other node with
			// no category and no child matchers gets null.
			if (expected.getParent() == null) {
				return new RootPathMatcher(expected, required, namer, submatchers);
			} else if (submatchers.size() > 0) {
				return new BranchPathMatcher(expected, required, namer, submatchers);
			} else if (category != null) {
				return new FilterMatcher(expected, required);
			}
		}
		return null;
	}

	/**
	 * children() is recomputed on every call and not cached.
	 */
	static NodeMatchResult newPathMatchResult(FilterMatcher matcher, MessageFieldNode received, NameProvider<? super MessageFieldNode> namer) {
		return new NodeMatchResult() {

			@Override
			public Collection<NodeMatchResult> children() {
				return matcher.children(received(), namer);
			}

			@Override
			public MessageFieldNode expected() {
				return matcher.expected();
			}

			@Override
			public MessageFieldNode received() {
				return received;
			}

			@Override
			public boolean required() {
				return matcher.required();
			}
		};
	}

	private final MessageFieldNode expected;
	private final boolean required;


	private FilterMatcher(final MessageFieldNode expected, final boolean required) {
		this.expected = expected;
		this.required = required;
	}

	Collection<NodeMatchResult> children(MessageFieldNode received, NameProvider namer) {
		return Collections.emptyList();		
	}

	MessageFieldNode expected() {
		return expected;
	}

	@Override
	public NodeMatchResult match(MessageFieldNode received) {
		// Only RootPathMatcher accepts received messages; other matchers are reached through
		// result children.
		throw new IllegalStateException();
	}

	boolean required() {
		return required;
	}
}
