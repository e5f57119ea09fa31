/*
 * Converts an XSD union into a text AssocDef with ID #String whose member types are described only
 * in its additional info. Named members from memberTypes are taken from the simple-type cache or
 * located and transformed, and inline simpleType children are transformed too. Each member is made
 * optional and single, and X_getMemberText turns the list into the description.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.NodeNotFoundException;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.QName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnionXSDNode extends XSDNode{
	public static final String UNION = "union";

	@Override
	public XSDType getType() {
		return XSDType.UNION;
	}

	@Override
	public AssocDef doTransform(final Schema schema, final XSDTransformerContext context) throws CyclicTransformationException {
		// for now we always treat unions as strings
		final AssocDef ad = SchemaElementFactory.createAssocDef();
        ad.setID("#String");
        ad.setIDFixed(true);
        ad.setMetaType("xml.Text");
        ad.setListType(true);
		final List<AssocDef> assocDefs = new ArrayList<AssocDef>();

		if (hasAttribute(XSDAttributeNames.MEMBER_TYPES)) {
			String memberTypesString = getAttributeValue(XSDAttributeNames.MEMBER_TYPES);
			// Names are split on runs of whitespace, and each is resolved to a QName relative to this
			// node before the cache lookup.
			String[] memberTypes = memberTypesString.trim().split("\\s+");
			for (String memberType : memberTypes) {
				final QName memberTypeQN = context.getXsdNodeLocator().getQName(memberType, this, false);
				final Object cachedCopy = getCached(memberTypeQN, context, XSDType.SIMPLETYPE);
				if (cachedCopy != null) {
					assocDefs.add(X_setOccurs(((AssocDef) cachedCopy).clone()));

				} else {
					try {
						final SimpleTypeXSDNode simpleNode = (SimpleTypeXSDNode) context.getXsdNodeLocator().getNode(context.getCallStack(), memberTypeQN,
								XSDType.SIMPLETYPE);
						final AssocDef memberTypeAD = (AssocDef) simpleNode.transform(schema, context);

						if (memberTypeAD != null) {
							assocDefs.add(X_setOccurs(memberTypeAD));
						}
					} catch (final NodeNotFoundException e) {
						// A missing member type is handed to processNodeNotFound, and the loop
						// goes on with the next name.
						processNodeNotFound(schema, context, e);
					}
				}
			}
		}

		// Inline members are added after the named ones, so the description lists memberTypes
		// entries first.
		for (XSDNode child : getChildrenOfType(XSDType.SIMPLETYPE)) {
			final AssocDef childMemberTypeAD = (AssocDef) child.transform(schema, context);
			if (childMemberTypeAD == null) {
				continue;
			}
			assocDefs.add(X_setOccurs(childMemberTypeAD));
		}
		ad.setAdditionalInfo(X_getMemberText(assocDefs));
		return ad;
	}

	/**
	 * @param assocDefs
	 *            list of {@link AssocDef}s to get the member text for.
	 * @return the text to describe the member types in a union.
	 */
	private String X_getMemberText(final List<AssocDef> assocDefs) {
		// Builds a header line of names, then a blank line, then one block per member. Members A
		// and B without restrictions give the header message, then "A B ", then "\n\n", then
		// "A\n\nB\n".
		final StringBuilder unionBuilder = new StringBuilder();
		final StringBuilder memberBuilder = new StringBuilder();
		unionBuilder.append(GHMessages.UnionXSDNode_memberType);
		for (Iterator<AssocDef> it = assocDefs.iterator(); it.hasNext();) {
			AssocDef memberTypeAD = it.next();
			unionBuilder.append(memberTypeAD.getName() + " ");
			memberBuilder.append(memberTypeAD.getName());
			memberBuilder.append("\n");
			if (memberTypeAD.hasRestrictions()) {
				memberBuilder.append(memberTypeAD.getRestrictionsChild().toString());
			}
			if (it.hasNext()) {
				memberBuilder.append("\n");
			}
		}
		return unionBuilder.toString() + "\n\n" + memberBuilder.toString();
	}

    /**
     * Changes the given object in place and returns the same object, setting minOccurs 0 and
     * maxOccurs 1.
     */
    private AssocDef X_setOccurs(final AssocDef ad) {
        ad.setMinOccurs(0);
        ad.setMaxOccurs(1);
        return ad;
    }
}
