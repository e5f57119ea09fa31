/*
 * Turns the WS-Security headers of a received SOAP message into configuration, and turns that
 * configuration back into security actions that are applied to outgoing messages. On the reading
 * side, applyChangesForContent scans each Security header element with four token handlers. For
 * each token they find, it writes an outer config child holding name and type, with one inner
 * child for the token's details. On the writing side, compileSOAPMessage,
 * getSecurityActionsFromConfig and getTags all use iterateSecurityActions to walk that same
 * structure, and they look up an action factory by each entry's type. Before the built actions are
 * applied, compileSOAPMessage reparses the message so that its namespaces resolve.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.a3.a3utils.wsplugins.WSExtension;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.WSSecurityAction;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.WSSecurityActionExtensionRegistry;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.xml.XMLUtils;
import com.talnoro.wsSecurity.KeyStoreType;
import com.talnoro.wsSecurity.KeystoreURLTransformer;
import com.talnoro.wsSecurity.SecurityInfo;
import com.talnoro.wsSecurity.WSSecurityActionProcessor;
import com.talnoro.wsSecurity.action.SecurityAction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.dom.DOMSource;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.message.token.Timestamp;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSSecurityExtension implements WSExtension {
	public static final String WS_SECURITY_MILLISECOND_PRECISION = "MSOption";

	public static final String WS_SECURITY_TIMETOLIVE = "TimeToLive";

	public static final String WS_SECURITY_ENABLED_PREF = "wsplugin.enable.ws.security";

	public static final String WS_MILLI_ENABLED_PREF = "ws.security.milli";

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public void applyChangesForContent(final NodeProcessorExtension npe, Element soapHeader) {
		// Saving and clearing npe's state happens inside get(), so it only runs once
		// processElements asks for the target. A header with no recognised tokens therefore leaves
		// npe's saved state untouched.
		final Provider<Config> clearOnAccessConfig = Providers.once(new Provider<Config>() {
			@Override
			public Config get() {
				final Config c = npe.saveState();
				c.clear();
				return c;
			}
		});

		NodeList securityElements = XMLUtils
				.getNodes(
						soapHeader,
						"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
						"Security");

		// When no Security elements are found, nothing is written and the config is never cleared.
		if (securityElements == null) {
			return;
		}

		// The LinkedHashMap fixes the handler order as user, timestamp, binary, then signature, so
		// config entries follow that order within each Security element. Each handler's counter
		// lives across all Security elements, so a second username token found in a later header
		// is numbered 2, not 1.
		Map<TokenHandler, AtomicInteger> handlers = new LinkedHashMap<>();
		handlers.put(new UserHandler(), new AtomicInteger());
		handlers.put(new TimeStampHandler(), new AtomicInteger());
		handlers.put(new BinaryHandler(), new AtomicInteger());
		handlers.put(new SignBodyHandler(), new AtomicInteger());
		
		for (int i = 0; i < securityElements.getLength(); i++) {
			Element securityElement = (Element) securityElements.item(i);
			// Both attributes are looked up in the envelope namespace of soapHeader. getAttribute
			// gives an empty string when an attribute is absent, so mustUnderstand is true only
			// for the exact text "1" and false for "true" or a missing attribute.
			String actor = getAttribute(securityElement, soapHeader.getNamespaceURI(), "actor");
			String mustUnderStand = getAttribute(securityElement,
					soapHeader.getNamespaceURI(), "mustUnderstand");
			boolean mustUnderstand = mustUnderStand.equals("1");

			for (Map.Entry<TokenHandler, AtomicInteger> handler : handlers.entrySet()) {
				processElements(handler.getValue(), actor, mustUnderstand, securityElement, clearOnAccessConfig, handler.getKey());
			}
		}

	}

	/**
	 * Builds actions from config without a session, resolving tags against the given store. The
	 * list being filled is passed into each getAction call, so an action can see the actions
	 * created before it in config order.
	 */
	public static List<SecurityAction> getSecurityActionsFromConfig(Config config, final TagDataStore dataStore) {
		final WSSecurityActionExtensionRegistry registry = new WSSecurityActionExtensionRegistry();
		final ArrayList<SecurityAction> actions = new ArrayList<>();

		iterateSecurityActions(new WSSecurityActionVisitor() {
			// One processing context is created per call and shared by every visited action.
			private final TagReplacingProcessingContext processingContext = new TagReplacingProcessingContext(dataStore);

			@Override
			public void visit(WSSecurityAction action, String name, String type, Config actionConfig) {
				actions.add(action.getAction(processingContext, name, type, actionConfig, actions));
			}
		}, config, registry);
		
		return actions;
	}

	@Override
	public void compileSOAPMessage(SOAPFactory factory, SOAPMessage message,
			final NodeProcessorSession session, Config config) {
		final WSSecurityActionExtensionRegistry registry = new WSSecurityActionExtensionRegistry();
		final ArrayList<SecurityAction> actions = new ArrayList<>();

		// The context is shared by action building and by the keystore URL transformer below, so
		// both resolve tags against the session's data store.
		final TagReplacingProcessingContext processingContext = new TagReplacingProcessingContext(session.getTagDataStore());
		iterateSecurityActions(new WSSecurityActionVisitor() {
			@Override
			public void visit(WSSecurityAction action, String name, String type, Config actionConfig) {
				actions.add(action.getAction(processingContext, name, type, actionConfig, actions));
			}
		}, config, registry);

		try {
			// This runs before the processor is built over the SOAP part, so the processor works
			// on the reparsed DOM rather than the original one.
			forceNSResolution(message);
			WSSecurityActionProcessor processor = new WSSecurityActionProcessor(new KeystoreURLTransformer() {
				public String transformURL(String url) {
					return processingContext.getTagReplacedString(url);
				}
			}, message.getSOAPPart());
			
			// Each identity store of the session becomes a JKS SecurityInfo entry, using the
			// store's name both as its name and as its file path, together with its password.
			List<SecurityInfo> keystores = new ArrayList<>();
			Iterator<IdentityStoreResource> idStores = session.getAuthManager().getIdentityStores();
			while(idStores.hasNext()) {
				IdentityStoreResource idStore = idStores.next();
				keystores.add(new SecurityInfo(idStore.getName(), new File(idStore.getName()), KeyStoreType.JKS, idStore.getPassword()));
			}

			processor.applyActionList(actions.toArray(new SecurityAction[actions.size()]), keystores.toArray(new SecurityInfo[keystores.size()]) );
			
		} catch (Exception e) {
			// Any failure, checked or not, is rethrown unchecked, keeping the original message and
			// cause.
			throw new RuntimeException(e.getMessage(), e);
		} 
	}

	/**
	 * Force the namespaces to get resolved by saving the message to a {@link InputStream} 
	 * and parsing it back into a new {@link SOAPMessage} and substituting that DOM into
	 * the original message
	 * @param message
	 * @throws SOAPException
	 */
	private static void forceNSResolution(SOAPMessage message) throws SOAPException {
		
		// The SOAP 1.1 or 1.2 factory is chosen by envelope namespace. An unknown namespace, or an
		// envelope that cannot be read (null here), falls back to the default factory.
		String namespace = getSOAPNamespaceURI(message);
		MessageFactory factory;
		if("http://schemas.xmlsoap.org/soap/envelope/".equals(namespace)) { //$NON-NLS-1$
			factory = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
		} else if("http://www.w3.org/2003/05/soap-envelope".equals(namespace)) { //$NON-NLS-1$
			factory = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);
		} else {
			factory = MessageFactory.newInstance();
		}
		SOAPMessage roundrip;
		try {
			// The message is written out as UTF-8 bytes and parsed into a new message. An
			// IOException while reading these in-memory bytes is treated as impossible.
			roundrip = factory.createMessage(null, toInputStream(message));
		} 
		catch (IOException e) {
			throw new AssertionError(e);
		}
		
		// The reparsed DOM replaces the content of the original SOAP part, so callers keep the
		// same SOAPMessage object.
		message.getSOAPPart().setContent(new DOMSource(roundrip.getSOAPPart()));
	}

	private static String getSOAPNamespaceURI(SOAPMessage message) {
		try {
			return message.getSOAPPart().getEnvelope().getNamespaceURI();
		} catch (NullPointerException | SOAPException e) {
			return null;
		}
	}

	private static InputStream toInputStream(SOAPMessage message) throws SOAPException{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Setting the encoding changes a property on the caller's message itself, not only on the
		// copy being written.
		message.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8"); //$NON-NLS-1$
		try {
			message.writeTo(stream);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return new ByteArrayInputStream(stream.toByteArray());
	}

	@Override
	public Set<String> getTags(Config config) {
		// Gathers the tags used by all configured actions; the set removes tags shared by several
		// actions.
		final WSSecurityActionExtensionRegistry registry = new WSSecurityActionExtensionRegistry();
		final Set<String> tags = new HashSet<>();

		iterateSecurityActions(new WSSecurityActionVisitor() {
			@Override
			public void visit(WSSecurityAction action, String name, String type, Config actionConfig) {
				tags.addAll(action.getTags(actionConfig));
			}
		}, config, registry);
		
		return tags;
	}

	/**
	 * Each child entry must carry "name" and "type". Only its first child is passed on as the
	 * action config, or null if it has none. This matches the outer/inner pair that
	 * processElements writes. Entries whose type the registry does not know are skipped without
	 * error.
	 */
	private static void iterateSecurityActions(WSSecurityActionVisitor visitor, Config config, WSSecurityActionExtensionRegistry registry) {
		Iterator<Config> children = config.getChildren().iterator();
		while(children.hasNext()) {
			Config wsExtConfig = children.next();
			String name = wsExtConfig.getString("name"); //$NON-NLS-1$
			String type = wsExtConfig.getString("type"); //$NON-NLS-1$
			Config child = null;
			
			Iterator<Config> cc = wsExtConfig.getChildren().iterator();
			if (cc.hasNext()) {
				child = cc.next();
			}
			
			WSSecurityAction actionFactory = registry.getSecurityActionInstance(type);
			if (actionFactory != null) {
				visitor.visit(actionFactory, name, type, child);
			}
		}
	}
	
	/**
	 * For each node the handler finds, adds one outer config (name, type) to the target, and gives
	 * it one inner config (name, actor, mustUnderstand, plus the handler's own keys).
	 */
	private void processElements(AtomicInteger count, String actor,
			boolean mustUnderstand, Element securityElement,
			Provider<Config> target, TokenHandler handler) {

		NodeList nodes = handler.getNodes(securityElement);
		if (nodes == null) {
			return;
		}
		int max = nodes.getLength();
		for (int i = 0; i < max; i++) {
			Element element = (Element) nodes.item(i);
			// The counter is incremented before formatting, so numbering starts at 1 for each
			// handler.
			String name = MessageFormat.format(GHMessages.WSSecurityExtension_discovered, handler.getDisplayName() , count.incrementAndGet());
			// The target is requested once for every token found.
			Config config = target.get();
			Config outer = config.createNew();
			config.addChild(outer);
			outer.set("name", name); //$NON-NLS-1$
			outer.set("type", handler.getType()); //$NON-NLS-1$
			Config inner = outer.createNew();
			outer.addChild(inner);
			inner.set("name", name); //$NON-NLS-1$
			inner.set("actor", actor); //$NON-NLS-1$
			inner.set("mustUnderstand", mustUnderstand); //$NON-NLS-1$
			handler.populateInnerConfig(name, element, inner);
		}
	}

	/**
	 * Returns an empty string for a null element or a missing attribute; it never returns null.
	 */
	private String getAttribute(Element element, String namespace, String localPart) {
		String ret = ""; //$NON-NLS-1$
		if (element == null) {
			return ret;
		}
		
		Attr actorAtt = element.getAttributeNodeNS(namespace, localPart);
		if (actorAtt != null) {
			ret = actorAtt.getValue();
		}
		
		return ret;
	}

	/**
	 * Returns true when there is no Created child. Otherwise it is true only if the first Created
	 * text ends in a dot, three digits and Z: text ending ".123Z" gives true, while text ending
	 * ":05Z" gives false.
	 */
	private static boolean getUseMillis(Element element) {
		NodeList created = element
				.getElementsByTagNameNS(
						"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", //$NON-NLS-1$
						"Created"); //$NON-NLS-1$

		if (created == null || created.getLength() == 0) {
			return true;
		}
		
		String content = created.item(0).getTextContent().trim();
		return content.matches(".*\\.[0-9]{3}Z$"); //$NON-NLS-1$
	}

	/**
	 * A handler finds one kind of token inside a Security element, names it for display, gives its
	 * config type, and writes its own keys into the inner config.
	 */
	private interface TokenHandler {
		NodeList getNodes(Element securityElement);

		String getDisplayName();

		String getType();

		void populateInnerConfig(String name, Element element, Config inner);
	}

	private interface WSSecurityActionVisitor {
		void visit(WSSecurityAction action, String name, String type, Config actionConfig);
	}

	/**
	 * Reads username tokens into user, password and flag keys.
	 */
	private static class UserHandler implements TokenHandler {
		@Override
		public NodeList getNodes(Element securityElement) {
			return XMLUtils
					.getNodes(
							securityElement,
							"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", //$NON-NLS-1$
							"UsernameToken"); //$NON-NLS-1$

		}

		@Override
		public String getDisplayName() {
			return GHMessages.WSSecurityExtension_userToken;
		}

		@Override
		public String getType() {
			return "user"; //$NON-NLS-1$
		}

		@Override
		public void populateInnerConfig(String name, Element element, Config inner) {
			inner.set("millis", getUseMillis(element)); //$NON-NLS-1$
			inner.set("username", getUsername(element)); //$NON-NLS-1$
			inner.set("password", getPassword(name, element)); //$NON-NLS-1$
			inner.set("digested", isDigested(element)); //$NON-NLS-1$
			inner.set("nonced", isNonced(element)); //$NON-NLS-1$
			inner.set("created", isCreated(element)); //$NON-NLS-1$
		}

		/**
		 * Only a password of the PasswordText type is kept, stored as the value from
		 * Password.getEncryptedPassword. A digest password, an unknown type or a missing Password
		 * element gives an empty string.
		 */
		private String getPassword(String name, Element element) {
			Element passwordElement = XMLUtils
					.getNode(
							element,
							"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", //$NON-NLS-1$
							"Password"); //$NON-NLS-1$
			if (passwordElement != null) {
				String type = passwordElement.getAttribute("Type"); //$NON-NLS-1$
				if ("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText".equals(type)) { //$NON-NLS-1$
					Password password = new Password();
					password.setPassword(passwordElement.getTextContent().trim());
					return password.getEncryptedPassword();
				}
			}
			
			return ""; //$NON-NLS-1$
		}

		private String getUsername(Element element) {
			Element userName = XMLUtils
					.getNode(
							element,
							"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", //$NON-NLS-1$
							"Username"); //$NON-NLS-1$
			return userName != null ? userName.getTextContent().trim() : ""; //$NON-NLS-1$
		}

		/**
		 * True only for the PasswordDigest type. A text password, an unknown type or a missing
		 * element gives false.
		 */
		private boolean isDigested(Element element) {
			Element password = XMLUtils
					.getNode(
							element,
							"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Password"); //$NON-NLS-1$ //$NON-NLS-2$
			if (password != null) {
				String type = password.getAttribute("Type"); //$NON-NLS-1$
				if ("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText".equals(type)) { //$NON-NLS-1$
					return false;
				} else if ("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest".equals(type)) { //$NON-NLS-1$
					return true;
				}
			}
			return false;
		}

		/**
		 * True when the token holds a Nonce element in the secext namespace.
		 */
		private boolean isNonced(Element element) {
			if (XMLUtils
					.getNode(
							element,
							"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Nonce") != null) { //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}
			return false;
		}

		/**
		 * Unlike the other lookups, Created is searched in the utility namespace.
		 */
		private boolean isCreated(Element element) {
			if (XMLUtils
					.getNode(
							element,
							"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Created") != null) { //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}
			return false;
		}
	}

	/**
	 * An inner class rather than a static one, because it calls the outer instance method
	 * getAttribute.
	 */
	private class BinaryHandler implements TokenHandler {
		
		@Override
		public NodeList getNodes(Element securityElement) {
			NodeList binaryTokens =  XMLUtils.getNodes(
							securityElement,
							"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", //$NON-NLS-1$
							"BinarySecurityToken"); //$NON-NLS-1$
			// When the header holds EncryptedKey elements, binary tokens that they reference are
			// filtered out of the result.
			NodeList encryptedKeys = XMLUtils.getNodes(securityElement, "http://www.w3.org/2001/04/xmlenc#", "EncryptedKey"); //$NON-NLS-1$ //$NON-NLS-2$
			if (encryptedKeys.getLength() == 0) {
				return binaryTokens;
			}

			return getFilteredTokenList(binaryTokens, encryptedKeys);
		}

		@Override
		public String getDisplayName() {
			return GHMessages.WSSecurityExtension_binToken;
		}

		@Override
		public String getType() {
			return "binary"; //$NON-NLS-1$
		}

		/**
		 * Binary tokens add no keys beyond the common ones.
		 */
		@Override
		public void populateInnerConfig(String name, Element element,
				Config inner) {

		}

		/**
		 * Keeps a token unless "#" plus its wsu:Id appears among the EncryptedKey reference URIs.
		 * A token with Id X1 is dropped when some reference carries URI "#X1". A token without an
		 * Id is checked as "#".
		 */
		private NodeList getFilteredTokenList(NodeList binaryTokens,
				NodeList encryptedKeys) {
			Set<String> referencedTokens = getEncryptedReferences(encryptedKeys);
			final List<Node> filteredList = new ArrayList<>();
			
			for (int i = 0; i < binaryTokens.getLength(); i++) {
				Element bin = (Element) binaryTokens.item(i);
				String attribute = getAttribute(bin, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Id"); //$NON-NLS-1$ //$NON-NLS-2$
				if (attribute != null && !referencedTokens.contains("#" + attribute)) { //$NON-NLS-1$
					filteredList.add(bin);
				}
			}

			// Wraps the filtered list as a read-only NodeList view, so callers can treat it like
			// any DOM result.
			NodeList nl = new NodeList() {
				public int getLength() {
					return filteredList.size();
				}

				public Node item(int index) {
					return filteredList.get(index);
				}
			};

			return nl;
		}

		/**
		 * Follows KeyInfo, then SecurityTokenReference, then Reference in each EncryptedKey and
		 * collects the Reference URI. Empty URIs are not added.
		 */
		private Set<String> getEncryptedReferences(
				NodeList encryptedKeys) {
			Set<String> ret = new HashSet<>();
			for (int i = 0; i < encryptedKeys.getLength(); i++) {
				Element ek = (Element) encryptedKeys.item(i);
				Element keyInfo = XMLUtils.getNode(ek, "http://www.w3.org/2000/09/xmldsig#", "KeyInfo"); //$NON-NLS-1$ //$NON-NLS-2$
				Element stref = XMLUtils
						.getNode(
								keyInfo,
								"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", //$NON-NLS-1$
								"SecurityTokenReference"); //$NON-NLS-1$
				Element reference = XMLUtils
						.getNode(
								stref,
								"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", //$NON-NLS-1$
								"Reference"); //$NON-NLS-1$
				String attribute = getAttribute(reference, null, "URI"); //$NON-NLS-1$
				if (!attribute.isEmpty()) {
					ret.add(attribute);
				}

			}

			return ret;
		}

	}

	/**
	 * Records each XML Signature element as a signBody entry with no extra keys.
	 */
	private static class SignBodyHandler implements TokenHandler {
		@Override
		public NodeList getNodes(Element securityElement) {
			return XMLUtils
					.getNodes(
							securityElement,
							"http://www.w3.org/2000/09/xmldsig#", //$NON-NLS-1$
							"Signature"); //$NON-NLS-1$
		}

		@Override
		public String getDisplayName() {
			return GHMessages.WSSecurityExtension_sign;
		}

		@Override
		public String getType() {
			return "signBody"; //$NON-NLS-1$
		}

		@Override
		public void populateInnerConfig(String name, Element element,
				Config inner) {
		}
	}

	/**
	 * Records each Timestamp with its millisecond-precision flag and its lifetime.
	 */
	private static class TimeStampHandler implements TokenHandler {
		@Override
		public NodeList getNodes(Element securityElement) {
			return XMLUtils
					.getNodes(
							securityElement,
							"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Timestamp"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public String getDisplayName() {
			return GHMessages.WSSecurityExtension_timeStampToken;
		}

		@Override
		public String getType() {
			return "timeStamp"; //$NON-NLS-1$

		}

		@Override
		public void populateInnerConfig(String name, Element element,
				Config inner) {
			inner.set("millis", getUseMillis(element)); //$NON-NLS-1$
			inner.set("timeToLive", getTimeToLive(name, element)); //$NON-NLS-1$
		}

		/**
		 * Gives the lifetime in whole seconds as text. Expires minus Created is divided by 1000
		 * with truncation, so 300500 ms gives "300". It gives an empty string when there is no
		 * Expires, or when wss4j cannot parse the timestamp; parse failures are logged at INFO.
		 */
		private String getTimeToLive(String name, Element timeStampElement) {
			String ret = ""; //$NON-NLS-1$
			long timeToLive = -1;

			try {
				Timestamp ts = new Timestamp(timeStampElement, null);
				long createdMillis = ts.getCreated().toEpochMilli();
				if (ts.getExpires() != null) {
					timeToLive = (ts.getExpires().toEpochMilli() - createdMillis) / 1000;
				}
			} catch (WSSecurityException e) {
				Logger.getLogger(WSSecurityExtension.class.getName()).log(Level.INFO, null, e);
			}

			if (timeToLive != -1) {
				ret = Long.toString(timeToLive);
			}

			return ret;
		}
	}

}
