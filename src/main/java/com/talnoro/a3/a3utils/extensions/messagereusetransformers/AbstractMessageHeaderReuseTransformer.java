package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.lang.Provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract class to provide some reasonable implementations of certain methods of the message header reuse transformer.
 * Subclasses that do not need these default behaviours are free to use the raw transformation interface
 */
public abstract class AbstractMessageHeaderReuseTransformer implements TransportTemplate.MessageHeaderReuseTransformer {

	/**
	 * Shared by reference, not copied; setEnabled on an entry changes this list's behaviour.
	 */
	private List<TransformationEntry> optionalTransformations;

	private static final String m_rcvdTimestampPath = "/rcvdTimestamp";

	public AbstractMessageHeaderReuseTransformer() {
		this(Collections.<TransformationEntry> emptyList());
	}

	protected AbstractMessageHeaderReuseTransformer(List<TransformationEntry> optionalTransformations) {
		this.optionalTransformations = optionalTransformations;
	}

	@Override
	public void transformMessageHeader(Map<String, MessageFieldNode> flattenedMessage, Provider<Transport> transportProvider) {

		// Runs first so timestamps and dates are cleared even for fields a transformation would
		// keep.
		removeRcvdTimestampAndTimestamps(flattenedMessage);

		// Entries are matched against the map returned by the hook, which may differ from the
		// original message.
		applyTransformationEntries(preTransformationModifications(flattenedMessage), getTransformationMap(transportProvider), getDefaultTransformation());

		// Runs last, so subclass edits see the message after all entries have been applied.
		applyManualMandatoryTransformations(flattenedMessage);
	}

	@Override
	public List<TransformationEntry> getOptionalTransformations() {
		return optionalTransformations;
	}

	@Override
	public void setOptionalTransformations(List<TransformationEntry> transforms) {
		optionalTransformations = transforms;
	}

	/**
	 * Allows subclasses to apply arbitrary modifications to the message before the transformation entries are applied
	 * @param flattenedMessage the message
	 * @return the fields that are used to apply the TransformationEntries
	 */
	protected Map<String, MessageFieldNode> preTransformationModifications(Map<String, MessageFieldNode> flattenedMessage) {
		return flattenedMessage;
	}

	/**
	 * @param transportProvider The transport provider
	 * Allows subclasses to provider mandatory transformations that don't need to/shouldn't be opted-out of by the user
	 * @return a collection of transformation entries to apply to the message
	 */
	protected Collection<TransformationEntry> getMandatoryTransformations(Provider<Transport> transportProvider) {
		return Collections.emptyList();
	}

	/**
	 * Allows subclasses to directly modify the message before re-use
	 * @param flattenedMessage the message
	 */
	protected void applyManualMandatoryTransformations(Map<String, MessageFieldNode> flattenedMessage) {

	}

	/**
	 * Allows subclasses to define a default transformation if an appropriate TransformationEntry cannot be found
	 * for the field
	 * @return the default transformation to use
	 */
	protected NodeTransformation getDefaultTransformation() {
		return null;
	}

	/**
	 * Keys are compared in lower case, so "/Header/ID" matches an entry keyed "/header/id".
	 */
	private static void applyTransformationEntries(Map<String, MessageFieldNode> flattenedMessage, Map<String, TransformationEntry> transformations,
			NodeTransformation defaultTransformation) {

		// With no entries at all, even the default transformation is skipped.
		if(transformations == null) {
			return;
		}

		for (String key : flattenedMessage.keySet()) {

			TransformationEntry transformer = transformations.get(key.toLowerCase());

			MessageFieldNode mfn = flattenedMessage.get(key);
			// A matching but disabled or predicate-rejecting entry leaves the node untouched; the
			// default applies only to fields with no entry.
			if (transformer != null) {
				if (transformer.shouldTransform(mfn)) {
					transformer.transform(mfn);
				}
			} else if (defaultTransformation != null) {
				defaultTransformation.transform(mfn);
			}
		}
	}

	private Map<String, TransformationEntry> getTransformationMap(Provider<Transport> transportProvider) {
		// collect all the entries
		Collection<TransformationEntry> temp = new ArrayList<TransformationEntry>();
		// Mandatory entries are added after optional ones, so on a key clash the mandatory entry
		// wins.
		temp.addAll(optionalTransformations);
		temp.addAll(getMandatoryTransformations(transportProvider));

		return buildTransformationEntryMap(temp);

	}

	private static Map<String, TransformationEntry> buildTransformationEntryMap(Collection<TransformationEntry> transformationEntries) {
		if (transformationEntries == null || transformationEntries.isEmpty()) {
			return null;
		}

		Map<String, TransformationEntry> map = new HashMap<String, TransformationEntry>();
		for (TransformationEntry entry : transformationEntries) {
			// A later entry whose key differs only in case replaces an earlier one.
			map.put(entry.getKey().toLowerCase(), entry);
		}

		return map;
	}

	/**
	 * Cleans up the dates and the rcvdTimestamp
	 */
	private static void removeRcvdTimestampAndTimestamps(Map<String, MessageFieldNode> flattenedMessage) {

		// clean up rcvdtimestamps
		MessageFieldNode time = flattenedMessage.get(m_rcvdTimestampPath);
		if (time != null) {
			// A publisher-side received timestamp is removed outright; otherwise only its contents
			// are cleared so the node stays.
			if (time.isPublisher()) {
				time.remove();
				// Removed from the map too, so the date loop below does not visit the detached
				// node.
				flattenedMessage.remove(m_rcvdTimestampPath);
			} else {
				clearContents(time);
			}
		}

		// clear all the date/time nodes
		for (MessageFieldNode n : flattenedMessage.values()) {
			if (n.getValue() instanceof Date) {
				clearContents(n);
			}
		}
	}

	/**
	 * Clears expression and value together so neither keeps stale content.
	 */
	private static void clearContents(MessageFieldNode node) {
		node.setExpression(null, node.getType());
		node.setValue(null, node.getType());
	}

}
