/*
 * Gathers shared functions and settings for rule caches: converters from message field nodes to
 * query nodes, accessors for a rule's two action collections, the naming of cache files from a
 * namespace, the storage folder, the refresh interval and the supplier of match strategies.
 */
package com.talnoro.rule;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.lang.Provider;
import com.talnoro.rule.strategy.QPathMatchingStrategy;
import com.google.common.base.Function;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.codec.binary.Hex;

/**
 * Constants used by the {@link RuleCache}.
 */
public interface RuleCacheConstants {
    /**
     * The payload and schema providers differ only in which QNodeFactory method builds the node.
     */
    Function<MessageFieldNode, QNode> PAYLOAD_QNODE_PROVIDER = new Function<MessageFieldNode, QNode>() {
        @Override
        public QNode apply(MessageFieldNode from) {
            return QNodeFactory.asNode(from);
        }
    };

    /**
     * Returns the rule's unmodifiable view, so callers of this function cannot change the rule's
     * actions.
     */
    Function<Rule, Collection<? extends FieldAction>> RULE_FIELD_ACTIONS_PROVIDER = new Function<Rule, Collection<? extends FieldAction>>() {
        @Override
        public Collection<? extends FieldAction> apply(Rule from) {
            return from.getFieldActionGroup();
        }
    };

    Function<Rule, Collection<? extends FieldAction>> RULE_FILTER_ACTIONS_PROVIDER = new Function<Rule, Collection<? extends FieldAction>>() {
        @Override
        public Collection<? extends FieldAction> apply(Rule from) {
            return from.getFilterActionGroup();
        }
    };

    Function<MessageFieldNode, QNode> SCHEMA_QNODE_PROVIDER = new Function<MessageFieldNode, QNode>() {
        @Override
        public QNode apply(MessageFieldNode from) {
            return QNodeFactory.asSchemaNode(from);
        }
    };

    /**
     * Return the file name for the given namespace of where a cache will be.
     */
    Function<String, String> DEFAULT_FILENAME_STRATEGY = new Function<String, String>() {
        @Override
        public String apply(String key) {
            try {
                // A null namespace maps to global.rule. Any other key is hashed with SHA-1 over
                // its UTF-8 bytes and hex-encoded, so every namespace gives 40 hex characters plus
                // .rule, 45 characters in all, whatever its length. Both checked exceptions are
                // wrapped as unchecked, and SHA-1 and UTF-8 are required on every Java platform.
                return (key == null ? GLOBAL_CACHE_FILENAME
                        : new String(Hex.encodeHex(MessageDigest.getInstance("SHA1").digest(key.getBytes("utf-8")))))
                        + FILENAME_SUFFIX;
            } catch (NoSuchAlgorithmException exception) {
                throw new RuntimeException(exception);
            } catch (UnsupportedEncodingException exception) {
                throw new RuntimeException(exception);
            }
        }
    };

    /**
     * The project directory under which rule caches will be stored.
     */
    String DEFAULT_PROJECT_FOLDER = "Rules";

    /**
     * Suffix used on filenames containing serialised caches.
     */
    String FILENAME_SUFFIX = ".rule";

    /**
     * File name to use for the global cache. This is when a schema
     * does not have a target namespace.
     */
    String GLOBAL_CACHE_FILENAME = "global";

    /**
     * Ten seconds. The int product 10*1000*1000 equals 10,000,000, which fits in an int, and it is
     * widened only at the final long factor, giving 10,000,000,000.
     */
    long REFRESH_EVERY_N_NANO_SECONDS = 10 * 1000 * 1000 * 1000L;

    /**
     * Providing the different types of strategies to be used when
     * matching and running Rules against a message payload.
     */
    com.talnoro.lang.Provider<Collection<? extends MatchStrategy>> STRATEGY_PROVIDER = new Provider<Collection<? extends MatchStrategy>>() {
        @Override
        public Collection<? extends MatchStrategy> get() {
            // A new strategy instance is created on every call, so each cache built from it has
            // its own.
            return Collections.singleton(new QPathMatchingStrategy());
        }
    };
}
