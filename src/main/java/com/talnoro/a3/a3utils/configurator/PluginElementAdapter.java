/*
 * Reads a plugin configuration element's attributes and children into the values that Plugin's
 * constructor asks for. Path sets are built from the pathSet children, each given the plugin-level
 * native-code flag, and then sorted: sets sharing a name come in ascending numeric version order,
 * and all other pairs are ordered by a locale-sensitive comparison of descriptions.
 * Comma-separated attributes are split into arrays or sets, and operating system names are
 * compared in lower case.
 */
package com.talnoro.a3.a3utils.configurator;

import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

public class PluginElementAdapter {

    private final IConfigurationElement element;

    public PluginElementAdapter(IConfigurationElement element) {
        this.element = element;
    }

    public String getId() {
        return element.getAttribute("id");
    }

    public String getDescription() {
        return element.getAttribute("displayName");
    }

    public String getJarsRootDirectoryName() {
        return element.getAttribute("jarsRootDirectoryName");
    }

	public boolean hasNativeCodeDependency() {
		return PathSet.hasNativeCode(element);
	}

	public boolean supportsMultiple() {
		// parseBoolean ignores letter case and gives false for a missing attribute.
		return Boolean.parseBoolean(element.getAttribute("supportsMultipleProviders"));
	}

	public boolean isDeprecated() {
		String s = element.getAttribute("deprecated");
		// A missing or empty attribute means not deprecated; otherwise true in any letter case
		// counts.
		if(s==null || s.isEmpty()) {
		    return false;
		}
		return Boolean.parseBoolean(s);
	}
    public PathSet[] getPathSets() {
        IConfigurationElement[] pathSetChildren = element.getChildren("pathSet");
        if (pathSetChildren == null) {
            return new PathSet[0];
        }
        List<PathSet> pathSets = new ArrayList<PathSet>(pathSetChildren.length);
        for (IConfigurationElement pathSetElement : pathSetChildren) {
            // Passing the plugin's flag means a path set has native code if either it or the
            // plugin declares it.
            pathSets.add(new PathSet(pathSetElement, hasNativeCodeDependency()));
        }
        
        // Same-named path sets are ordered by the numeric version after the last space
        Collections.sort(pathSets, new Comparator<PathSet>() {
			
			@Override
			public int compare(PathSet o1, PathSet o2) {
				
				String desc1 = o1.getDescription();
				String desc2 = o2.getDescription();
				
				// Only when both descriptions contain a space are they split at the last space
				// into a name and a version; otherwise they go straight to the text comparison.
				if (desc1.contains(" ") && desc2.contains(" ")){
					try {
						String name1 = desc1.substring(0, desc1.lastIndexOf(" "));
						String version1 = desc1.substring(desc1.lastIndexOf(" ") + 1);
						
						String name2 = desc2.substring(0, desc2.lastIndexOf(" "));
						String version2 = desc2.substring(desc2.lastIndexOf(" ") + 1);
						
						if (name1.equals(name2)){
							String[] bits1 = version1.split("\\.");
							String[] bits2 = version2.split("\\.");
							
							// Example: "Lib 1.10" against "Lib 1.9" gives parts [1,10] and [1,9];
							// 1 equals 1, then 10 exceeds 9, so 1.10 sorts after 1.9, where plain
							// text order would put it first. The loop runs over the first side's
							// parts only, and parts missing on the second side count as 0.
							for (int b=0; b < bits1.length; b++){
								Integer number1 = Integer.valueOf(bits1[b]);
								Integer number2 = null;
								
								if (b > (bits2.length - 1)){
									number2 = 0;
								} else {
									number2 = Integer.valueOf(bits2[b]);
								}
								
								int comp = number1.compareTo(number2);
								if (comp != 0){
									return comp;
								}
							}
						}
					} catch (Exception e){
					}
				}
				
				// Reached when either description has no space, when the names differ, when a
				// version part is not a number such as "beta" (its NumberFormatException is caught
				// above), or when every compared part is equal.
				return LocaleSensitiveStringComparator.compare(o1.getDescription(), o2.getDescription());
			}
		});
        return pathSets.toArray(new PathSet[pathSets.size()]);
    }

    public String[] getHostPlugins() {
        String hosts = element.getAttribute("host_plugins");
        if (hosts == null) {
            return new String[0];
        }
        // Splits on a comma followed by any number of spaces, so "a, b,c" gives [a, b, c]; a
        // missing attribute gives an empty array.
        return hosts.split(",[ ]*");
    }

    private Set<String> getOperatingSystems() {
        String operatingSystemsString = element.getAttribute("operatingSystem");
        if (operatingSystemsString == null) {
            return Collections.emptySet();
        }
        // Lower-cased with Locale.US so the result does not depend on the default locale; a
        // missing attribute gives an empty set.
        return new HashSet<String>(Arrays.asList(operatingSystemsString.toLowerCase(Locale.US).split(",[ ]*")));
    }

    boolean isOperatingSystemSupported(String systemOS) {
        final Set<String> operatingSystems = getOperatingSystems();

        // The caller's name is lower-cased the same way, so "Linux" matches "linux"; with no
        // operatingSystem attribute, every system is unsupported.
        return operatingSystems.contains(systemOS.toLowerCase(Locale.US));
    }
}
