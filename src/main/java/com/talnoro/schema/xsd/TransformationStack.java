/*
 * Keeps QName and XSDType pairs in last-in, first-out order. push appends a pair, pop drops the
 * most recent one, and contains asks whether a pair is anywhere on the stack.
 */
package com.talnoro.schema.xsd;

import com.talnoro.schema.xsd.xsdnode.XSDType;
import com.talnoro.xml.QName;

import java.util.ArrayList;

/*
 * Keeps track of the transformations that take place.
 */
public class TransformationStack {

  private ArrayList<TransformationStackElement> m_elements;

  /**
   * Scans every entry, not just the top; the QName is compared with equals and the type by
   * identity.
   */
  public boolean contains(QName qName, XSDType type){

    for(TransformationStackElement element : X_getElements()){
      if(element.getQName().equals(qName) && element.getType() == type){
        return true;
      }
    }

    return false;
  }

  public void push(TransformationStackElement element){
    X_getElements().add(element);
  }

  /**
   * Popping an empty stack does nothing rather than throwing.
   */
  public void pop(){
    if(X_getElements().size() == 0){
      return;
    }
    X_getElements().remove(X_getElements().size()-1);
  }

  private ArrayList<TransformationStackElement> X_getElements(){
    if(m_elements == null){
      m_elements = new ArrayList<TransformationStackElement>();
    }

    return m_elements;
  }

  public int size(){
    return X_getElements().size();
  }
}
