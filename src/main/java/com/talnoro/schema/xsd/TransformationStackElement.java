/*
 * Pairs a QName with an XSDType; both are set only by the constructor, and this pair is the entry
 * TransformationStack stores and searches.
 */
package com.talnoro.schema.xsd;

import com.talnoro.schema.xsd.xsdnode.XSDType;
import com.talnoro.xml.QName;

public class TransformationStackElement {

  private QName    m_qName;
  private XSDType    m_type;

  public TransformationStackElement(QName qName, XSDType type){
    m_qName = qName;
    m_type = type;
  }

  public QName getQName() {
    return m_qName;
  }

  public XSDType getType() {
    return m_type;
  }
}
