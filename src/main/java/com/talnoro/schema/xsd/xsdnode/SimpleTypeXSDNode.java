/*
 * Converts a simpleType into an AssocDef that describes text content, built by transforming its
 * derivation child and then fixing occurs, child counts and meta info. Global types are cached
 * under their qualified name, so later lookups reuse the first result, while local types are
 * transformed again on each call.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.XSDTransformerContext;
import com.talnoro.xml.QName;

public class SimpleTypeXSDNode extends XSDNode {

    public static final String SIMPLE_TYPE = "simpleType";

    public SimpleTypeXSDNode() {
        super();
    }

    @Override
    public XSDType getType() {
        return XSDType.SIMPLETYPE;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context) {
        // The two-argument form passes process=true, so a global type yields a clone instead of
        // the cached instance.
        return transform(schema, context, true);
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean process) {
        int hasAnnotation = 0;
        if (hasChildOfType(XSDType.ANNOTATION)) {
            hasAnnotation++;
        }

        AssocDef ad = null;
        if (isGlobal()) {
            QName globalName = context.getXsdNodeLocator().getQName(XSDAttributeNames.NAME, this);
            // Looks up the cache first; a hit skips the derivation child and the annotation work.
            AssocDef cachedCopy = (AssocDef) getCached(globalName, context, XSDType.SIMPLETYPE);
            if (cachedCopy != null) {
                ad = cachedCopy;
            } else {
                XSDNode derivationChild = (XSDNode) getChild(0 + hasAnnotation);
                ad = (AssocDef) derivationChild.transform(schema, context);
                if (ad == null) {
                    return null;
                }
                X_setValues(ad);
                // The stored name comes from the locator's output name for the current call stack,
                // not from the raw name attribute.
                String outputName = context.getXsdNodeLocator().getOutputName(context.getCallStack(), this);
                ad.setName(outputName);
                ad.setNameFixed(true);

                processAnnotation(ad);

                // Caches the fully set-up AssocDef, including name and annotation, under the
                // global name.
                context.getSchemaElementCache().addSimpleTypeAssocDef(globalName, ad);
            }

            // With process=false the AssocDef is returned exactly as obtained from the cache or as
            // just built; with process=true the caller gets clone(ad).
            if (process) {
                ad = (AssocDef) clone(ad);
            }

        } else { // local
            XSDNode derivationChild = (XSDNode) getChild(0 + hasAnnotation);
            ad = (AssocDef) derivationChild.transform(schema, context);
            if (ad == null) {
                return null;
            }

            X_setValues(ad);

            processAnnotation(ad);
        }
        return ad;
    }

    /**
     * Forces the values every simple type shares: xml.Text meta info, group 0, no any, exactly one
     * child, and occurs once.
     */
    private void X_setValues(AssocDef ad) {
        ad.setMetaInfo("xml.Text");
        ad.setGroup(0);
        ad.setAny(false);
        ad.setMinChild(1);
        ad.setMaxChild(1);
        ad.setMinOccurs(1);
        ad.setMaxOccurs(1);

    }

}
