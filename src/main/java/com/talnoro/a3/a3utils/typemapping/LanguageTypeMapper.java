/*
 * Contract for resolving a language's class names to native-type mappings, with membership checks
 * and enumeration.
 */
package com.talnoro.a3.a3utils.typemapping;

import java.util.Collection;

public interface LanguageTypeMapper {

    boolean isMappable(String className);
    
    Collection<String> getClassNames();

    Mapping getMapping(String className);

    Collection<? extends Mapping> getMappings();
}
