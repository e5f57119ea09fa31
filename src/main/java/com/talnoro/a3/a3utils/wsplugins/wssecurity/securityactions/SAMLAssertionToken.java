/*
 * Turns a stored SAML assertion token configuration into a SAMLAssertionTokenAction with its tags
 * resolved, and reports which tag names that configuration uses. Both public methods restore a
 * SAMLAssertionTokenModel from the Config node and run the same tree walk over its Assertion,
 * passing a different Visitor. The walk goes from the assertion to its advice (recursing into
 * embedded assertions), its audience restriction conditions and its statements, and from
 * authorization statements into their actions and evidence. ResolveTagsVistor writes tag-resolved
 * strings back into the SAML objects it visits, while GetTagsVistor adds tag names to a set owned
 * by the caller.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.wsSecurity.action.SAMLAssertionTokenAction;
import com.talnoro.wsSecurity.action.SecurityAction;
import com.talnoro.wsSecurity.action.saml.Action;
import com.talnoro.wsSecurity.action.saml.Advice;
import com.talnoro.wsSecurity.action.saml.Assertion;
import com.talnoro.wsSecurity.action.saml.Attribute;
import com.talnoro.wsSecurity.action.saml.AttributeStatement;
import com.talnoro.wsSecurity.action.saml.AudienceRestrictionCondition;
import com.talnoro.wsSecurity.action.saml.AuthenticationStatement;
import com.talnoro.wsSecurity.action.saml.AuthorityBinding;
import com.talnoro.wsSecurity.action.saml.AuthorizationDecisionStatement;
import com.talnoro.wsSecurity.action.saml.Condition;
import com.talnoro.wsSecurity.action.saml.NameIdentifier;
import com.talnoro.wsSecurity.action.saml.Statement;
import com.talnoro.wsSecurity.action.saml.SubjectStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

public class SAMLAssertionToken implements WSSecurityAction {

	/**
	 * The actor string is resolved directly here, while every string inside the assertion is
	 * resolved in place by the walk over the freshly restored model. The Assertion handed to the
	 * action is therefore the model's own object, already rewritten.
	 */
	public SecurityAction getAction(TagReplacingProcessingContext processingContext, String dotPath, String type, Config configNode, ArrayList<SecurityAction> previousActions) {
		SAMLAssertionTokenAction tokenAction = new SAMLAssertionTokenAction();
		SAMLAssertionTokenModel model = new SAMLAssertionTokenModel();
		model.restoreState(configNode);
		
		tokenAction.setName(model.getName());		
		tokenAction.setActor(WSSTagUtils.safeReplace(processingContext, model.getActor().getActor()));
		tokenAction.setMustUnderstand(model.getActor().isMustUnderstand());
		
		Assertion assertion = model.getAssertion();
		X_processAssertionTags(new ResolveTagsVistor(processingContext), assertion);		
		tokenAction.setAssertion(assertion);
		
		return tokenAction;
	}

	@Override
	public Set<String> getTags(Config configNode) {
		Set<String> tags = new HashSet<String>();
		SAMLAssertionTokenModel model = new SAMLAssertionTokenModel();
		model.restoreState(configNode);
		
		TagUtils.extractTagNames(model.getActor().getActor(), tags);
		Assertion assertion = model.getAssertion();
		X_processAssertionTags(new GetTagsVistor(tags), assertion);
		return tags;
	}

	/**
	 * A null assertion is skipped, which covers empty ASSERTION advice. The assertion's own fields
	 * are visited before its children. Embedded assertions in advice and evidence come back
	 * through this same method, so nesting at any depth gets the same treatment.
	 */
	private void X_processAssertionTags(Visitor visitor, Assertion assertion) {
		if (assertion != null) {
			visitor.visit(assertion);

			X_processAdviceTags(visitor, assertion.getAdvice());
			X_processConditionTags(visitor, assertion.getConditions());
			X_processStatementTags(visitor, assertion.getStatements());
		}
	}

	private void X_processAdviceTags(Visitor visitor, Collection<Advice> advice) {
		if (advice != null) {
			for (Iterator<Advice> it = advice.iterator(); it.hasNext();) {
				Advice adv = it.next();
				// VALUE advice carries a string that the visitor handles, and ASSERTION advice is
				// walked as a full assertion. Any other advice type is passed over.
				switch (adv.getType()) {
				case VALUE:
					visitor.visit(adv);
					break;
				case ASSERTION:
					X_processAssertionTags(visitor, adv.getAssertion());
					break;
				}
			}
		}
	}

	private void X_processConditionTags(Visitor visitor, Collection<Condition> conditions) {
		if (conditions != null) {
			for (Condition condition : conditions) {
				// Only audience restriction conditions are visited; other condition types are
				// passed over.
				if (condition instanceof AudienceRestrictionCondition) {
					visitor.visit((AudienceRestrictionCondition)condition);
				}
			}
		}
	}

	private void X_processStatementTags(Visitor visitor, Collection<Statement> statements) {
		if (statements != null) {

			// Visit each statement according to its kind.
			for (Statement statement : statements) {
				// This check is outside the else-if chain below. A statement that is both a
				// SubjectStatement and, for example, an AuthenticationStatement has its name
				// identifier visited first and then its IP and DNS addresses.
				if (statement instanceof SubjectStatement) {
					X_processSubjectStatement(visitor, (SubjectStatement) statement);
				}

				if (statement instanceof AttributeStatement) {
					X_processAttributeStatement(visitor, (AttributeStatement) statement);
				} else if (statement instanceof AuthenticationStatement) {
					X_processAuthenticationStatement(visitor, (AuthenticationStatement) statement);
				} else if (statement instanceof AuthorizationDecisionStatement) {
					X_processAuthorizationStatement(visitor, (AuthorizationDecisionStatement) statement);
				}
			}
		}
	}

	private void X_processSubjectStatement(Visitor visitor, SubjectStatement statement) {
		// Both visitors read getNameIdentifier() without a null check, so this guard keeps a
		// statement that has no name identifier away from them.
		if (statement.getNameIdentifier() != null) {
			visitor.visit(statement);
		}
	}

	private void X_processAttributeStatement(Visitor visitor, AttributeStatement statement) {
		Collection<Attribute> atts = statement.getAttributes();
		if (atts != null) {
			for (Attribute att : atts) {
				visitor.visit(att);
			}
		}
	}

	private void X_processAuthenticationStatement(Visitor visitor, AuthenticationStatement statement) {
		visitor.visit(statement);
		
		Collection<AuthorityBinding> bindings = statement.getAuthorityBindings();
		if (bindings != null) {
			for (AuthorityBinding b : bindings) {
				visitor.visit(b);
			}
		}
	}

	private void X_processAuthorizationStatement(Visitor visitor, AuthorizationDecisionStatement statement) {
		visitor.visit(statement);
		Collection<Action> actions = statement.getActions();
		if (actions != null) {
			for (Action a : actions) {
				visitor.visit(a);
			}
		}

		// The evidence list is rebuilt rather than edited. Assertions are walked and kept, strings
		// are visited and their possibly replaced value is kept, and entries of any other type are
		// left out. For example, evidence holding a string whose tag resolves to abc, an Assertion
		// and an Integer becomes a list of "abc" and that Assertion.
		List<Object> resolved = new ArrayList<Object>();
		Collection<Object> evidences = statement.getEvidence();
		if (evidences != null) {
			for (Object o : evidences) {
				if (o instanceof Assertion) {
					X_processAssertionTags(visitor, (Assertion) o);
					resolved.add(o);
				} else if (o instanceof String) {
					// Strings are immutable and visit returns nothing, so the one-element array
					// carries the string in and the resolver's replacement out through s[0].
					String[] s = new String[] { (String)o };
					visitor.visit(s);
					resolved.add(s[0]);
				}
			}
		}
		
		// This runs for both visitors and also when the evidence was null, in which case the
		// statement is left with an empty list.
		statement.setEvidence(resolved);
	}

	/**
	 * Visitor interface.
	 */
	private interface Visitor {
		public void visit(Assertion assertion);

		public void visit(Advice advice);

		public void visit(SubjectStatement statement);

		public void visit(Attribute att);

		public void visit(AudienceRestrictionCondition condition);

		public void visit(AuthenticationStatement statement);

		public void visit(AuthorityBinding b);

		public void visit(AuthorizationDecisionStatement statement);

		public void visit(Action a);
		
		/**
		 * Used for evidence strings: element 0 is read, and a resolving visitor overwrites it.
		 */
		public void visit(String[] string);
	}

	/**
	 * Visitor implementation that will resolve the contents of all tags. Note
	 * that this will just change the values of the given SAML objects.
	 */
	private static class ResolveTagsVistor implements Visitor {
		private final TagReplacingProcessingContext ctx;

		public ResolveTagsVistor(TagReplacingProcessingContext ctx) {
			this.ctx = ctx;
		}

		public void visit(Assertion assertion) {
			assertion.setIssuer(WSSTagUtils.safeReplace(ctx, assertion.getIssuer()));
		}

		public void visit(Advice advice) {
			advice.setValue(WSSTagUtils.safeReplace(ctx, advice.getValue()));
		}

		public void visit(SubjectStatement statement) {
			// getNameIdentifier() is non-null here because X_processSubjectStatement only calls in
			// when it is set.
			statement.getNameIdentifier().setName(WSSTagUtils.safeReplace(ctx, statement.getNameIdentifier().getName()));
			statement.getNameIdentifier().setQualifier(WSSTagUtils.safeReplace(ctx, statement.getNameIdentifier().getQualifier()));
		}

		public void visit(AudienceRestrictionCondition condition) {
			condition.setNames(WSSTagUtils.processStringListTags(ctx, condition.getNames()));
		}

		public void visit(Attribute att) {
			att.setName(WSSTagUtils.safeReplace(ctx, att.getName()));
			att.setNamespace(WSSTagUtils.safeReplace(ctx, att.getNamespace()));
			// QName is immutable, so a new one is built from the resolved parts instead of being
			// edited.
			att.setType(X_processQNameTags(att.getType()));
			att.setValues(WSSTagUtils.processStringListTags(ctx, att.getValues()));
		}

		public void visit(AuthenticationStatement statement) {
			statement.setIpAddress(WSSTagUtils.safeReplace(ctx, statement.getIpAddress()));
			statement.setDnsAddress(WSSTagUtils.safeReplace(ctx, statement.getDnsAddress()));
		}

		public void visit(AuthorityBinding b) {
			b.setLocation(WSSTagUtils.safeReplace(ctx, b.getLocation()));
			b.setProtocol(WSSTagUtils.safeReplace(ctx, b.getProtocol()));
			b.setKind(X_processQNameTags(b.getKind()));
		}

		public void visit(AuthorizationDecisionStatement statement) {
			statement.setResourceURI(WSSTagUtils.safeReplace(ctx, statement.getResourceURI()));
		}

		public void visit(Action a) {
			a.setData(WSSTagUtils.safeReplace(ctx, a.getData()));
		}

		public void visit(String[] string) {
			string[0] = WSSTagUtils.safeReplace(ctx, string[0]);
		}

		/**
		 * Resolves the local part, namespace and prefix separately and builds a new QName. It
		 * returns null if the input is null or if the local part resolves to null. The constructor
		 * depends on which parts are null: with no prefix and no namespace it uses
		 * QName(localPart), with no prefix it uses QName(namespace, localPart), and with a prefix
		 * it uses the three-argument form. For example, namespace urn:x, a local part whose tag
		 * resolves to Role, and prefix p give QName("urn:x", "Role", "p").
		 */
		private QName X_processQNameTags(QName name) {
			QName newName = null;
			if (name != null) {
				String localPart = WSSTagUtils.safeReplace(ctx, name.getLocalPart());
				String namespace = WSSTagUtils.safeReplace(ctx, name.getNamespaceURI());
				String prefix = WSSTagUtils.safeReplace(ctx, name.getPrefix());
				if (localPart != null) {
					if (prefix == null) {
						if (namespace == null) {
							newName = new QName(localPart);
						} else {
							newName = new QName(namespace, localPart);
						}
					} else {
						newName = new QName(namespace, localPart, prefix);	
					}					
				}
			}
			return newName;
		}
	}
	
	/**
	 * Visitor implementation that generates the list of tag names in the object.
	 */
	private static class GetTagsVistor implements Visitor {
		/**
		 * This is the set owned by getTags. Every visit adds to it in place, and nothing is
		 * removed.
		 */
		private final Set<String> tags;
	
		public GetTagsVistor(Set<String> tags) {
			this.tags = tags;
		}
	
		public void visit(Assertion assertion) {
			TagUtils.extractTagNames(assertion.getIssuer(), tags);
		}
	
		public void visit(Advice advice) {
			TagUtils.extractTagNames(advice.getValue(), tags);
		}
	
		public void visit(SubjectStatement statement) {
			NameIdentifier nameIdentifier = statement.getNameIdentifier();
			TagUtils.extractTagNames(nameIdentifier.getName(), tags);
			TagUtils.extractTagNames(nameIdentifier.getQualifier(), tags);
		}
	
		public void visit(AudienceRestrictionCondition condition) {
			// The names collection is iterated directly, so it must be non-null whenever this
			// visitor runs; the same holds for the attribute values below.
			for (String name : condition.getNames()) {
				TagUtils.extractTagNames(name, tags);
			}
		}
	
		public void visit(Attribute att) {
			TagUtils.extractTagNames(att.getName(), tags);
			TagUtils.extractTagNames(att.getNamespace(), tags);
			X_getQNameTags(att.getType());
			for (String value : att.getValues()) {
				TagUtils.extractTagNames(value, tags);
			}
		}
	
		public void visit(AuthenticationStatement statement) {
			TagUtils.extractTagNames(statement.getIpAddress(), tags);
			TagUtils.extractTagNames(statement.getDnsAddress(), tags);
		}
	
		public void visit(AuthorityBinding b) {
			TagUtils.extractTagNames(b.getLocation(), tags);
			TagUtils.extractTagNames(b.getProtocol(), tags);
			X_getQNameTags(b.getKind());
		}
	
		public void visit(AuthorizationDecisionStatement statement) {
			TagUtils.extractTagNames(statement.getResourceURI(), tags);
		}
	
		public void visit(Action a) {
			TagUtils.extractTagNames(a.getData(), tags);
		}
	
		public void visit(String[] string) {
			TagUtils.extractTagNames(string[0], tags);
		}
	
		/**
		 * Adds tags from all three QName parts; a null QName adds nothing.
		 */
		private void X_getQNameTags(QName qName) {
			if (qName != null) {
				TagUtils.extractTagNames(qName.getLocalPart(), tags);
				TagUtils.extractTagNames(qName.getNamespaceURI(), tags);
				TagUtils.extractTagNames(qName.getPrefix(), tags);
			}
		}
	}
}
