/*
 * Reads WS-Policy out of a WSDL and turns it into security action configs. digest(Definition)
 * parses each top-level Policy element with Neethi and stores it by id. Later, get*Config resolves
 * PolicyReference elements against that store and merges the referenced policies into one. It then
 * flattens the result into security assertions and offers each assertion to a fixed list of
 * AssertionDigesters, wrapping their output in a single SimpleXMLConfig. digest must run first;
 * before that no reference resolves, and null is returned. The initiator or recipient role is
 * chosen by which function is passed down.
 */
package com.talnoro.a3.soap.wsdl.policy;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.functionN.Lists;
import com.talnoro.utils.PairValue;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Definition;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;

import org.apache.neethi.AbstractPolicyOperator;
import org.apache.neethi.All;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyBuilder;
import org.apache.neethi.PolicyComponent;
import org.apache.wss4j.policy.model.AbstractSecurityAssertion;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A class that handles digestion of policy segments from a WSDL.
 * <p>
 *
 * This class is capable of processing policy documents in the
 * following namespaces:
 * <ul>
 * <li>http://www.w3.org/ns/ws-policy</li>
 * <li>http://www.w3.org/2006/07/ws-policy</li>
 * <li>http://schemas.xmlsoap.org/ws/2004/09/policy</li>
 * </ul>
 */
public class SecurityPolicyDigesterImpl implements SecurityPolicyDigester {

	private static final String WSPOLICY_12 = "http://schemas.xmlsoap.org/ws/2004/09/policy";
	/**
	 * Parsed policies keyed by policy id. digest(Definition) fills this map and getConfig reads
	 * it. Entries are never removed, and a repeated id replaces the earlier policy.
	 */
	private final Map<String, Policy> policies = new HashMap<>();
	private static final String NAMESPACE_WS_POLICY = "http://www.w3.org/ns/ws-policy";
	private static final String NAMESPACE_W3_200607 = "http://www.w3.org/2006/07/ws-policy";
	public static final String NAMESPACE_XMLSOAP_200409 = "http://schemas.xmlsoap.org/ws/2004/09/policy";
	/**
	 * Namespaces in which an existing nested Policy element under a UsernameToken is accepted.
	 */
	private static final Set<String> SUPPORTED_NAMESPACES = new HashSet<>();

	static {
		SUPPORTED_NAMESPACES.add(NAMESPACE_WS_POLICY);
		SUPPORTED_NAMESPACES.add(NAMESPACE_W3_200607);
		SUPPORTED_NAMESPACES.add(NAMESPACE_XMLSOAP_200409);
	}

	private static final String SP_NS = "http://docs.oasis-open.org/ws-sx/ws-securitypolicy/200702";
	private static final String USERNAME_TOKEN = "UsernameToken";
	/**
	 * Every assertion is offered to each digester in this order, so this order fixes the order of
	 * configs in the output. An assertion matched by two digesters yields configs from both.
	 */
	private final List<AssertionDigester> digesters = Arrays.<AssertionDigester>asList(new UsernameDigester(this),
				new SignedEncryptedPartsDigester(this), new AsymmetricDigester(this), new SAMLDigester(this),
				new X509TokenDigester(this), new TokenWrapperDigester(this));
	/**
	 * This function and the next select the recipient or the initiator method of a matched
	 * digester, so one traversal serves both roles.
	 */
	private final Function<PairValue<AbstractSecurityAssertion, AssertionDigester>, List<SimpleXMLConfig>> recipientFunction = new Function<PairValue<AbstractSecurityAssertion, AssertionDigester>, List<SimpleXMLConfig>>() {
		@Override
		public List<SimpleXMLConfig> apply(PairValue<AbstractSecurityAssertion, AssertionDigester> assertion) {
			return assertion.getSecond().processRecipient(assertion.getFirst());
		}
	};
	private final Function<PairValue<AbstractSecurityAssertion, AssertionDigester>, List<SimpleXMLConfig>> initiatorFunction = new Function<PairValue<AbstractSecurityAssertion, AssertionDigester>, List<SimpleXMLConfig>>() {
		@Override
		public List<SimpleXMLConfig> apply(PairValue<AbstractSecurityAssertion, AssertionDigester> assertion) {
			return assertion.getSecond().processInitiator(assertion.getFirst());
		}
	};

	SecurityPolicyDigesterImpl() {
		super();
	}

	@Override
	public void digest(Definition definition) {
		// Only the Definition's own extensibility elements are scanned; Policy elements nested
		// deeper are not registered.
		List<ExtensibilityElement> extensibilityElements = definition.getExtensibilityElements();
		for (ExtensibilityElement extensibilityElement : extensibilityElements) {
			UnknownExtensibilityElement element = getElementForType(extensibilityElement, "Policy");
			if (element != null) {
				Policy policy = parse(element.getElement());
				this.policies.put(policy.getId(), policy);
			}
		}
	}

	@Override
	public SimpleXMLConfig getInitiatorConfig(List<ExtensibilityElement> extensiblityElements) {
		return getConfig(this.initiatorFunction, extensiblityElements);
	}

