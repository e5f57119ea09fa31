/*
 * Collects the tag names referenced by a message node tree or by a stored configuration tree.
 * getTags and getStoreTags walk each node depth-first into a set that drops duplicates. They
 * gather names from field actions of groups 1 and 0, any filter actions and the node processor,
 * and separately from group 2. saveTagsFromState instead walks a Config's string parameters and
 * children into a list, keeping duplicates.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorFactory;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.tags.TagUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MessageActionUtils {



	/**
	 * @return tags that exists on a node and its children whether they are enabled or not.
	 */
	public static String[] getTags(final boolean includeStoreActions, final MessageFieldNode... nodes) {
		// A set, so a tag used on several nodes appears once; the returned array follows hash
		// order, not tree order, and passing no nodes gives an empty array.
		final Set<String> usedTags = new HashSet<>();

		for(final MessageFieldNode node : nodes) {
			X_addTags(node, usedTags);
			if(includeStoreActions) {
				X_addStoreTags(node, usedTags);
			}
		}
		return usedTags.toArray(new String[usedTags.size()]);
	}

    public static String[] getStoreTags(final MessageFieldNode... nodes) {
        final Set<String> usedTags = new HashSet<>();

        for(final MessageFieldNode node : nodes) {
            X_addStoreTags(node, usedTags);
        }
        return usedTags.toArray(new String[usedTags.size()]);
    }

	/**
	 * @return tag name that exists on this save point state.
	 */
	public static String[] saveTagsFromState(final Config subscriberConfig) {
		// A list keeps every occurrence in walk order: this config's parameters first, then each
		// child in turn.
		final List<String> tagNames = new ArrayList<>();
		X_addTagsFromConfig(subscriberConfig, tagNames);
		return tagNames.toArray(new String[tagNames.size()]);
	}


	private static void X_addTags(final MessageFieldNode node, final Collection<? super String> tagNames) {
		FieldActionGroup group = node.getFieldActionGroup().getActionsOfType(FieldAction.VALIDATE);
		for(int i = 0, count = group.size(); i < count; i++) {
			final FieldAction action = group.get(i);
			action.getTagNames(tagNames);
		}

		group = node.getFieldActionGroup().getActionsOfType(FieldAction.VALUE);
		for(int i = 0, count = group.size(); i < count; i++) {
			final FieldAction action = group.get(i);
			action.getTagNames(tagNames);
		}

		// A node may have no filter group, in which case it contributes nothing here.
		group = node.getFilterActionGroup();
		if (group != null) {
			for(int i = 0, count = group.size(); i < count; i++) {
				final FieldAction action = group.get(i);
				action.getTagNames(tagNames);
			}
		}

		addTags(tagNames, node.getNodeProcessor());

		for(final MessageFieldNode child : node.getChildren()) {
			X_addTags(child, tagNames);
		}
	}

	/**
	 * Adds nothing when the node has no processor configuration or no factory is registered for
	 * its ID; otherwise the factory builds a processor from the configuration and all of that
	 * processor's tags are added.
	 */
	public static void addTags(final Collection<? super String> tagNames, final INodeProcessorConfiguration nodeProcessor) {

		if (nodeProcessor == null) {
			return;
		}

		final INodeProcessorFactory factory = NodeProcessorManager.getInstance().getNodeProcessorFactory(nodeProcessor.getID());
		if (factory == null) {
			return;
		}
		final INodeProcessor np = factory.createNodeFormatterInstance(nodeProcessor);
		Set<String> tags = np.getTags();
		tagNames.addAll(tags);

	}

	private static void X_addStoreTags(final MessageFieldNode node,
			final Collection<? super String> tagNames) {
		// Store tags come only from group 2, never from filters or node processors.
		FieldActionGroup group = node.getFieldActionGroup().getActionsOfType(FieldAction.STORE);
		for(final FieldAction action : group) {
			action.getTagNames(tagNames);
		}

		for(final MessageFieldNode child : node.getChildren()) {
			X_addStoreTags(child, tagNames);
		}
	}




	private static void X_addTagsFromConfig(final Config config, final List<String> tagNames) {
		for (final Iterator<String> it=config.getParameters_keySet().iterator(); it.hasNext();) {
			final String param = it.next();
			// A missing value reads as the empty default, and strings that TagUtils reports as
			// tag-free are skipped before extraction.
			final String string = config.getString(param, "");
			if (TagUtils.containsTags(string)) {
				TagUtils.extractTagNames(string, tagNames);
			}
		}

		for (final Iterator<Config> it=config.getChildren().iterator(); it.hasNext(); ) {
			final Config config2 = it.next();
			X_addTagsFromConfig(config2, tagNames);
		}


	}
}
