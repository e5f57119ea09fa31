package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;
import com.talnoro.schema.Annotation;
import com.talnoro.schema.AppInfo;
import com.talnoro.schema.Documentation;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.XSDTransformerContext;

import java.util.LinkedList;
import java.util.List;

public class AnnotationXSDNode extends XSDNode
{
    public static final String ANNOTATION = "annotation";

    /**
     * Receives the single Annotation built in transform; when no visitor is set, transform does
     * nothing.
     */
    private Visitor<Annotation> m_visitor;

    @Override
    public XSDType getType()
    {
        return XSDType.ANNOTATION;
    }

    private Visitor<Annotation> getVisitor()
    {
        return m_visitor;
    }

    public void setVisitor(Visitor<Annotation> visitor)
    {
        m_visitor = visitor;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean shouldClone)
    {
        //
        //  The advantage of annotations being part of model - we now know where we are
        //  an in which context to use the annotations to help transforms
        //
        //
        //  Pass this enclosing node, or 'accumulator', down to the annotation
        //  child nodes so that the implementation can do what ever logic needs
        //  to be done.  And hence we can decouple annotation from schema element
        //  building.
        //
        //  TODO:  is this a better solution than having to support
        //  an annotation schema element (pseudo)?
        //
        Visitor<Annotation> annotatingEle = getVisitor();

        // Without a visitor there is nowhere to deliver the annotation, so children are not
        // visited at all.
        if ( annotatingEle == null )
            return null;

        //
        //  Q:   should they be stored in the XSDNode?
        //

        List<AppInfo> apps = new LinkedList<AppInfo>();
        List<Documentation> docs = new LinkedList<Documentation>();

        for ( XSDNode child : getChildrenOfType(XSDType.APPINFO) )
        {
            AppInfoXSDNode appinfoChild = (AppInfoXSDNode)child;

            // Each child gets a visitor that collects into the local list for the duration of its
            // transform only; resetting it to null afterwards stops later transforms of the same
            // node from adding to a stale list.
            appinfoChild.setVisitor( Visitors.of(apps) );

            appinfoChild.transform(schema, context, true);

            appinfoChild.setVisitor( null );
        }

        for ( XSDNode child : getChildrenOfType(XSDType.DOCUMENTATION) )
        {
            DocumentationXSDNode docChild = (DocumentationXSDNode)child;

            docChild.setVisitor( Visitors.of(docs) );

            docChild.transform(schema, context, true);

            docChild.setVisitor( null );
        }


        // Built even when both lists are empty, so the visitor is always called once per transform
        // with a visitor set.
        Annotation ann = new Annotation(apps, docs);

        annotatingEle.visit( ann );

        // Annotations produce no schema element; their only effect is the visit.
        return null;
    }
}
