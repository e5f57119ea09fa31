/*
 * Reads the source and contents attributes into an AppInfo and hands it to the current visitor. A
 * missing attribute leaves that field null, and with no visitor set, nothing is built.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.lang.Visitor;
import com.talnoro.schema.AppInfo;
import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class AppInfoXSDNode extends XSDNode {
    public static final String APP_INFO = "appinfo";

    /**
     * Set by the parent annotation node just before it calls transform and cleared just after.
     */
    private Visitor<AppInfo> m_visitor;

    private Visitor<AppInfo> getVisitor() {
        return m_visitor;
    }

    public void setVisitor(Visitor<AppInfo> visitor) {
        this.m_visitor = visitor;
    }

    @Override
    public XSDType getType() {
        return XSDType.APPINFO;
    }

    @Override
    public Void doTransform(Schema schema, XSDTransformerContext context) {
        Visitor<AppInfo> annotatingEle = getVisitor();
        if(annotatingEle == null){
            return null;
        }
        String source = null;
        if( hasAttribute(XSDAttributeNames.SOURCE)){
            source = getAttributeValue(XSDAttributeNames.SOURCE);
        }
        String content = null;
        if( hasAttribute(XSDAttributeNames.APPINFO_CONTENTS)){
            content = getAttributeValue(XSDAttributeNames.APPINFO_CONTENTS);
        }
        final AppInfo appinfo = new AppInfo(source, content);
        annotatingEle.visit(appinfo);
        return null;
    }
}
