/*
 * Immutable holder for lists of AppInfo and Documentation entries, modelled on schema annotations.
 * It can be built directly or through Builder. It renders as HTML or plain text and saves to and
 * restores from Config children. Equality and hashing compare both lists by content and order.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A representation of an annotation with elements similar to those found in the xsd spec.
 */
public final class Annotation {

    /**
     * Element name that saveState writes; restoreState does not check it.
     */
    static final String ANNOTATION = "annotation"; //$NON-NLS-1$

    /**
     * Never null: the constructor replaces null with an empty list and wraps a copy so it cannot
     * be modified.
     */
    private final List<AppInfo> appInfos;
    private final List<Documentation> docs;

    /**
     * Collects entries in insertion order; build copies the lists, so the builder can keep adding
     * without changing Annotations it has already built.
     */
    public static class Builder {
        private final List<AppInfo> appInfos;
        private final List<Documentation> docs;
        
        
        public Builder() {
            appInfos = new ArrayList<AppInfo>();
            docs = new ArrayList<Documentation>();
        }
        
        Builder appInfo(AppInfo appInfo) {
            appInfos.add(appInfo);
            return this;
        }
        
        Builder documentation(Documentation document) {
            docs.add(document);
            return this;
        }
        
        Annotation build() {
            return new Annotation(appInfos, docs);
        }
    }
    /**
     * Creates new instance of <code>Annotation</code> with given
     * list of children.
     * 
     * @param appInfos
     *            app info children of this annotation.
     * @param docs
     *            documentation children of this annotation.
     */
    public Annotation(List<AppInfo> appInfos, List<Documentation> docs) {
        // Copying before wrapping means later changes to the caller's list do not leak into this
        // annotation; a null list becomes an empty one.
        this.appInfos = appInfos == null ? Collections.<AppInfo>emptyList() : Collections.unmodifiableList(new ArrayList<AppInfo>(appInfos));
        this.docs = docs == null ? Collections.<Documentation>emptyList() : Collections.unmodifiableList(new ArrayList<Documentation>(docs));
    }
    
    /**
     * Gets the List of <code>AppInfo</code> held by this annotation
     * @return
     */
    public List<AppInfo> getAppInfoList() {
        return appInfos;
    }

    /**
     * Gets the list of <code>Documentation</code> held by this annotation
     * @return
     */
    public List<Documentation> getDocumentationList() {
        return docs;
    }

    /**
     * Returns the HTML representation of this <code>Annotation</code>.
     * 
     * @return HTML <code>String</code> representation of this <code>Annotation</code>.
     */
    public String toHTMLString() {
        // All AppInfo entries come before all Documentation entries, and each entry is followed by
        // <br>; an annotation with no entries gives an empty string.
        StringBuffer buff = new StringBuffer();
        for (AppInfo app : getAppInfoList()) {
            buff.append(app.toHTMLString() + "<br>"); //$NON-NLS-1$
        }        
        for (Documentation doc : getDocumentationList() ) {        	
        	buff.append(doc.toHTMLString() + "<br>"); //$NON-NLS-1$
        }
        
        return buff.toString();
    }
    
    /**
     * Returns the String representation of this <code>Annotation</code>.
     * 
     * @return <code>String</code> representation of this <code>Annotation</code>.
     */
    @Override
    public String toString() {
        // Same ordering as the HTML form, with a newline after each entry instead of <br>.
        StringBuffer buff = new StringBuffer();
        for (AppInfo app : getAppInfoList()) {
            buff.append(app.toString() + "\n"); //$NON-NLS-1$
        }        
        for (Documentation doc : getDocumentationList() ) {        	
        	buff.append(doc.toString() + "\n"); //$NON-NLS-1$
        }
        
        return buff.toString();
    }
    
    /**
     * Each entry is written as its own child made by createNew; all appinfo children are added
     * before the documentation children.
     */
    void saveState(Config config) {
        config.setName(ANNOTATION);
        for (AppInfo app : getAppInfoList()) {
            Config appInfo = config.createNew();
            app.saveState(appInfo);
            config.addChild(appInfo);
        }
        for (Documentation doc : getDocumentationList()) {
            Config documentation = config.createNew();
            doc.saveState(documentation);
            config.addChild(documentation);
        }
    }

    /**
     * Children are picked up by name only, appinfo and then documentation, so their order within
     * each kind is kept and children with other names are ignored.
     */
    static Annotation restoreState(Config config) {
        Iterator<Config> it;
        
        List<AppInfo> apps = new LinkedList<AppInfo>();
        it = config.getChildrenCalled(AppInfo.APPINFO).iterator();
        if (it != null) {
            while (it.hasNext()) {
                Config appConfig = it.next();
                apps.add(AppInfo.restoreState(appConfig));
            }
        }

        List<Documentation> docs = new LinkedList<Documentation>();
        it = config.getChildrenCalled("documentation").iterator(); //$NON-NLS-1$
        if (it != null) {
            while (it.hasNext()) {
                Config docConfig = it.next() ;
                docs.add(Documentation.restoreState(docConfig));
            }
        }

        return new Annotation( apps, docs );
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the two list hashes with the usual 31 multiplier, in line with equals.
        result = prime * result + ((appInfos == null) ? 0 : appInfos.hashCode());
        result = prime * result + ((docs == null) ? 0 : docs.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Because the class is final, the instanceof test cannot match a subclass with different
        // equality rules.
        if (!(obj instanceof Annotation)) {
            return false;
        }
        Annotation other = (Annotation) obj;
        if (appInfos == null) {
            if (other.appInfos != null) {
                return false;
            }
        } else if (!appInfos.equals(other.appInfos)) {
            return false;
        }
        if (docs == null) {
            if (other.docs != null) {
                return false;
            }
        } else if (!docs.equals(other.docs)) {
            return false;
        }
        return true;
    }

}