	/**
	 * Convenience method for the benefit of policy digesters delegating interior processing.
	 */
	protected List<SimpleXMLConfig> getInitiatorConfig(AbstractSecurityAssertion policy) {
		// This call resolves to the PolicyComponent overload of getAssertions. For an assertion,
		// that overload returns a one-element list holding the assertion itself, so the assertion
		// is offered to every digester. getRecipientConfig below follows the same path with the
		// recipient side.
		return digest(getAssertions(policy), this.initiatorFunction);
	}

	protected List<SimpleXMLConfig> getRecipientConfig(AbstractSecurityAssertion policy) {
		return digest(getAssertions(policy), this.recipientFunction);
	}


	@Override
	public SimpleXMLConfig getRecipientConfig(List<ExtensibilityElement> extensiblityElements) {
		return getConfig(this.recipientFunction, extensiblityElements);
	}

	private SimpleXMLConfig getConfig(Function<PairValue<AbstractSecurityAssertion, AssertionDigester>, List<SimpleXMLConfig>> fn,
			List<ExtensibilityElement> extensiblityElements) {
		List<Policy> policies = new ArrayList<>();
		for(ExtensibilityElement element : extensiblityElements) {
			// Elements that are not PolicyReference are skipped silently, and so are references
			// whose id was never digested.
			String policyReference = getPolicyReference(element);
			if(policyReference != null && this.policies.containsKey(policyReference)) {
				policies.add(this.policies.get(policyReference));
			}
		}
		// The fold starts from null. The lambda returns its first side when the second is null and
		// otherwise merges the two, so several referenced policies collapse into one. With nothing
		// resolved the result stays null, digest finds no assertions, and null is returned.
		Policy policy = Lists.<Policy,Policy>foldLeft(policies, null, new Function<PairValue<Policy,Policy>, Policy>() {

			@Override
			public Policy apply(PairValue<Policy, Policy> from) {
				return from.getSecond() == null ? from.getFirst() : from.getSecond().merge(from.getFirst());
			}
		});
		return digest(policy, fn);
	}

	@Override
	public boolean hasPolicyReference(ExtensibilityElement extensibilityElement) {
		if(getElementForType(extensibilityElement, "PolicyReference") != null) {
			return true;
		}
		return false;
	}
	private String getPolicyReference(ExtensibilityElement extensibilityElement) {
		UnknownExtensibilityElement element = getElementForType(extensibilityElement, "PolicyReference");
		// this is a URI ref - the leading character is dropped to get the local policy id
		if(element != null) {
			// For example, a URI attribute of "#p1" yields "p1", which matches a policy stored
			// under that id.
			return element.getElement().getAttribute("URI").substring(1);
		}
		return null;
	}

	private UnknownExtensibilityElement getElementForType(ExtensibilityElement extensibilityElement, String type) {
		// Only the local name is compared, so a Policy or PolicyReference in any namespace
		// qualifies. Any other ExtensibilityElement implementation gives null.
		return extensibilityElement instanceof UnknownExtensibilityElement
				&& extensibilityElement.getElementType().getLocalPart().equals(type)
						? (UnknownExtensibilityElement)extensibilityElement
						: null;
	}

	private SimpleXMLConfig digest(Policy policy, Function<PairValue<AbstractSecurityAssertion, AssertionDigester>, List<SimpleXMLConfig>> fn) {
		SimpleXMLConfig wrapper = new SimpleXMLConfig();
		// An empty wrapper is reported as null, so callers get no config rather than an empty one.
		addChildren(wrapper, digest(getAssertions(policy), fn));
		return wrapper.isNotEmpty() ? wrapper : null;
	}

	protected List<SimpleXMLConfig> digest(List<AbstractSecurityAssertion> policies, Function<PairValue<AbstractSecurityAssertion, AssertionDigester>, List<SimpleXMLConfig>> fn) {
		List<SimpleXMLConfig> configs = new ArrayList<>();

		// Output follows the assertion order first and the digester order second; each digester's
		// configs are appended whole.
		for(AbstractSecurityAssertion assertion : policies) {
			for(AssertionDigester digester : this.digesters) {
				if(digester.matches(assertion)) {
					configs.addAll(fn.apply(PairValue.of(assertion, digester)));
				}
			}
		}
		return configs;
	}

	private void addChildren(Config parent, List<SimpleXMLConfig> children) {
		for(SimpleXMLConfig config : children) {
			parent.addChild(config);
		}
	}

	private Policy parse(Element node) {
		// The DOM element is patched in place before Neethi builds the policy, so the Definition's
		// element keeps any Policy children added here.
		verifyUsernameTokensHavePolicy(node);
		return new PolicyBuilder().getPolicy(node);
	}

