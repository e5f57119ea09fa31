/*
 * Moves XPath-based validation and store actions from a root message node onto the nodes their
 * XPath expressions address, then swaps tag-only value actions for action groups held in a tag
 * data store. inline runs three passes in a fixed order: validate XPaths, then store XPaths, then
 * tag substitution over the whole tree. X_walkXPath does the shared work. It splits the path,
 * peels the trailing predicate off the last step with X_getFuncString, and walks child nodes step
 * by step. It then resolves an @attribute or text() named in that predicate to a leaf. The
 * predicate text then picks an equality, regex or length action, or a name action when there is no
 * predicate.
 */
package com.talnoro.a3.xml.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.store.xpath.XPathStoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.length.LengthAction;
import com.talnoro.fieldactions.validate.name.NameAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.fieldactions.validate.xpath.XPathAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PatternMatcher;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Only static methods and constants, so nothing is shared between calls except the node tree and
 * data store passed in.
 */
class XMLFieldActionInliner {
	
	/**
	 * Regex-escaped form of text(), spliced into the patterns built by the X_createLeaf methods;
	 * TEXT is the literal used for indexOf and equals.
	 */
	private static final String ESCAPED_TEXT = "text\\(\\)"; //$NON-NLS-1$
	
	private static final String TEXT = "text()"; //$NON-NLS-1$

	/**
	 * Result of a path walk: the predicate text of the last step, or null when there is none, and
	 * the node reached; a null node means the path did not resolve.
	 */
	private static class WalkXPathReturn {

		private final MessageFieldNode m_endNode;
		private final String m_functionString;
		
		private WalkXPathReturn(String funcString, MessageFieldNode endNode) {
			m_functionString = funcString;
			m_endNode = endNode;
		}

		public String getFunctionString() {
			return m_functionString;
		}

		public MessageFieldNode getResult() {
			return m_endNode;
		}		
	}
	
	/**
	 * A ClassCastException from any pass skips the passes after it and is only logged, so the tree
	 * may be left partly inlined.
	 */
	static void inline(MessageFieldNode rootNode, final TagDataStore dataStore) {
		try {
			X_inlineValidateActionsFromRoot(rootNode);
			X_inlineStoreActionsFromRoot(rootNode);
			X_substituteInFieldActions(rootNode, dataStore);
		} catch (ClassCastException e) {
			LoggerFactory.getLogger(XMLFieldActionInliner.class.getName()).log(Level.INFO, e, null);
		}
	}

	private static boolean X_createLeafEqualityFromXPath(MessageFieldNode node, String funcString, boolean isEnabled, String lead) {
				// lead.      [lead ... = ...]
		String attributeEquality = "\\[" + lead + "\\s*=.*\\]"; //$NON-NLS-1$ //$NON-NLS-2$ 
			
		if(PatternMatcher.compareRegExpr( attributeEquality, funcString, false, 2) ) {
			String expression = X_extractExpresionFromString(funcString, "=", "]"); //$NON-NLS-1$ //$NON-NLS-2$ 
			if(expression == null) {
				expression = ""; //$NON-NLS-1$
			}
    		EqualityAction equalityAction = new EqualityAction();
    		equalityAction.setExpression(expression);
			equalityAction.setEnabled(isEnabled);
			node.getFieldActionGroup().addUniqueActionReplaceAction(equalityAction, new EqualityAction());
			return true;
		}
		return false;
	}
	
