package com.talnoro.rule;

import java.util.Set;

/**
 * A context a rule applies in, such as the default context or data masking. Implemented by enums,
 * whose constant names are how contexts are saved.
 */
public interface RuleMatchingContext {

    /**
     * @return the name the context is saved under.
     */
    String name();

    /**
     * @return true if the given context is this context or the wider context this one belongs to.
     * A rule stored under this context is then found, or removed, through the given one.
     */
    boolean isEqualOrSupertype(RuleMatchingContext context);

    /**
     * @return a set holding only this context.
     */
    Set<RuleMatchingContext> asSet();
}