	/**
	 * For policies in the http://schemas.xmlsoap.org/ws/2004/09/policy namespace, adds an empty
	 * Policy element to every UsernameToken that has none.
	 * @param rootPolicy
	 */
	private void verifyUsernameTokensHavePolicy(Element rootPolicy) {
		if (!NAMESPACE_XMLSOAP_200409.equals(rootPolicy.getNamespaceURI())) {
			return;
		}
		List<Element> usernameTokens = new ArrayList<>();
		// Tokens are collected first and patched afterwards, so appending children cannot disturb
		// the recursive walk.
		findUsernameTokens(rootPolicy, usernameTokens);
		for(Element usernameToken : usernameTokens) {
			Element policy = findPolicyElement(usernameToken);
			if(policy == null) {
				// The new element takes the root policy's namespace, which findPolicyElement
				// accepts, so a second pass over the same DOM adds nothing.
				policy = usernameToken.getOwnerDocument().createElementNS(rootPolicy.getNamespaceURI(), "Policy");
				usernameToken.appendChild(policy);
			}

		}
	}

	private static Element findPolicyElement(Element parent) {
		// Only direct children are examined; a Policy nested deeper under the token does not
		// count.
		for(Node nd = parent.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
			if("Policy".equals(nd.getLocalName())) {
				if(SUPPORTED_NAMESPACES.contains(nd.getNamespaceURI())) {
					return (Element)nd;
				}
			}
		}
		return null;
	}

	private void findUsernameTokens(Element element, List<Element> usernameTokens) {
		// The element is tested before its children, which gives document order. A UsernameToken's
		// own descendants are still searched.
		if(SP_NS.equals(element.getNamespaceURI())) {
			if(USERNAME_TOKEN.equals(element.getLocalName())) {
				usernameTokens.add(element);
			}
		}
		for(Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if(child instanceof Element) {
				findUsernameTokens((Element)child, usernameTokens);
			}
		}
	}

	/**
	 * Get the List of SecurityAssertion
	 */
	protected final List<AbstractSecurityAssertion> getAssertions(Policy policy) {
		// A null policy gives an empty list; this is how getConfig's null fold result ends as a
		// null config.
		if (policy != null) {
			List<AbstractSecurityAssertion> retValue = new ArrayList<>();

			List<PolicyComponent> policies = policy.getPolicyComponents();
			for (PolicyComponent policyComp : policies) {
				retValue.addAll(getAssertions(policyComp));
			}
			return retValue;
		}
		return Collections.emptyList();
	}


	/**
	 * Returns the List of AssertionList based on the Security Assertion
	 * available in the specified policy component
	 *
	 *
	 * @param policyComponent
	 * @return List of AssertionList
	 */
	protected final List<AbstractSecurityAssertion> getAssertions(PolicyComponent policyComponent) {

		// Nested Policy components recurse fully. An All keeps one first assertion per child. Any
		// other operator contributes only its first component, so of several alternatives only the
		// first is digested. A bare assertion is returned as itself.
		if (policyComponent instanceof Policy) {
			return getAssertions((Policy) policyComponent);
		} else if (policyComponent instanceof All) {
			return getAssertions(((All) policyComponent).getPolicyComponents());
		} else if (policyComponent instanceof AbstractPolicyOperator) {

			AbstractPolicyOperator apo = (AbstractPolicyOperator) policyComponent;

			return getAssertions(apo.getFirstPolicyComponent());

		} else if (policyComponent instanceof AbstractSecurityAssertion) {
			return Collections.singletonList(getFirstSecurityAssertion(policyComponent));
		}
		return Collections.emptyList();
	}

	protected List<AbstractSecurityAssertion> getAssertions(Collection<PolicyComponent> policyComponents) {
		List<AbstractSecurityAssertion> retValue = new ArrayList<>();
		for (PolicyComponent policy : policyComponents) {
			// Each child is reduced to the first security assertion found depth-first beneath it,
			// so later assertions under the same child are dropped. Children with no assertion are
			// skipped.
			AbstractSecurityAssertion cvt = getFirstSecurityAssertion(policy);
			if(cvt != null) {
				retValue.add(cvt);
			}
		}
		return retValue;
	}

	protected final AbstractSecurityAssertion getFirstSecurityAssertion(PolicyComponent policyComponent) {

		// A security assertion is returned without looking inside it, so assertions in its own
		// nested policy are not reached here.
		if (policyComponent instanceof AbstractSecurityAssertion) {
            return ((AbstractSecurityAssertion) policyComponent);

		} else if (policyComponent instanceof AbstractPolicyOperator) {
			AbstractPolicyOperator apo = (AbstractPolicyOperator) policyComponent;
			// Searches the operator's children depth-first and returns null when none holds a
			// security assertion.
			AbstractSecurityAssertion result = getFirstSecurityAssertion(apo.getPolicyComponents());

			if (result != null) {
				return result;
			}
		}

		return null;
	}

	protected final AbstractSecurityAssertion getFirstSecurityAssertion(Collection<PolicyComponent> policy) {
		for(PolicyComponent pc : policy) {
			AbstractSecurityAssertion result = getFirstSecurityAssertion(pc);
			if(result != null) {
				return result;
			}
		}
		return null;
	}
}
