package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.lang.Visitor;
import com.talnoro.schema.AppInfo;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.XSDTransformerContext;

/**
 * A point to note:  even though this node (and the AnnotationXSDNode) doesn't
 * directly result in building the emitted 'compiled' schema, the annotation nodes within
 * the model (XSDNode) are accessed to assist in processing other (schema physical element constructs).
 *
 * Annotation nodes within the XSDNodeModel are in effect (by design) 'meta-data' associated to other
 * schema elements.  Annotation nodes shouldn't have side effects to other schema elements construction.
 * 
 * <i>
 * The advantage of annotations being part of model - we now know where we are
 * an in which context to use the annotations to help transforms.  Although, again,
 * should any annotation get used to derive a schema element outside of the
 * annotation enclosing element, then annotations ceases to become meta-data and
 * becomes physical schema element model nodes.
 * </i>
 */

public class AppInfoXSDNode extends XSDNode
{
    public static final String APP_INFO = "appinfo";

    private Visitor<AppInfo> m_visitor;
    
    private Visitor<AppInfo> getVisitor()
    {
        return m_visitor;
    }

    public void setVisitor(Visitor<AppInfo> visitor)
    {
        m_visitor = visitor;
    }    
    
    @Override
    public XSDType getType()
    {
        return XSDType.APPINFO;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean shouldClone)
    {
        // Returns null in all cases; the AppInfo is only delivered through the visitor, and
        // nothing happens when none is set.
        Visitor<AppInfo> annotatingEle = getVisitor();

        if ( annotatingEle == null )
            return null;

        String source = null;
        
        //
        //  Source attribute
        //
        if ( hasAttribute( XSDAttributeNames.SOURCE ) )
        {
           source = getAttributeValue( XSDAttributeNames.SOURCE );
        }

        String content = null;
        
        //
        //  Perhaps this will be XML? (will need to be stored in node model)
        //
        if ( hasAttribute( XSDAttributeNames.APPINFO_CONTENTS ) )
        {
           content = getAttributeValue( XSDAttributeNames.APPINFO_CONTENTS );
        }
        
        // Either field may be null when its attribute is absent; AppInfo is built regardless.
        AppInfo appinfo = new AppInfo(source, content);
        
        annotatingEle.visit(appinfo);
        
        return null;
    }
}
