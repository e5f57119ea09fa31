package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.type.Type;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * MESSAGE simply delegates to LEAF, so both strategies share one matching order.
 */
enum AssocDefMatchingStrategies implements AssocDefMatchingStrategy {

    LEAF {
        @Override
        public AssocDef doFindMatch(MatchContext data) {
            return X_findMatchingLeafChildAssocDef(data.getNode(), data.getAssocDefs(), data.getSchema());
        }

        private AssocDef X_findMatchingLeafChildAssocDef(MessageFieldNode node, List<AssocDef> assocDefs, Schema schema) {
            // we have some rules to implement -
            // 1. if leaf node already has an assoc def linked to it, then that is THE definition
            // 2. else if name, type and meta info all match, that is the strongest match
            // 3. or else if metaInfo and name match
            // 4. or else if type and name match
            // 5. or else if type and meta info match
            // 6. or else just the name
            // 7. or else just meta info
            // 8. or else just type
            // 9. or else value, type and meta info match on a fixed name

            // 1.
            AssocDef existingLink = node.getAssocDef();
            // Only leaf assoc defs and the direct children of non-leaf ones are compared with the
            // existing link; deeper levels are not checked.
            if(existingLink != null) {
                for(AssocDef a : assocDefs) {
                    if(a.getChildrenRO().isEmpty()) {
                        if(a.equals(existingLink)) {
                            return a;
                        }
                    }
                    else {
                        for(AssocDef b : a.getChildrenRO()) {
                            if(b.equals(existingLink)) {
                                return b;
                            }
                        }
                    }
                }
            }

            AssocDef nameTypeBestMatch = null;
            AssocDef typeMetaBestMatch = null;
            AssocDef typeBestMatch = null;
            AssocDef nameMetaBestMatch = null;
            AssocDef metaBestMatch = null;
            List<AssocDef> nameBestMatchRoulette = null;
            AssocDef valueTypeMetaBestMatch = null;

            String nodeContents = node.getExpression();

            // A copy is taken because children of non-leaf defs are appended while iterating, so
            // nested choices are visited too; the contains check stops the same def from being
            // added twice.
            ArrayList<AssocDef> assocCombinations = new ArrayList<>(assocDefs);
            // the list can get larger as I iterate through it, which is useful

            for(int i = 0; i < assocCombinations.size(); i++) {
                AssocDef a = assocCombinations.get(i);

                if(a == null) {
                    // skip it
                }
                else if(!a.getChildrenRO().isEmpty()) {
                    // its got children, so we're going to recurse in and have a look there
                    assocCombinations.ensureCapacity(assocCombinations.size() + a.getChildrenRO().size());
                    for (AssocDef choiceOption : a.getChildrenRO()) {
                        if (!assocCombinations.contains(choiceOption)) {
                            assocCombinations.add(choiceOption);
                        }
                    }
                }
                else if(a.getID() == null) {
                    // no id, it's useless information for us and will be of no use in looking up the type
                }
                else {
                    // ok it's a single assoc def. now we can search it
                    boolean nameMatch = X_isMatchingName(a, schema, node);
                    boolean typeMatch = X_isMatchingType(a, schema, node);
                    boolean metaInfoMatch = X_isMatchingMetaInfo(a, node);

                    boolean isNameFixed = a.isNameFixed();

                    if(nameMatch) {
                        if(typeMatch) {
                            if(metaInfoMatch) {
                                // A match on name, type and meta info ends the search at once;
                                // every other kind of match keeps only the first candidate found.
                                return a; // we've found the best match, return immediately
                            }
                            else if(nameTypeBestMatch == null) {
                                nameTypeBestMatch = a;
                            }
                            // don't stop yet looking for a name, type and meta match
                        }
                        else if(metaInfoMatch) {
                            if(nameMetaBestMatch == null) {
                                nameMetaBestMatch = a;
                            }
                        }
                        else {
                            // only the name matches
                            if(nameBestMatchRoulette == null) {
                                nameBestMatchRoulette = new ArrayList<>();
                            }
                            nameBestMatchRoulette.add(a);
                        }
                    }
                    else {
                        // don't match on names

                        // it's a free-for-all, let's use all info apart from the name
                        if(isNameFixed) {
                            // don't match on name, not if it's fixed
                            boolean isValueMatch = X_isMatchingValue(a, nodeContents);
                            if(isValueMatch && typeMatch && metaInfoMatch) {
                                // Unlike the other candidates the last qualifying def wins here,
                                // not the first.
                                valueTypeMetaBestMatch = a;
                            }
                            // else doesn't match anything it needs to. no chance to use this one
                        }
                        else {
                            // ok, name isn't fixed. We can permute!
                            if(typeMatch) {
                                if(metaInfoMatch) {
                                    // ok, don't match on name, but match on type AND meta info

                                    if(typeMetaBestMatch == null) {
                                        typeMetaBestMatch = a;
                                    }
                                } // if(metaInfoMatch)
                                else {
                                    // didn't match type and meta, only type
                                    if(typeBestMatch == null) {
                                        typeBestMatch = a;
                                    }
                                }
                            }
                            else {
                                // no type match
                                if(metaInfoMatch) {
                                    if(metaBestMatch == null) {
                                        metaBestMatch = a;
                                    }
                                }
                                // else we don't match on anything. this is useless
                            }
                        } // else is not fixed
                    } // else no name match
                } // if(a is a valid def for assoc)
            }

            // if we're here then we've not found an exact match

            AssocDef nameBestMatch = null;

            if(nameBestMatchRoulette != null) {
                // Among several name-only matches the first is the default, unless a later one's
                // definition has fixed-value children all present in the node and allows the
                // node's number of children; the first such one wins.
                if(nameBestMatchRoulette.size() == 1) {
                    // easy answer, just one name match
                    nameBestMatch = nameBestMatchRoulette.get(0);
                }
                else {
                    // oooh, lots of options here
                    int numOfChildren = node.getChildCount();
                    Definition bestDef = null;
                    for(AssocDef name : nameBestMatchRoulette) {
                        if(nameBestMatch == null) {
                            nameBestMatch = name; // the default...
                        }
                        // may as well just fill one out immediately for cases where there are no definitions to match a child on
                        if(bestDef == null) {
                            // we haven't found the one yet
                            Definition nameDef = name.getReferencedDefinition();
                            if(nameDef != null) {

                                if(X_hasNodeFixedValueChildren(node, X_getFixedValues(nameDef))) {
                                    // hang on though! fixed values cancel all other criteria
                                    if(X_hasDefinitionAnAcceptableNumOfChildren(nameDef, numOfChildren)) {
                                        bestDef = nameDef;
                                        nameBestMatch = name;
                                    }
                                    // couldn't choose it because it doesn't even latch onto the number
                                    // of children and if a definition didn't match the number
                                    // of children then the schema is obviously broken!
                                    // it's no good to us
                                }
                            }
                        }
                    }
                }
            }

            // This fallback order puts name and meta before name and type, unlike the numbered
            // rules listed above.
            for (AssocDef result : Arrays.asList(
                    // start with the best match
                    nameMetaBestMatch,
                    nameTypeBestMatch,
                    typeMetaBestMatch,
                    nameBestMatch,
                    // the rest are a little under par
                    metaBestMatch,
                    typeBestMatch,
                    // this value match is pretty weak
                    valueTypeMetaBestMatch
                    )) {
                if(result != null) {
                    return result; // happy days
                }
            }

            return null;
        }

        // Each fixed name must be matched by some child whose expression passes its predicate; an
        // empty map matches any node.
        private boolean X_hasNodeFixedValueChildren(MessageFieldNode node, Map<String, Predicate<String>> fixedValues) {
            if(fixedValues.isEmpty()) {
                // it's automatically a match
                return true;
            }

            Map<String, Predicate<String>> aux = new HashMap<>(fixedValues);
            for(MessageFieldNode child : node.getChildren()) {
                String name = child.getName();
                Predicate<String> fixedBit = aux.get(name);
                if(fixedBit != null && fixedBit.apply(child.getExpression())) {
                    aux.remove(name);
                    if(aux.isEmpty()) {
                        // we matched them all
                        return true;
                    }
                }
            }

            // we must exhaust all fixed values. if we leave some un-matched then something's gone wrong
            return aux.isEmpty();
        }

        private Map<String, Predicate<String>> X_getFixedValues(Definition def) {
            Map<String, Predicate<String>> map = null;
            for(AssocDef a : def.getChildrenRO()) {
                if(a.isNameFixed() && a.isValueFixed()) {
                    // we've potentially found something common
                    String name = a.getName();
                    String value = a.getValue();

                    // Names starting with xmlns are ignored as fixed values.
                    if(StringUtils.startsWith(name, "xmlns")) {
                        // it's not something we'll be interested in
                    }
                    else {
                        // it's something important
                        if(map == null) {
                            map = new HashMap<>();
                        }

                        int typeIndex;
                        // For names ending in "type" whose value holds a colon, only the part
                        // after the first colon must end the child's text; "ns1:Foo" accepts
                        // "ns2:Foo".
                        if(StringUtils.endsWith(name, "type") && (typeIndex = value.indexOf(':')) != -1) {
                            // it's a type, so we don't actually expect parts to match as the namespace will be wrong
                            // we're going to assume that it's the namespaces that should be different
                            final String type = value.substring(typeIndex + 1);

                            map.put(a.getName(), new Predicate<String>() {
                                @Override
                                public boolean apply(String t) {
                                    return StringUtils.endsWith(t, type);
                                }
                            });
                        }
                        else {
                            // not a type, match on the whole thing
                            map.put(a.getName(), Predicates.equalTo(value));
                        }
                    }
                }
            }

            return map == null ? Collections.<String, Predicate<String>> emptyMap() : Collections.unmodifiableMap(map);
        }
    }, MESSAGE {
        @Override
        public AssocDef doFindMatch(MatchContext data) {
            return LEAF.doFindMatch(data);
        }
    };

