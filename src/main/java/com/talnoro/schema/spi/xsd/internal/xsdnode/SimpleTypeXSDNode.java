/*
 * Converts an XSD simpleType into an AssocDef by transforming its derivation child and stamping
 * fixed text-node settings on the result. A global type is looked up in the cache by name first,
 * and is named by the context when built. onTransformComplete then registers the result in the
 * simple-type cache under that name.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.QName;

public class SimpleTypeXSDNode extends XSDNode {
	public static final String SIMPLE_TYPE = "simpleType";

	@Override
	public XSDType getType() {
		return XSDType.SIMPLETYPE;
	}

	@Override
	protected boolean isReferencable() {
		return true;
	}

	@Override
	public AssocDef doTransform(final Schema schema, final XSDTransformerContext context) throws CyclicTransformationException {

		if (isGlobal()) {
			AssocDef ad = (AssocDef) getCached(XSDTransformUtils.getName(context, this), context, XSDType.SIMPLETYPE);
			// A cache hit is returned as found, without setValues or renaming.
			if (ad == null) {
				final XSDNode derivationChild = (XSDNode) getChild(getAnnotationOffset());
				ad = (AssocDef) derivationChild.transform(schema, context);
				if (ad == null) {
					return null;
				}

				setValues(ad);

				// Only global types are named here; local types keep whatever name the derivation
				// child set.
				ad.setName(context.getOutputName(this));
				ad.setNameFixed(true);
			}
			return ad;
		}
		final XSDNode derivationChild = (XSDNode) getChild(getAnnotationOffset());
		final AssocDef ad = (AssocDef) derivationChild.transform(schema, context);

		if (ad == null) {
			return null;
		}

		setValues(ad);

		return ad;
	}

	@Override
	protected void onTransformComplete(final Schema schema, final XSDTransformerContext context, final Object transform) {
		final QName name = XSDTransformUtils.getName(context, this);
		context.getSchemaElementCache().addSimpleTypeAssocDef(name, (AssocDef) transform);
	}

	private void setValues(final AssocDef ad) {
		ad.setMetaType("xml.Text");
		ad.setGroup(0);
		ad.setAny(false);
		ad.setMinChild(1);
		ad.setMaxChild(1);
		ad.setMinOccurs(1);
		ad.setMaxOccurs(1);
	}


}
