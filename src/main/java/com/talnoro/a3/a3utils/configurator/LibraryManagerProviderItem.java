/*
 * Reads a library manager provider definition from an Eclipse configuration element. Simple
 * attributes are returned as read. getPathSets builds one PathSet per "pathSet" child, filling it
 * with PathElements from that child's "pathElement" children, and sorts the result by description.
 * Host plugins and operating systems are comma-separated attributes split into lists. Nothing is
 * cached, so each call reads the element again.
 */
package com.talnoro.a3.a3utils.configurator;

import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class LibraryManagerProviderItem {
	private final IConfigurationElement	element;

	public LibraryManagerProviderItem(final IConfigurationElement element) {
        this.element = element;
    }

	public String getID() {
        return this.element.getAttribute("id");
    }

    public String getDisplayName() {
        return this.element.getAttribute("displayName");
    }

    public String getJarsRootDirectoryName() {
        return this.element.getAttribute("jarsRootDirectoryName");
    }

    public boolean supportsMultipleProviders() {
        // Boolean.parseBoolean gives false for a missing attribute or any text other than "true"
        // in any case.
        return Boolean.parseBoolean(this.element.getAttribute("supportsMultipleProviders"));
    }

    public PathSet[] getPathSets() {
        final IConfigurationElement[] pathSetChildren = this.element.getChildren("pathSet");

        // An empty array stands in for a missing child list, so callers can always loop over the
        // result.
        if (pathSetChildren == null) {
            return new PathSet[0];
        }

        final List<PathSet> pathSets = new ArrayList<PathSet>(pathSetChildren.length);

        for (final IConfigurationElement pathSetElement : pathSetChildren) {
            final String baseDirectory = pathSetElement.getAttribute("base");
            final List<PathElement> pathElements = setupPathElements(pathSetElement, baseDirectory);
            // Each path element's full location is built from this same base directory.
            final PathSet pathSet = new PathSet(pathSetElement.getAttribute("id"), pathSetElement.getAttribute("displayName"), baseDirectory, pathElements.toArray(new PathElement[0]));
            // Boolean.valueOf(String) also maps a missing attribute to false.
            pathSet.setCommentOnly(Boolean.valueOf(pathSetElement.getAttribute("commentOnly")));
            pathSets.add(pathSet);
        }

        // The order is by locale-aware description, not by id or by the order in the definition.
        Collections.sort(pathSets, new Comparator<PathSet>() {
			@Override
			public int compare(PathSet o1, PathSet o2) {
				return LocaleSensitiveStringComparator.compare(o1.getDescription(), o2.getDescription());
			}
		});

        return pathSets.toArray(new PathSet[pathSets.size()]);
    }

    private List<PathElement> setupPathElements(final IConfigurationElement pathSetElement, final String baseDirectory) {
        final IConfigurationElement[] pathElementChildren = pathSetElement.getChildren("pathElement");

		final List<PathElement> pathElements = new ArrayList<PathElement>();

        if (pathElementChildren == null) {
            return pathElements;
        }

        for (final IConfigurationElement pathElement : pathElementChildren) {
        	// Base and location are joined with no separator: base "lib/" and location "a.jar"
        	// give "lib/a.jar"; the raw location is passed as well.
        	pathElements.add(new PathElement(pathElement.getAttribute("name"), baseDirectory + pathElement.getAttribute("location"), pathElement.getAttribute("pattern"), pathElement.getAttribute("location")));
        }

        return pathElements;
    }

    public String[] getHostPlugins() {
		String hosts = element.getAttribute("host_plugins");
		if (hosts == null) {
			return new String[0];
		}
		// The separator is a comma followed by any number of spaces: "x, y,z" gives x, y and z.
		// Trailing empty entries are dropped by split.
		return hosts.split(",[ ]*");
    }

    public List<String> getOperatingSystems() {
    	String operatingSystemsString = element.getAttribute("operatingSystem");
    	if (operatingSystemsString == null) {
    		return Collections.emptyList();
    	}
    	// Arrays.asList gives a fixed-size list backed by the split array.
    	List<String> operatingSystems = Arrays.asList(operatingSystemsString.split(",[ ]*"));
    	return operatingSystems;
    }

    public boolean appliesToOperatingSystem(String systemOS) {
    	for (String operatingSystem: getOperatingSystems()) {
    		// Case-insensitive, so "Linux" matches "linux"; with no attribute the list is empty
    		// and the result is false.
    		if (operatingSystem.equalsIgnoreCase(systemOS)) {
    			return true;
    		}
    	}
    	return false;
    }
}
