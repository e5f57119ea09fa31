/*
 * Builds a MessageActionProcessorPhaser from three FieldActionGroupProvider functions and scans a
 * message field tree for enabled actions. compose stores the providers in a private Compose
 * object, whose pre, post and all methods each call from on the matching provider for the field.
 * containsEnabledAction checks the phaser's all group field by field to see whether any action is
 * enabled.
 */
package com.talnoro.a3.a3utils.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionGroupProvider;

import java.text.MessageFormat;

/**
 * This contains bits and pieces that relate to {@link MessageActionProcessorPhaser}.
 *
 * We can put any bits and pieces here that do not naturally flow into any of
 * the places elsewhere, and especially put it here if doing so means that we can put
 * into the {@link MessageActionProcessorPhaser} interface an extra layer of abstraction.
 */
public class MessageActionProcessorPhasers {

    /**
     * A utility method to create a new composite {@link MessageActionProcessorPhaser}
     * given the supplied parameters.
     *
     * Each parameter of this method is such that it is a function from a field, to
     * a FieldActionGroup, that group containing actions with some particular phase.
     * So, one parameter represents the phase 'pre', the others 'all' or 'post'.
     *
     * @param pre the function, or function source containing it, which gives the action group
     * of actions corresponding to the message processor's 'pre' phase, subset of members of 'all'
     * @param post the function, or function source containing it, which gives the action group
     *  of actions corresponding to the message processor's 'post' phase, subset of members of 'all'
     * @param all the function, or function source containing it, which gives the action group
     *  of all actions, the possible members of which could also be members of the actions from
     *  either 'pre' or 'post'.
     * @return a composite phaser object which composes these objects together
     */
    public static MessageActionProcessorPhaser compose(FieldActionGroupProvider pre, FieldActionGroupProvider post, FieldActionGroupProvider all) {
        // The constructor takes its arguments in the order all, post, pre, the reverse of
        // compose's, so each provider still lands in the field named for it.
        return new Compose(all, post, pre);
    }

    /**
     * Recurses over the message node and it's descendants to ascertain whether
     * any of these have an enabled FieldAction given the specified message phaser.
     *
     * @param phaser the phaser used to get the field actions
     * @param node the message field node which should be scanned
     * @return whether any of these have an enabled FieldAction given the specified message phaser
     */
    public static boolean containsEnabledAction(MessageActionProcessorPhaser phaser, MessageFieldNode node) {

        // Scans for enabled actions, if it finds one then it returns true
        // If it doesn't we continue to the code after
        for(FieldAction action : phaser.all(node)) {
            // Returns at the first enabled action, so neither the rest of this field's actions nor
            // any child is examined.
            if (action.isEnabled()) {
                return true;
            }
        }

        // If none of THIS fields FieldActions are enabled, recurse over children

        for(MessageFieldNode child : node.getChildrenRO()) {
            // Children are searched depth first in the order getChildrenRO gives, stopping as soon
            // as any subtree reports an enabled action. A leaf with no enabled action yields
            // false.
            if (containsEnabledAction(phaser, child)) {
                return true;
            }
        }
        // No children either, give up.
        return false;
    }

    /**
     * Implementation of the MessageActionProcessorPhaser from given functions,
     * which are in the form of FieldActionGroupProviders, which by some means
     * provide actions.
     *
     */
    private final static class Compose implements MessageActionProcessorPhaser {

        /**
         * The three providers are set once at construction. The phaser holds no other state and
         * caches nothing, so each call asks the provider again.
         */
        private final FieldActionGroupProvider all;
        private final FieldActionGroupProvider post;
        private final FieldActionGroupProvider pre;

        private Compose(FieldActionGroupProvider all, FieldActionGroupProvider post, FieldActionGroupProvider pre) {
            this.all = all;
            this.post = post;
            this.pre = pre;
        }

        @Override
        public FieldActionGroup pre(MessageFieldNode field) {
            // Nothing is combined or filtered here: each phase is exactly what its provider
            // returns for the field.
            return pre.from(field);
        }

        @Override
        public FieldActionGroup post(MessageFieldNode field) {
            return post.from(field);
        }

        @Override
        public FieldActionGroup all(MessageFieldNode field) {
            return all.from(field);
        }

        @Override
        public String toString() {
            // The arguments fill the message pattern's placeholders 0, 1 and 2 with all, pre and
            // post in that order, each rendered by its own toString.
            return MessageFormat.format(GHMessages.MessageActionProcessorPhasers_composeString, all, pre, post);
        }
    }
}
