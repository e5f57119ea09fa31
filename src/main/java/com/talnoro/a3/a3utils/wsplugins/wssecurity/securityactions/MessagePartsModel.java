/*
 * Holds which message parts a security action covers (the body, earlier tokens, addressing items,
 * SOAP headers and body fields) as on/off flags plus the chosen items, and turns them into and out
 * of a "targets" config node. saveState always writes the body flag but writes each list section
 * only when its flag is on and its list is non-empty. restoreState reads each section back and
 * sets that part's flag from whether the section has any entry, so a part that was off or empty
 * comes back off. A missing "targets" node leaves everything unchanged except the body flag, which
 * becomes true.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityActionObject;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.PairValue;
import com.talnoro.xml.QName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A data model class for the WS Security actions 'message parts' panel.
 * In particular it holds all the items that are selected or entered in the UI.
 */
public class MessagePartsModel implements TokenModel {
	/**
	 * Element and attribute names shared by saveState and restoreState; changing any of them stops
	 * configs saved earlier from being read back.
	 */
	private static final String HEADERS = "soapheaders";
	private static final String BODYFIELDS = "bodyfields";

	private static final String LOCALNAME = "localname";

	private static final String NS_URI = "nsuri";

	private static final String HEADER = "header";

	private static final String BODYFIELD = "bodyfield";

	/**
	 * A flag can be true while its list is empty; saveState then writes nothing for that part, so
	 * the flag is not kept.
	 */
	private boolean doBody, doTokens, doAddressing, doHeaders;
	private boolean doBodyFields;

	/**
	 * The setters store the caller's list itself and the getters hand out that same list, so later
	 * changes on either side show up in the model.
	 */
	private List<WSSecurityActionObject> tokens = new ArrayList<WSSecurityActionObject>();
	private List<String> addressingItems = new ArrayList<String>();
	private List<QName> headerItems = new ArrayList<QName>(), bodyFields = new ArrayList<QName>();

	@Override
	public void saveState(Config config) {
		// Built fully and attached to config only at the end; each call adds one more "targets"
		// child.
		Config child = new SimpleXMLConfig("targets");

		child.set("body", isDoBody());

		// Only name and type are written per token; restoreState rebuilds each token from these
		// two values plus the token's own config node.
		if (isDoTokens() && tokens.size() > 0) {
			Config tokensCfg = new SimpleXMLConfig("tokens");
			for (WSSecurityActionObject token : tokens) {
				Config tokenCfg = new SimpleXMLConfig("token");
				tokenCfg.set("name", token.getName());
				tokenCfg.set("type", token.getType());
				tokensCfg.addChild(tokenCfg);
			}
			child.addChild(tokensCfg);
		}

		if (isDoAddressing() && addressingItems.size() > 0) {
			// Each addressing item is written as an "endpoint" child whose "url" attribute holds
			// the item text.
			Config addresingCfg = new SimpleXMLConfig("addressing");
			for (String address : addressingItems) {
				Config addressCfg = new SimpleXMLConfig("endpoint");
				addressCfg.set("url", address);
				addresingCfg.addChild(addressCfg);
			}
			child.addChild(addresingCfg);
		}

		if (isDoHeaders() && headerItems.size() > 0) {
			Config headersCfg = new SimpleXMLConfig(HEADERS);
			for (QName header : headerItems) {
				Config headerCfg = new SimpleXMLConfig(HEADER);
				headerCfg.set(LOCALNAME, header.getLocalName());
				headerCfg.set(NS_URI, header.getNamespace());
				headersCfg.addChild(headerCfg);
			}
			child.addChild(headersCfg);
		}

		if (isDoBodyFields() && bodyFields.size() > 0) {
			Config bfsCfg = new SimpleXMLConfig(BODYFIELDS);
			for (QName field : bodyFields) {
				Config bfCfg = new SimpleXMLConfig(BODYFIELD);
				bfCfg.set(LOCALNAME, field.getLocalName());
				bfCfg.set(NS_URI, field.getNamespace());
				bfsCfg.addChild(bfCfg);
			}
			child.addChild(bfsCfg);
		}

		config.addChild(child);
	}

