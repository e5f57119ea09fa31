/*
 * Turns an XSD attribute declaration into an AssocDef that describes an XML attribute. doTransform
 * takes the value type from the first of these that applies: a ref (local declarations only), a
 * type attribute, an inline simpleType child after any annotations, or the built-in xs:string.
 * X_setValues then stamps the name, meta type and any default or fixed value. Global declarations
 * are looked up in the context cache first, and onTransformComplete fills that cache.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.NodeNotFoundException;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.QName;

import java.util.List;

/**
 * Implements an XML schema attribute.
 */
public class AttributeXSDNode extends XSDNode  {

	public final static String ATTRIBUTE = "attribute";

	@Override
	public XSDType getType() {
		return XSDType.ATTRIBUTE;
	}

	@Override
	protected boolean isReferencable() {
		return true;
	}

	@Override
	public AssocDef doTransform(Schema schema, XSDTransformerContext context)
			throws CyclicTransformationException {
		// Global attributes are looked up in the cache before being transformed.
		int annOffset = this.getAnnotationOffset();
		AssocDef ad = null;
		if (this.isGlobal()) {
			// The cache key is this attribute's qualified name; a hit is used as is and skips the
			// occurs and value setup.
			AssocDef cachedCopy = (AssocDef) getCached(XSDTransformUtils.getName(context, this), context, XSDType.ATTRIBUTE);
			if (cachedCopy != null) {
				ad = cachedCopy;
			} else {
				if (this.hasAttribute(XSDAttributeNames.TYPE)) {
					ad = X_processType(schema, context);
					if (ad == null) {
						return null; // the type was not found - ignore it.
					}
				} else if (this.getChildCount() != annOffset) {
					// The first child past the annotation offset is taken as the inline
					// simpleType; any other node type there fails the cast.
					final SimpleTypeXSDNode child = (SimpleTypeXSDNode) getChild(annOffset);
					ad = (AssocDef) child.transform(schema, context);
					if (ad == null) {
						return null; // the type was not found - ignore it.
					}
				} else {
					QName stringQName = new QName("http://www.w3.org/2001/XMLSchema", "string");

					ad = this.getInBuiltType(stringQName, context.getSchemaElementCache());
				}
				// Global declarations always get occurs 0..1 here; a use attribute is read only
				// for local declarations.
				ad.setMinOccurs(0);
				ad.setMaxOccurs(1);
				X_setValues(ad, context);
			}
		} else {
			// Ref is checked before type, so a declaration carrying both resolves through the
			// referenced global attribute.
			if (this.hasAttribute(XSDAttributeNames.REF)) {
				ad = X_processRef(schema, context);
				if (ad == null) {
					return null; // the type was not found - ignore it.
				}
			} else if (this.hasAttribute(XSDAttributeNames.TYPE)) {
				ad = X_processType(schema, context);
				if (ad == null) {
					return null; // the type was not found - ignore it.
				}
			} else if (this.getChildCount() != annOffset) {

				final SimpleTypeXSDNode child = (SimpleTypeXSDNode) getChild(annOffset);
				// A null result here does not return early; the ad != null check below skips the
				// occurs and value setup instead.
				ad = (AssocDef) child.transform(schema, context);
			} else {

				QName stringQName = new QName("http://www.w3.org/2001/XMLSchema", "string");

				ad = this.getInBuiltType(stringQName, context
						.getSchemaElementCache());
			}
			if (ad != null) {
				if (this.hasAttribute(XSDAttributeNames.USE)) {
					X_processUse(ad);
				} else {
					ad.setMinOccurs(0);
					ad.setMaxOccurs(1);
				}
				X_setValues(ad, context);
			}
		}
		return ad;
	}

	@Override
	protected void onTransformComplete(Schema schema, XSDTransformerContext context, Object transform) {
		// Stores the result under this node's qualified name, the same key that doTransform's
		// getCached lookup uses for global declarations.
		context.getSchemaElementCache().addAttributeAssocDef(XSDTransformUtils.getName(context, this), (AssocDef) transform);
	}

	private void X_processUse(AssocDef ad) {
		// Maps use to occurs bounds: optional gives 0..1, required 1..1 and prohibited 0..0. Any
		// other value leaves the bounds that came with the type unchanged.
		final String useValue = this.getAttributeValue(XSDAttributeNames.USE);
		if (useValue.equals("optional")) {
			ad.setMinOccurs(0);
			ad.setMaxOccurs(1);
		}
		else if (useValue.equals("required")) {
			ad.setMinOccurs(1);
			ad.setMaxOccurs(1);
		} else if (useValue.equals("prohibited")) {
			ad.setMinOccurs(0);
			ad.setMaxOccurs(0);
		}
	}

	private void X_setValues(AssocDef ad, XSDTransformerContext context) {
		// The output name comes from the locator and depends on the current call stack.
		String outputName = context.getXsdNodeLocator().getOutputName(context.getCallStack(), this);

		ad.setName(outputName);
		ad.setNameFixed(true);
		ad.setNoEmptyNames(true);
		ad.setIDFixed(true);
		ad.setMetaType("xml.Attribute");
		// Default is checked before fixed, so if both are present the default wins and the value
		// stays editable.
		if(this.hasAttribute(XSDAttributeNames.DEFAULT)){
			final String defaultValue = this.getAttributeValue(XSDAttributeNames.DEFAULT);
			ad.setValue(defaultValue);
			ad.setValueFixed(false);
		} else if(this.hasAttribute(XSDAttributeNames.FIXED)) {
			final String fixedValue = this.getAttributeValue(XSDAttributeNames.FIXED);
			ad.setValue(fixedValue);
			ad.setValueFixed(true);
		} 
		// For a list type, each child AssocDef gets the list's own meta type, xml.Attribute.
		if(ad.isListType()) {
			List<AssocDef> childADs = ad.getChildrenRO();
			for(AssocDef child : childADs){
				child.setMetaType(ad.getMetaType());
			}
		}
	}

	private AssocDef X_processType(Schema schema, XSDTransformerContext context)
			throws CyclicTransformationException {
		AssocDef ad;
		final QName simpleTypeQN = XSDTransformUtils.getType(context, this);
		// QNames in the XML Schema namespace are built-ins read from the element cache; any other
		// QName must name a simpleType node known to the context.
		if ("http://www.w3.org/2001/XMLSchema".equals(simpleTypeQN.getNamespace())) {

			ad = this.getInBuiltType(simpleTypeQN, context
					.getSchemaElementCache());

		} else {
			try {
				SimpleTypeXSDNode simpleNode = (SimpleTypeXSDNode) context
						.getNode(simpleTypeQN, XSDType.SIMPLETYPE);
				ad = (AssocDef) simpleNode.transform(schema, context);

			} catch (NodeNotFoundException e) {
				// A missing type is reported through processNodeNotFound, and the null returned
				// makes doTransform skip this attribute.
				processNodeNotFound(schema, context, e);
				return null;
			}
		}
		return ad;
	}

	private AssocDef X_processRef(Schema schema, XSDTransformerContext context)
			throws CyclicTransformationException {
		AssocDef ad = null;
		final QName refAttributeQN = context.getXsdNodeLocator().getQName(XSDAttributeNames.REF, this);
		try {
			XSDNode attributeNode = context.getXsdNodeLocator().getNode(context.getCallStack(), refAttributeQN, XSDType.ATTRIBUTE);
			ad = (AssocDef) attributeNode.transform(schema, context);
			if (ad != null) {
				return ad;
			}
		}
		catch (NodeNotFoundException e) {
			processNodeNotFound(schema, context, e);
			return null;
		}
		return ad;
	}
}
