/*
 * Builds maps of port types, services or bindings keyed by QName, taking entries from a definition
 * and, recursively, from every definition it imports. The three public methods share one walk,
 * getAll, and differ only in the function that pulls one kind of element from a definition. Each
 * call starts a new visited set, so cycles and repeated imports are followed only once per call.
 */
package com.talnoro.a3.soap.wsdl;

import com.google.common.base.Function;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLElement;
import javax.xml.namespace.QName;

/**
 * Collects port types, services and bindings from a WSDL definition together with those of its imported definitions.
 */
public abstract class WSDLUtils {

    public static Map<QName, PortType> getAllPortTypes(final Definition definition) {
        // A new visited set per call means results never depend on earlier calls.
        return getAll(definition, new HashSet<Definition>(), PORT_TYPE_FN);
    }

    public static Map<QName, Service> getAllServices(final Definition definition) {
        return getAll(definition, new HashSet<Definition>(), SERVICE_FN);
    }

    public static Map<QName, Binding> getAllBindings(final Definition definition) {
        return getAll(definition, new HashSet<Definition>(), BINDING_FN);
    }

    private static <T extends WSDLElement>  Map<QName, T> getAll(Definition definition, Set<Definition> alreadyDone, Function<Definition, Map<QName, T>> fn) {
        // Copies the definition's own entries into a new map, so the putAll calls below change
        // only this copy.
        Map<QName, T> all = new HashMap<QName, T>(fn.apply(definition));

        // Imports are grouped by namespace, and each namespace can hold several imports, hence the
        // two nested loops.
        Map<QName, Vector<Import>> importMap = definition.getImports();
        for (Iterator<Vector<Import>> mapItr = importMap.values().iterator(); mapItr.hasNext();) {
            Vector<Import> importDefs = mapItr.next();
            for (Iterator<Import> vecItr = importDefs.iterator(); vecItr.hasNext();) {
                Import importDef = vecItr.next();
                Definition importedDef = importDef.getDefinition();
                // Skips imports whose definition is null and definitions already visited, so A
                // importing B importing A stops instead of recursing forever. The root is not put
                // in the set, but after its first repeat its imports are all marked visited, so
                // the walk still ends.
                if (importedDef != null && !alreadyDone.contains(importedDef)) {
                    alreadyDone.add(importedDef);
                    // Imported entries are added after the definition's own, so when both hold the
                    // same QName the imported entry replaces it.
                    all.putAll(getAll(importedDef, alreadyDone, fn));
                }
            }
        }
        return all;
    }

    /**
     * One extractor per element kind; getAll calls it once for every definition it visits.
     */
    private static final Function<Definition, Map<QName, PortType>> PORT_TYPE_FN = new Function<Definition, Map<QName, PortType>>() {
        @Override
        public Map<QName, PortType> apply(final Definition from) {
            return from.getPortTypes();
        }
    };

    private static final Function<Definition, Map<QName, Service>> SERVICE_FN = new Function<Definition, Map<QName, Service>>() {
        @Override
        public Map<QName, Service> apply(final Definition from) {
            return from.getServices();
        }
    };

    private static final Function<Definition, Map<QName, Binding>> BINDING_FN = new Function<Definition, Map<QName, Binding>>() {
        @Override
        public Map<QName, Binding> apply(final Definition from) {
            return from.getBindings();
        }
    };
}
