/*
 * Chooses one AssocDef for the data held in a MatchContext.
 */
package com.talnoro.schema.mapping;

import com.talnoro.schema.AssocDef;

interface AssocDefMatchingStrategy {

    AssocDef doFindMatch(MatchContext data);
}
