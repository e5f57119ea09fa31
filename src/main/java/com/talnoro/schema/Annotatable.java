package com.talnoro.schema;

/**
 * An entity that can hold an annotation.
 * 
 */
public interface Annotatable {

    /**
     * Gets the annotation held by this element.
     * 
     * @return Returns the annotation held by the element. Some elements may hold
     * no annotation (null).
     */
    public Annotation getAnnotation();

    /**
     * Sets the Annotation of this element.
     * 
     * @param appInfo
     *            Annotation to set
     */
    public void setAnnotation(Annotation appInfo);

}
