/*
 * Models a named group of path elements, built either from explicit values or from a configuration
 * element, and re-fires every change in its elements as its own change. Each element added through
 * add, addPathElement or setPathElement gets this set as a listener, and removal or replacement
 * detaches the old element, so edits to elements reach whoever listens to the set. Validity means
 * every element passes the given validator, and isPresent runs that check against the file system.
 * Cloning yields element copies that report to the clone rather than to the original.
 */
package com.talnoro.a3.a3utils.configurator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

public final class PathSet extends AbstractConfigurableElement implements ConfigurableElementListener, Cloneable {

    private String m_id;
    private String m_description;
    private String m_baseDirectory;
    private boolean m_userDefined;

    private List<PathElement> m_elements = new ArrayList<PathElement>();
    private boolean m_commentOnly;

	/**
	 * Fixed at construction; the configuration constructor sets it when either the containing
	 * plugin or this set declares native code.
	 */
	private final boolean m_nativeCode;

    public PathSet(String id, String description, String baseDir, boolean nativeCode) {
        m_id = id;
        m_description = description;
        m_baseDirectory = baseDir;
        m_nativeCode = nativeCode;
    }

    public PathSet(IConfigurationElement pathSetElement, boolean nativeCode) {
        m_id = pathSetElement.getAttribute("id");
        m_description = pathSetElement.getAttribute("displayName");
        m_baseDirectory = pathSetElement.getAttribute("base");
        // Boolean.valueOf gives false for a missing attribute and accepts true in any letter case,
        // unlike the exact match in hasNativeCode.
        m_commentOnly = Boolean.valueOf(pathSetElement.getAttribute("commentOnly"));

        // Native code is inherited from the containing plugin
        m_nativeCode = nativeCode || hasNativeCode(pathSetElement);

        // Each element goes through add, so this set listens to it and a change event fires once
        // per element during construction.
        for (PathElement pathElement : newPathElements(m_baseDirectory, pathSetElement.getChildren("pathElement"))) {
            add(pathElement);
        }
    }

    public boolean hasNativeCodeDependency() {
    	return m_nativeCode;
    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.a3utils.configurator.ConfigurableElementListener#elementChanged()
     */
    @Override
	public void elementChanged() {
        fireElementChanged();
    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.a3utils.configurator.AbstractConfigurableElement#dispose()
     */
    @Override
    public void dispose() {
        // This set is disposed before its elements, and only elements still in the list are
        // disposed.
        super.dispose();
        for (PathElement pathElement : getPathElements()) {
            pathElement.dispose();
        }
    }

    public boolean isValid(PathElementValidator validator) {
        // Stops at the first failing element; a set with no elements counts as valid.
        for (PathElement pathElement : getPathElements()) {
            if (!pathElement.isValid(validator)) {
                return false;
            }
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public PathSet clone() {
        try {
            // super.clone copies fields shallowly, so the list is replaced below; without that,
            // the clone and the original would share one element list.
            PathSet pathSet = (PathSet) super.clone();
            pathSet.m_elements = new ArrayList<PathElement>(pathSet.m_elements);
            ListIterator<PathElement> each = pathSet.m_elements.listIterator();
            while (each.hasNext()) {
                PathElement copy = each.next().clone();
                // Each copy reports to the clone, while the original elements keep reporting to
                // the original set.
                copy.addConfigurableElementListener(pathSet);
                each.set(copy);
            }
            return pathSet;
        } catch (CloneNotSupportedException e) {
            // Cannot be reached, because this class implements Cloneable.
            throw new AssertionError();
        }
    }

    public List<PathElement> getPathElements() {
        // A read-only view of the live list, so later edits show through it; changes must go
        // through the mutators so that listeners stay registered.
        return Collections.unmodifiableList(m_elements);
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public String getBaseDirectory() {
        return m_baseDirectory;
    }

    public void setBaseDirectory(String directory) {
        m_baseDirectory = directory;
    }

    public boolean isUserDefined() {
        return m_userDefined;
    }

    public void setUserDefined(boolean userDefined) {
        m_userDefined = userDefined;
    }

    public boolean contains(PathElement pathElement) {
        return m_elements.contains(pathElement);
    }

    public void add(PathElement pathElement) {
        m_elements.add(pathElement);
        pathElement.addConfigurableElementListener(this);
        fireElementChanged();
    }

    public void addPathElement(int index, PathElement pathElement) {
        m_elements.add(index, pathElement);
        pathElement.addConfigurableElementListener(this);
        fireElementChanged();
    }

    public void removePathElement(int index) {
        PathElement before = m_elements.remove(index);
        if (before != null) {
            before.removeConfigurableElementListener(this);
        }
        fireElementChanged();
    }

    public void setPathElement(int index, PathElement element) {
        // The replaced element is detached before the new one is attached, so only elements
        // currently in the list report to this set.
        PathElement before = m_elements.set(index, element);
        if (before != null) {
            before.removeConfigurableElementListener(this);
        }
        element.addConfigurableElementListener(this);
        fireElementChanged();
    }

    public boolean isCommentOnly() {
        return m_commentOnly;
    }

    public boolean isPresent() {
        // A new Search is made on each call, so its listing cache covers only this one check and
        // never reuses results from an earlier call.
        return isValid(new PathElementValidators.Search());
    }

    public static Set<String> toFullPaths(Iterable<PathSet> pathSets) {
        // A set, so a full path that appears in several path sets, or twice in one, is returned
        // once.
        Set<String> fullPaths = new HashSet<String>();
        for (PathSet pathSet : pathSets) {
            for (PathElement pathElement : pathSet.getPathElements()) {
                fullPaths.add(pathElement.getFullPath());
            }
        }
        return fullPaths;
    }

    static boolean hasNativeCode(IConfigurationElement element) {
        // Only the exact string "true" counts; "TRUE" or a missing attribute gives false.
        return "true".equals(
        		element.getAttribute("hasNativeCode")
        		);
    }

    /**
     * The full path is base plus location joined with no separator, e.g. "lib/" + "a.jar" gives
     * "lib/a.jar"; a null base gives the location alone.
     */
    static List<PathElement> newPathElements(String baseDirectory, IConfigurationElement[] pathElementChildren) {
        List<PathElement> pathElements = new ArrayList<PathElement>();
        // Having no children gives an empty list rather than null.
        if (pathElementChildren == null) {
            return pathElements;
        }
        for (IConfigurationElement pathElement : pathElementChildren) {
            // The location attribute is passed twice: once joined to the base to form the full
            // path, and once as given.
            pathElements.add(new PathElement(pathElement.getAttribute("name"),
                    (baseDirectory == null ? "" : baseDirectory) + pathElement.getAttribute("location"),
                    pathElement.getAttribute("pattern"), pathElement.getAttribute("location")));
        }
        return pathElements;
    }

}