    private static boolean X_isMatchingValue(AssocDef assocDef, String value) {
        return ObjectUtils.equals(value, assocDef.getValue());
    }

    private static boolean X_isMatchingType(AssocDef assocDef, Schema schema, MessageFieldNode node) {
        Type primitive = SchemaNodeUtils.convertSchemaTypeToPrimitiveHacked(schema, assocDef.getID());

        // A node with no assoc def matches any anySimpleType def whose id converts to a primitive.
        if(node.getAssocDef() == null && assocDef.isAnySimpleType() && primitive != null) {
            // it's ok, non primitive types don't have an assoc def
            return true;
        }

        String primativeName = primitive == null ? null : primitive.getName();

        Type type = MessageSchemaMapper.getType(node);
        String typeName = type == null ? null : type.getName();
        return ObjectUtils.equals(primativeName, typeName);
    }

    private static boolean X_isMatchingMetaInfo(AssocDef assocDef, MessageFieldNode node) {
        String metaInfo = node.getMetaType();
        // A node with no meta type never matches, even a def whose meta type is also null.
        if(metaInfo != null && ObjectUtils.equals(metaInfo, assocDef.getMetaType())) {
            return true;
        }
        return false;
    }

    private static boolean X_isMatchingName(AssocDef assocDef, Schema schema, MessageFieldNode node) {
        return MessageSchemaMapper.isMatchingName(node, assocDef, schema);
    }

    private static boolean X_hasDefinitionAnAcceptableNumOfChildren(Definition definition, int numOfChildren) {
        // A limit of -1 means that bound is unlimited; with min 1 and max -1, zero children fails
        // and any positive count passes.
        if( numOfChildren < definition.getMinChild() && definition.getMinChild() != -1
                || numOfChildren > definition.getMaxChild() && definition.getMaxChild() != -1) {
            return false;
        }
        else {
            return true;
        }
    }
}
