/*
 * Rule scope editor that offers the schema-specific option only when every given node's schema
 * name resolves to a target namespace; it passes component, scope and focus requests to a
 * RuleScopeComponent.
 */
package com.talnoro.rule.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.StaticSchemaProvider;
import com.google.common.base.Function;

import java.util.Collection;

import javax.swing.JComponent;

public class NodeDrivenRuleScopeComponent implements RuleComponent {

	private final RuleScopeComponent m_component;

	public NodeDrivenRuleScopeComponent(Collection<MessageFieldNode> nodes) {

		m_component = RuleScopeComponent.create(X_canBeSchemaSpecific(nodes));
	}

	/**
	 * Stops at the first node whose namespace resolves to null; an empty collection still allows a
	 * schema-specific scope.
	 */
	private boolean X_canBeSchemaSpecific(Collection<MessageFieldNode> nodes) {
		Function<String, String> resolver = StaticSchemaProvider.getTargetNamespaceResolver();
		for (MessageFieldNode node : nodes) {
			// if any of the nodes are missing schema information, then the rule cannot be schema specific
			String namespace = resolver.apply(node.getSchemaName());
			if (namespace == null) {
				return false;
			}
		}
		return true;
	}

	public boolean isSchemaSpecific() {
		return m_component.isSchemaSpecific();
	}

	@Override
	public JComponent getComponent() {
		return m_component.getComponent();
	}

	@Override
	public String getTitle() {
		return GHMessages.NodeDrivenRuleScopeComponent_applyTo;
	}

	@Override
	public void focusOn() {
		m_component.requestFocus();
	}

}