	@Override
	public void restoreState(Config config) {
		Config child = config.getChild("targets");

		if (child != null) {
			// Inside a saved node a missing body key means false, unlike the true default used
			// when the whole node is absent.
			setDoBody(child.getBoolean("body", false));

			Config tokensCfg = child.getChild("tokens");
			if (tokensCfg != null) {
				Iterator<Config> tokensIter = tokensCfg.getChildrenCalled("token").iterator();
				// The flag comes from whether any "token" child exists, before filtering, so a
				// section whose entries all lack name or type gives a true flag and an empty list.
				setDoTokens(tokensIter.hasNext());
				List<WSSecurityActionObject> tokenList = new ArrayList<WSSecurityActionObject>();
				while (tokensIter.hasNext()) {
					Config tokenCfg = tokensIter.next();
					String name = tokenCfg.getString("name", null);
					String type = tokenCfg.getString("type", null);
					// Entries missing either name or type are dropped without error.
					if (name != null && type != null) {
						tokenList.add(new WSSecurityActionObject(name, type, tokenCfg));
					}
				}
				// Replaces the list wholesale; when the section is absent the flag and list keep
				// their current values.
				setTokens(tokenList);
			}

			Config addressingCfg = child.getChild("addressing");
			if (addressingCfg != null) {
				Iterator<Config> endpointsIter = addressingCfg.getChildrenCalled("endpoint").iterator();
				setDoAddressing(endpointsIter.hasNext());
				List<String> endpointList = new ArrayList<String>();
				while (endpointsIter.hasNext()) {
					Config endpointCfg = endpointsIter.next();
					String url = endpointCfg.getString("url", null);
					if (url != null) {
						endpointList.add(url);
					}
				}
				setAddressingItems(endpointList);
			}

			Config headersCfg = child.getChild(HEADERS);
			if (headersCfg != null) {
				Iterator<Config> headerIter = headersCfg.getChildrenCalled(HEADER).iterator();
				setDoHeaders(headerIter.hasNext());
				List<QName> headerList = new ArrayList<QName>();
				while (headerIter.hasNext()) {
					Config headerCfg = headerIter.next();
					String localname = headerCfg.getString(LOCALNAME, null);
					String uri = headerCfg.getString(NS_URI, null);
					// A header needs only a local name; the namespace is passed on as read, with
					// null as the fallback when it is absent.
					if (localname != null) {
						headerList.add(new QName(uri, localname));
					}
				}
				setHeaderItems(headerList);
			}

			Config bodyFieldsCfg = child.getChild(BODYFIELDS);
			if (bodyFieldsCfg != null) {
				Iterator<Config> bfIter = bodyFieldsCfg.getChildrenCalled(BODYFIELD).iterator();
				setDoBodyFields(bfIter.hasNext());
				List<QName> bfList = new ArrayList<QName>();
				while (bfIter.hasNext()) {
					Config bfCfg = bfIter.next();
					String localname = bfCfg.getString(LOCALNAME, null);
					String uri = bfCfg.getString(NS_URI, null);
					// Same rule as for headers: the local name is required and the namespace is
					// optional.
					if (localname != null) {
						bfList.add(new QName(uri, localname));
					}
				}
				setBodyFields(bfList);
			}
		} else {
			// No saved targets: default to processing the body.
			setDoBody(true);
		}
	}

	/**
	 * @return the doBody
	 */
	public boolean isDoBody() {
		return doBody;
	}

	/**
	 * @param signBody the doBody to set
	 */
	public void setDoBody(boolean signBody) {
		doBody = signBody;
	}

	/**
	 * @return the doTokens
	 */
	public boolean isDoTokens() {
		return doTokens;
	}

	/**
	 * @param signTokens the doTokens to set
	 */
	public void setDoTokens(boolean signTokens) {
		doTokens = signTokens;
	}

	/**
	 * @return the tokens
	 */
	public List<WSSecurityActionObject> getTokens() {
		return tokens;
	}

	/**
	 * Builds a fresh list of (name, type) pairs in token order, so callers can compare tokens by
	 * these two values.
	 */
	public List<PairValue<String,String>> getTokensAsPairs() {
		List<PairValue<String,String>> pairs = new ArrayList<PairValue<String,String>>();
		for (WSSecurityActionObject token :  getTokens()) {
			pairs.add(PairValue.of(token.getName(), token.getType()));
		}
		return pairs;
	}
	/**
	 * @param tokens the tokens to set
	 */
	public void setTokens(List<WSSecurityActionObject> tokens) {
		this.tokens = tokens;
	}

	/**
	 * @return the doAddressing
	 */
	public boolean isDoAddressing() {
		return doAddressing;
	}

	/**
	 * @param signAddressing the doAddressing to set
	 */
	public void setDoAddressing(boolean signAddressing) {
		doAddressing = signAddressing;
	}

	/**
	 * @return the doHeaders
	 */
	public boolean isDoHeaders() {
		return doHeaders;
	}

	/**
	 * @param signHeaders the doHeaders to set
	 */
	public void setDoHeaders(boolean signHeaders) {
		doHeaders = signHeaders;
	}

	/**
	 * @param signBodyFields the doBodyFields to set
	 */
	public void setDoBodyFields(boolean signBodyFields) {
		doBodyFields = signBodyFields;
	}

	/**
	 * @return the doBodyFields
	 */
	public boolean isDoBodyFields() {
		return doBodyFields;
	}

	/**
	 * @return the addressingItems
	 */
	public List<String> getAddressingItems() {
		return addressingItems;
	}

	/**
	 * @param addressingItems the addressingItems to set
	 */
	public void setAddressingItems(List<String> addressingItems) {
		this.addressingItems = addressingItems;
	}

	/**
	 * @return the headerItems
	 */
	public List<QName> getHeaderItems() {
		return headerItems;
	}

	/**
	 * @return the bodyFields
	 */
	public List<QName> getBodyFields() {
		return bodyFields;
	}

	/**
	 * @param headerItems the headerItems to set
	 */
	public void setHeaderItems(List<QName> headerItems) {
		this.headerItems = headerItems;
	}

	/**
	 * @param bodyFields the bodyFields to set
	 */
	public void setBodyFields(List<QName> bodyFields) {
		this.bodyFields = bodyFields;
	}
}
