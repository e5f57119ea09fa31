/*
 * Builds an Annotation from the node's appinfo and documentation children and passes it to the
 * visitor set by the caller. With no visitor set, it does nothing and returns null. Each child is
 * given a visitor over a local list only while its own transform runs and is then reset to null,
 * so the child records into this annotation's lists alone. Appinfo children are handled before
 * documentation children.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;
import com.talnoro.schema.Annotation;
import com.talnoro.schema.AppInfo;
import com.talnoro.schema.Documentation;
import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

import java.util.LinkedList;
import java.util.List;

public class AnnotationXSDNode extends XSDNode {
    public static final String ANNOTATION = "annotation";
    private Visitor<Annotation> m_visitor;
    @Override
    public XSDType getType() {
        return XSDType.ANNOTATION;
    }

    private Visitor<Annotation> getVisitor() {
        return m_visitor;
    }

    public void setVisitor(Visitor<Annotation> visitor) {
        this.m_visitor = visitor;
    }

    @Override
    public Void doTransform(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        Visitor<Annotation> annotatingEle = getVisitor();
        if(annotatingEle == null){
            return null;
        }
        final List<AppInfo> apps = new LinkedList<>();
        final List<Documentation> docs = new LinkedList<>();

        // Setting and clearing the child's visitor around each call keeps later transforms of the
        // same child from adding to these lists.
        for (final XSDNode child : getChildrenOfType(XSDType.APPINFO)) {
            final AppInfoXSDNode appinfoChild = (AppInfoXSDNode) child;
            appinfoChild.setVisitor(Visitors.of(apps));
            appinfoChild.transform(schema, context);
            appinfoChild.setVisitor(null);
        }

        for (final XSDNode child : getChildrenOfType(XSDType.DOCUMENTATION)) {
            final DocumentationXSDNode docChild = (DocumentationXSDNode) child;
            docChild.setVisitor(Visitors.of(docs));
            docChild.transform(schema, context, true);
            docChild.setVisitor(null);
        }
        // The Annotation is created even when both lists are empty.
        final Annotation ann = new Annotation(apps, docs);
        annotatingEle.visit(ann);
        return null;
    }

}
