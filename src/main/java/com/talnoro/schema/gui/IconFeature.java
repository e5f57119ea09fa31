/*
 * Decides which schema tree nodes get a marker icon and which icon to use. Each constant's apply
 * tests a node through the rule cache registry or the data mask utilities. getFeatureIcon chooses
 * the image, with the rule-cache icons switching between enabled and disabled forms.
 */
package com.talnoro.schema.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.masking.DataMaskConstants;
import com.talnoro.fieldactions.masking.DataMaskUtils;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleMatchingContexts;
import com.talnoro.rule.gui.RuleCacheGUIConstants;

import javax.swing.ImageIcon;

/**
 * Allows for tree items to have icons added to mark the feature
 */
public enum IconFeature implements RenderFeature {
	/**
	 * Adds a rule cache icon to any schema element which has a rule on its schema.
	 */
	RULE_CACHE_SCHEMA {
		@Override
		public ImageIcon getFeatureIcon(MessageFieldNode t, boolean featureEnabled) {
			// The icon state comes from the rule on the payload, not from the schema rule that
			// apply tests, so a schema-only rule shows the disabled icon.
			return X_getRuleCacheIcon(t, featureEnabled);
		}

		@Override
		public boolean apply(MessageFieldNode t) {
			// True exactly when the registry reports a rule on the node's schema.
			Rule rule = RuleCacheRegistry.getInstance().getRuleOnSchema(t);
			if (rule != null) {
				return true;
			}
			return false;
		}
	},


	/**
	 * Adds a rule cache icon to any schema element which has a rule on its payload.
	 */
	RULE_CACHE_PAYLOAD {

		@Override
		public ImageIcon getFeatureIcon(MessageFieldNode t, boolean featureEnabled) {
			return X_getRuleCacheIcon(t, featureEnabled);
		}

		@Override
		public boolean apply(MessageFieldNode t) {
			// Looks up payload rules in the DEFAULT matching context only.
			Rule rule = RuleCacheRegistry.getInstance().getRuleOnPayload(t, RuleMatchingContexts.DEFAULT);
			if (rule != null) {
				return true;
			}
			return false;
		}

	},

	/**
	 * Adds a data mask icon to any schema element which has a data mask rule.
	 */
	DATA_MASKING {
		@Override
		public ImageIcon getFeatureIcon(MessageFieldNode t, boolean featureEnabled) {
			// Always the same icon; featureEnabled has no effect for masking.
			return DataMaskConstants.ICON;
		}

		@Override
		public boolean apply(MessageFieldNode t) {
			return DataMaskUtils.isMasked(t,false);
			
		}
	};

	public abstract ImageIcon getFeatureIcon(MessageFieldNode t, boolean featureEnabled);


	/**
	 * Returns the enabled icon only when a payload rule exists, that rule is enabled and the
	 * caller passes featureEnabled true. Every other case, including no rule at all, gives the
	 * disabled icon.
	 */
	private static ImageIcon X_getRuleCacheIcon(MessageFieldNode t, boolean featureEnabled) {
		Rule rule = RuleCacheRegistry.getInstance().getRuleOnPayload(t, RuleMatchingContexts.DEFAULT);
		if (rule != null && rule.isEnabled() && featureEnabled) {
			return RuleCacheGUIConstants.ENABLE_ICON;
		}
		return RuleCacheGUIConstants.DISABLE_ICON;
	}
}