	private static boolean X_createLeafLengthFromXPath(MessageFieldNode node, String funcString, boolean isEnabled, String lead) {
		// lead.      [string-length(lead) &gt= ... and string-length(lead) &lt= ...]
		String attributeLength = 
			"\\[\\s*string-length\\(\\s*" + lead + "\\s*\\)\\s*>=\\s*[0-9]*\\s*and\\s*string-length\\(\\s*" + lead + "\\s*\\)\\s*<=\\s*[0-9]*\\s*\\]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if(PatternMatcher.compareRegExpr(attributeLength, funcString, false, 2)) {
			String minString = X_extractExpresionFromString(funcString, ">=","and"); //$NON-NLS-1$ //$NON-NLS-2$
			String maxString = X_extractExpresionFromString(funcString, "<=","]"); //$NON-NLS-1$ //$NON-NLS-2$
			if(minString != null && maxString != null) {
				int min = -1;
				int max = -1;
				try {
					min = Integer.parseInt(minString);
					max = Integer.parseInt(maxString);					
				} catch (NumberFormatException e) {
					LoggerFactory.getLogger(XMLFieldActionInliner.class.getName()).log(Level.INFO, e, null);					
				}
				if(min >= 0 && max >= 0) {
		    		LengthAction lengthAction = new LengthAction();
		    		lengthAction.setMaxLength(max);
		    		lengthAction.setMinLength(min);
					lengthAction.setEnabled(isEnabled);
					node.getFieldActionGroup().addUniqueActionReplaceAction(lengthAction, new EqualityAction());					
					return true;
				}
			}
		}
		return false;
	}

	private static boolean X_createLeafRegexFromXPath(MessageFieldNode node, String funcString, boolean isEnabled, String lead) {
					// lead.      [matches(lead, ...)]
		String attributeRegex = "\\[matches\\(\\s*" + lead + "\\s*,.*\\)\\s*\\]"; //$NON-NLS-1$ //$NON-NLS-2$ 
			
		if(PatternMatcher.compareRegExpr(attributeRegex, funcString, false, 2) ) {
			String expression = X_extractExpresionFromString(funcString, ",", ")"); //$NON-NLS-1$ //$NON-NLS-2$ 
			if(expression != null) {
	    		RegexAction regexAction = new RegexAction();
	    		regexAction.setExpression(expression);
				regexAction.setEnabled(isEnabled);
				node.getFieldActionGroup().addUniqueActionReplaceAction(regexAction, new EqualityAction());
				return true;
			}
		}
		return false;
	}

	private static boolean X_createNodeActionFromXPath(MessageFieldNode node,
													   String funcString,
													   boolean isEnabled) {
		if(node.isLeaf()) {
			// Equality
			if(X_createLeafEqualityFromXPath(node, funcString, isEnabled, "@" + node.getName())) { //$NON-NLS-1$
				return true;
			}
			if(X_createLeafEqualityFromXPath(node, funcString, isEnabled, ESCAPED_TEXT)) {
				return true;
			}
			// Regex
			if(X_createLeafRegexFromXPath(node, funcString, isEnabled, "@" + node.getName())) { //$NON-NLS-1$
				return true;
			}
			if(X_createLeafRegexFromXPath(node, funcString, isEnabled, ESCAPED_TEXT)) {
				return true;
			}
			// Length
			if(X_createLeafLengthFromXPath(node, funcString, isEnabled, "@" + node.getName())) { //$NON-NLS-1$
				return true;
			}
			if(X_createLeafLengthFromXPath(node, funcString, isEnabled, ESCAPED_TEXT)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An XPathAction is removed from the root only when X_inlineXPathAction reports it was placed
	 * elsewhere; the iterator's remove keeps the loop valid while the group shrinks.
	 */
	private static void X_inlineValidateActionsFromRoot(MessageFieldNode root) {
		Iterator<FieldAction> iterator = root.getFieldActionGroup().iterator();
		while(iterator.hasNext()) {
			FieldAction fieldAction = iterator.next();
			if (fieldAction instanceof XPathAction && X_inlineXPathAction(root, (XPathAction)fieldAction)) {
				iterator.remove();
			}
		}
	}

	private static String X_extractExpresionFromString(String funcString, String prefix, String suffix) {
		String expression = null;
		int startIndex = funcString.indexOf(prefix);
		if(startIndex >= 0) {
			startIndex++;
			int endIndex = funcString.indexOf(suffix, startIndex + prefix.length());
			if(endIndex > startIndex) {
				expression = funcString.substring(startIndex + prefix.length() - 1, endIndex);
				expression = expression.trim();
				if(expression.startsWith("'") || expression.startsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
					if(!(expression.endsWith("'") || expression.endsWith("\"")) || //$NON-NLS-1$ //$NON-NLS-2$
						expression.length() - prefix.length() - suffix.length() <= 0) {
							expression = null;
					} else {
						expression = expression.substring(1, expression.length() - 1);
					}
				}
			}
		}
		return expression;
	}
	
	private static String X_getFuncString(String sec, List<String> list, String previous) {
    									  
		int funcIndex = sec.indexOf("["); //$NON-NLS-1$
		String localFunc = "local-name()=string('"; //$NON-NLS-1$
		String funcString = null;
		if(funcIndex >= 0) {
			int endIndex = sec.indexOf("]", funcIndex); //$NON-NLS-1$
			if(endIndex < 0) {
				// funcString is null
			} else {
				try {
					Integer.parseInt(sec.substring(funcIndex + 1, endIndex));
					funcIndex = sec.indexOf("[", endIndex); //$NON-NLS-1$
				} catch (NumberFormatException e) {
					String s = sec.substring(funcIndex + 1, endIndex);
					if(s.startsWith(localFunc)) {
						return X_getFuncString(sec.substring(endIndex + 1), list, sec.substring(0, endIndex + 1));
					}
				}
			}
			if(funcIndex >= 0) {
				String lastValue = previous + sec.substring(0, funcIndex);
				funcString = sec.substring(funcIndex);
				list.set(list.size() - 1, lastValue);
			}
		}
		return funcString;
	}
	
	private static int X_getIndexOfEnd(String funcString, int atIndex ) {
		int commaIndex = funcString.indexOf(',', atIndex);
		int equalIndex = funcString.indexOf('=', atIndex);
		int bracketIndex = funcString.indexOf( ')', atIndex );
		int braceIndex = funcString.indexOf( '[', atIndex );
		int endIndex = -1;
		if(endIndex < 0 || commaIndex >= 0) {
			endIndex = commaIndex;
		}
		if(endIndex < 0 ||	(equalIndex >= 0 &&
			equalIndex < endIndex)) {
			endIndex = equalIndex;
		}
		if(endIndex < 0 || (bracketIndex >= 0 &&
				bracketIndex < endIndex)) {
			endIndex = bracketIndex;
		}
		if(endIndex < 0 || (braceIndex >= 0 &&
				braceIndex < endIndex)) {
			endIndex = braceIndex;
		}
		return endIndex;
	}

	/**
	 * Drops everything up to and including the first colon, so "ns:item" becomes "item"; names
	 * without a colon pass through.
	 */
	private static String X_getLocalName(String name) {
		if(name != null && name.indexOf(":") >= 0) { //$NON-NLS-1$
			name = name.substring(name.indexOf(":") + 1); //$NON-NLS-1$
		}
		return name;
	}	
	
	/**
	 * A numeric predicate selects by 1-based position among matching children, because
	 * instanceCount is raised before the check: "item[2]" returns the second child named item, and
	 * "item[0]" matches none. A non-numeric predicate is logged and left in the token, which then
	 * has to equal a child name exactly. Without a predicate the first match is returned.
	 */
	private static MessageFieldNode X_getNamedNode(MessageFieldNode node, boolean isPrefixed, String token) {
		
		int startIndex = token.indexOf("[");		 //$NON-NLS-1$
		int position = -1;
		String val;
		if(startIndex >= 0) {
			try {
				val = token.substring(startIndex + 1,token.length() - 1);
				position = Integer.parseInt(val);
				if(position >= 0) {
					token = token.substring(0, startIndex);
				}
			} catch (NumberFormatException e) {			
				LoggerFactory.getLogger(XMLFieldActionInliner.class.getName()).log(Level.INFO, e, null);
			} catch (ArrayIndexOutOfBoundsException e){
                LoggerFactory.getLogger(XMLFieldActionInliner.class.getName()).log(Level.INFO, e, null);
            }
		}
		int instanceCount = 0;
		for (MessageFieldNode child : node.getChildren()) {
			try {
				String name = null;
				if(child != null) {
					name = child.getName();
				}
				if(name == null) {
					continue;
				}
				if(isPrefixed) {
					name = X_getLocalName(name);
				}
				if(name.equals(token)) {
					instanceCount++; 
				} else if (X_isTextNode(child, name, token)) {
					instanceCount++;						
				} else {
					continue;
				}					
				if(position >= 0 && instanceCount != position) {
					continue;
				}
				return child;
			} catch (ClassCastException e) {
				LoggerFactory.getLogger(XMLFieldActionInliner.class.getName()).log(Level.INFO, e, null);
			}
		}
		return null;
	}


	/**
	 * Finds the first leaf child whose name equals attrName exactly, with no prefix stripping.
	 */
	private static MessageFieldNode X_getNamedNode(MessageFieldNode node, String attrName) {
		for (MessageFieldNode childNode : node.getChildren()) {
			try {
				if(childNode == null || !childNode.isLeaf() || !childNode.getName().equals(attrName)) {
					continue;
				}
				return childNode;		
			} catch (ClassCastException e) {
				LoggerFactory.getLogger(XMLFieldActionInliner.class.getName()).log(Level.INFO, e, null);
			}
		}
		return null;		
	}

	/**
	 * Finds the first leaf child whose meta type is xml.Text.
	 */
	private static MessageFieldNode X_getTextNode(MessageFieldNode node) {
		for (MessageFieldNode childNode : node.getChildren()) {
			try {
				if(childNode == null || !childNode.isLeaf() || !childNode.getMetaType().equals("xml.Text")) { //$NON-NLS-1$
					continue;
				}
				return childNode;
			} catch (ClassCastException e) {
				LoggerFactory.getLogger(XMLFieldActionInliner.class.getName()).log(Level.INFO, e, null);
			}
		}
		return null;
	}

	/**
	 * Only message nodes are searched; an empty attribute name or "*" gives null, which makes
	 * X_walkXPath treat the path as unresolved.
	 */
	private static MessageFieldNode X_getTextOrAttributeNode( MessageFieldNode node,
		boolean  isText, String attributeBuffer, int begin, int end )
	{
		MessageFieldNode myNode = null;
		if(node.isMessage()) {
			if(isText) {
				myNode = X_getTextNode(node);
			} else {
				String attrName = attributeBuffer.substring(begin, end);
				if(StringUtils.isNotEmpty( attrName ) && !"*".equals( attrName )) { //$NON-NLS-1$
					myNode = X_getNamedNode(node, attrName);
				}
			}
		}
		return myNode;
	}	

	/**
	 * Each XPathStoreAction whose path reaches a node is removed from the root and replaced by its
	 * inline form on that node. Predicate text is ignored here, because findNode returns only the
	 * node.
	 */
	private static void X_inlineStoreActionsFromRoot(MessageFieldNode root) {
		Iterator<FieldAction> iterator = root.getFieldActionGroup().iterator();
		while(iterator.hasNext()) {
			FieldAction fieldAction = iterator.next();
			try {
				if (fieldAction instanceof XPathStoreAction) {
					MessageFieldNode target = findNode(root, ((XPathStoreAction)fieldAction).getExpression());
					if (target != null) {
						iterator.remove();
						target.getFieldActionGroup().add(((XPathStoreAction)fieldAction).newInlineAction());
					}
				}
			} catch(ClassCastException e) {
				LoggerFactory.getLogger(XMLFieldActionInliner.class.getName()).log(Level.INFO, e, null);
			} catch (NullPointerException e) {
				LoggerFactory.getLogger(XMLFieldActionInliner.class.getName()).log(Level.INFO, e, null);
			}
		}
	}

	private static MessageFieldNode findNode(MessageFieldNode root, String path) {
		WalkXPathReturn walkXPathReturn = X_walkXPath(root, path);
		return walkXPathReturn.getResult();
	}
	
	/**
	 * Returning true tells the caller to remove the original action. A predicate path becomes a
	 * validation on the leaf it names. A plain path gets a NameAction that is always enabled,
	 * whatever the original's flag, and it is put in place of the first action of type 5, or of
	 * null when there is none.
	 */
	private static boolean X_inlineXPathAction(MessageFieldNode rootNode, XPathAction action) {
		WalkXPathReturn walkReturn = X_walkXPath(rootNode, action.getExpression());
		String funcString = walkReturn.getFunctionString();
		MessageFieldNode resultNode = walkReturn.getResult();
		 
		if(resultNode != null) {
			if(funcString != null) {
				// The function string is recognised, add the relevant
				// field action to the end point of the xpath expression:
				return X_createNodeActionFromXPath(resultNode, funcString, action.isEnabled());				
			} else {
				// The xpath expression ends at a node, add a name
				// field action in place of the first action of type 5
				NameAction after = new NameAction();
				after.setEnabled(true);
				FieldAction before = null;
				FieldActionGroup actions = resultNode.getFieldActionGroup();
				for (FieldAction fieldAction : actions) {
					if(fieldAction.getActionType() == 5) {
						before = fieldAction;
						break;
					}
				}
				actions.addUniqueActionReplaceAction(after, before);
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches a text() step to an unnamed child whose meta type is xml.Text.
	 */
	private static boolean X_isTextNode(MessageFieldNode child, String name, String token) {
		if(TEXT.equals(token) && name.length() == 0 && "xml.Text".equals(child.getMetaType())) { //$NON-NLS-1$
			return true;
		}
		return false;
	}	
	
	/**
	 * Depth-first over every node; message nodes are not rewritten but their children are visited.
	 * A leaf qualifies only with exactly one value action whose expression is just a tag. Its
	 * value action is replaced by the store's group for that tag, and the tag is then removed from
	 * the store. Any exception leaves that node as it was.
	 */
	private static void X_substituteInFieldActions(MessageFieldNode node, TagDataStore dataStore)
	{
		if (dataStore == null)
			return;
		
		if (!node.isMessage())
		{
			try
			{
				FieldActionGroup actions = node.getFieldActionGroup();		
				final FieldActionGroup values = actions.getActionsOfType(FieldAction.VALUE);
				if(values.size() == 1) {					
					ValueAction value = (ValueAction)values.get(0);
					String expression = value.getExpression();
					String tagName = TagUtils.getOnlyTagName(expression);

					if (tagName != null)
					{
						final FieldActionGroup replacements = dataStore.getActionGroup(tagName);
						if (replacements != null && replacements.size() > 0)
						{
							actions.remove( value );
							actions.addAll(replacements);
							dataStore.remove(tagName);
						}
					}					
				}
			}
			catch (Exception e)
			{
			}
		}
		
		// Children are visited even when the node itself was skipped or threw.
		for (int i = 0; i < node.getChildCount(); i++)
		{
			X_substituteInFieldActions(node.getChild(i), dataStore);
		}
	}

	private static WalkXPathReturn X_walkXPath(MessageFieldNode node, String string) {
		if(StringUtils.isNotEmpty(string)) {
			if(string.startsWith("/")) { //$NON-NLS-1$
				string = string.substring(1);
			}
			final List<String> list = GeneralUtils.splitString( string, "/", "'" ); //$NON-NLS-1$ //$NON-NLS-2$
			String localFunc = "local-name()=string('"; //$NON-NLS-1$
			String localStart = "*[" + localFunc; //$NON-NLS-1$
			String funcString = null;
			if(list.size() > 0) {
				// This call also rewrites the list's last element, so the loop below walks step
				// names without the trailing predicate.
				funcString = X_getFuncString(list.get(list.size() - 1), list, ""); //$NON-NLS-1$
			}
			boolean isPrefixed = false;
			boolean valid = true;
			for (String listString : list) {
				try {
					if(listString.length() > 0 && listString.startsWith("@")) {					 //$NON-NLS-1$
						listString = listString.substring(1);
					}
					// An empty step, as from "//" or a lone "@", makes the whole path unresolved.
					if(listString.length() != 0 && !listString.equals("@")) { //$NON-NLS-1$
						if(listString.startsWith(localStart)) {
							// Once set, isPrefixed stays true for all later steps, so their child
							// names are also compared without prefixes.
							isPrefixed = true;
							String name;
							int length = localStart.length();
							int index = listString.indexOf("'",length); //$NON-NLS-1$
							if(index > 0) {
								name = listString.substring(length, index);
								// For "*[local-name()=string('foo')][2]" the character two past
								// the closing quote is "]", so the rest "[2]" is appended, giving
								// "foo[2]" for positional lookup.
								if(index < listString.length() - 2) {
									if(listString.charAt(index + 2) == ']') {
										if(listString.length() > index + 3) {
											name += listString.substring(index + 3);
										}
									} else {
										name += "[" + listString.substring(index + 2); //$NON-NLS-1$
									}
								}
								listString = name;
							}
						}
						MessageFieldNode myNode = X_getNamedNode(node, isPrefixed, listString);
						if(myNode != null) {
							node = myNode;
						} else {
							valid = false;
							break;
						}			
					} else {
						valid = false;
						break;
					}
				} catch (ClassCastException e) {
					LoggerFactory.getLogger(XMLFieldActionInliner.class.getName()).log(Level.INFO, e, null);
				}
			}
			if(valid) {
				if(StringUtils.isNotEmpty(funcString)) {
					int atIndex;
					boolean isText = false;
					atIndex = funcString.indexOf('@');
					if(atIndex < 0) {
						// For text() atIndex is moved to its ")" so that X_getIndexOfEnd stops
						// right there; when neither @ nor text() occurs the predicate is returned
						// with the element itself.
						atIndex = funcString.indexOf(TEXT);
						if(atIndex >= 0) {
							atIndex = atIndex + TEXT.length() - 1;
						}
						isText = true;
					}
					if(atIndex >= 0) {
						int endIndex = X_getIndexOfEnd(funcString, atIndex);
						if(endIndex >= atIndex) {
							MessageFieldNode myNode = X_getTextOrAttributeNode( node, isText,
								funcString, atIndex + 1, endIndex);
							if(myNode == null) {
								valid = false;
							} else {
								node = myNode;
							}
						}
					}					
					if(valid) {
						return new WalkXPathReturn(funcString, node);
					}
				} else if(node != null) {
					return new WalkXPathReturn(null, node);
				}
			}			
		}
		return new WalkXPathReturn(null, null);
	}		
}
