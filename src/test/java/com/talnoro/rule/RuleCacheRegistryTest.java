/*
 * Tests the rule cache registry. A rule set on a message field node is stored against the node's
 * path and a set of matching contexts, and it is found again for any other node with the same path
 * in a matching context. The rules are written to the folder's cache file and read back when the
 * base directory is set again. The second test saves a RuleCache to a config, restores it into a
 * new cache and watches the restored path through the strategy's observers. It then checks that an
 * unsupported version and a missing folder are rejected. Both tests use the instance from
 * getInstance, with its base directory set once before they run.
 */
package com.talnoro.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.rule.strategy.QPathMatchingStrategy;
import com.talnoro.rule.throwable.UnsupportedVersionException;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.type.NativeTypes;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules are kept per message path and matching context in the rule cache files of a folder.
 */
class RuleCacheRegistryTest {

    @TempDir
    static Path folder;

    @BeforeAll
    static void cacheFolder() throws Exception {
        // The plug-in XML registry is loaded before the rule cache is first used.
        PluginXmlRegistry.load();
        RuleCacheRegistry.getInstance().setBaseDirectory(folder.toFile());
    }

    /** The leaf of a message root / parent / leaf. */
    static MessageFieldNode leaf(String parent, String leaf) {
        // Each call builds a new tree, so two calls with the same names give different nodes that
        // share one path.
        MessageFieldNode root = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
        MessageFieldNode p = MessageFieldNodes.create(parent, NativeTypes.MESSAGE.getInstance());
        MessageFieldNode l = MessageFieldNodes.create(leaf, NativeTypes.STRING.getInstance());
        p.addChild(l);
        root.addChild(p);
        return l;
    }

    @Test
    void rulesAreMatchedByPathAndContextAndKeptInTheCacheFile() throws Exception {
        RuleCacheRegistry registry = RuleCacheRegistry.getInstance();
        MessageFieldNode id = leaf("order", "id");
        Rule rule = new Rule();
        rule.setComment("order ids");
        registry.setRuleOnPayload(id, rule, false, RuleMatchingContexts.DEFAULT.asSet());
        // The mask carries the same contexts that it is stored under just below.
        Rule mask = new Rule(DataMaskRuleMatchingContexts.GLOBAL_DATA_MASK.asSet());
        mask.setComment("masked");
        // Disabled, so the enabled-rule lookup for this path returns the DEFAULT rule and not the
        // mask.
        mask.setEnabled(false);
        registry.setRuleOnPayload(id, mask, false, DataMaskRuleMatchingContexts.GLOBAL_DATA_MASK.asSet());

        // any message with the same path finds the rule of its context
        MessageFieldNode other = leaf("order", "id");
        assertEquals("order ids", registry.getEnabledRuleOnPayload(other).getComment());
        // A different parent gives a different path, so no rule is found.
        assertNull(registry.getRuleOnPayload(leaf("customer", "id"), RuleMatchingContexts.DEFAULT));
        // The same path in another context finds nothing either.
        assertNull(registry.getRuleOnPayload(other, RuleMatchingContexts.STATIC_VAPP_IN));
        // a global mask is found through the data masking context, not as a schema mask
        assertEquals("masked", registry.getRuleOnPayload(other, DataMaskRuleMatchingContexts.DATA_MASKING).getComment());
        assertNull(registry.getRuleOnPayload(other, DataMaskRuleMatchingContexts.SCHEMA_DATA_MASK));
        assertFalse(registry.isEnabledOnPayload(other, DataMaskRuleMatchingContexts.GLOBAL_DATA_MASK));
        assertTrue(registry.hasDataMasks());

        // the cache file holds both: read again from the folder they come back as they were
        assertTrue(Files.readString(folder.resolve("global.rule")).contains("order ids"));
        // Setting the folder again re-reads the cache files, so the rules come back as new
        // objects.
        registry.setBaseDirectory(folder.toFile());
        Rule reloaded = registry.getRuleOnPayload(other, RuleMatchingContexts.DEFAULT);
        assertNotSame(rule, reloaded);
        assertEquals("order ids", reloaded.getComment());
        assertTrue(reloaded.isEnabled());
        Rule reloadedMask = registry.getRuleOnPayload(other, DataMaskRuleMatchingContexts.GLOBAL_DATA_MASK);
        assertFalse(reloadedMask.isEnabled());
        assertEquals(DataMaskRuleMatchingContexts.GLOBAL_DATA_MASK.asSet(), reloadedMask.getContexts());
        assertEquals(2, registry.getRules().size());
        // Of the two stored rules, one is in the DEFAULT context and the other is the mask.
        assertEquals(1, registry.getRules(RuleMatchingContexts.DEFAULT).size());

        // a new rule for the same path and context replaces the old one in the listed rules too
        Rule replacement = new Rule();
        replacement.setComment("order ids 2");
        // Set through another node with the same path, the replacement is found through the
        // original node and the count stays at two.
        registry.setRuleOnPayload(other, replacement, false, RuleMatchingContexts.DEFAULT.asSet());
        assertEquals(2, registry.getRules().size());
        assertEquals("order ids 2", registry.getEnabledRuleOnPayload(id).getComment());

        // deleting the data masks leaves the other rule; a null rule removes it
        registry.deleteWhere(null, ctx -> ctx.isEqualOrSupertype(DataMaskRuleMatchingContexts.DATA_MASKING));
        // GLOBAL_DATA_MASK falls under the predicate, so no data masks are left.
        assertFalse(registry.hasDataMasks());
        assertEquals(1, registry.getRules().size());
        assertTrue(registry.hasRules(null));
        // Passing a null rule removes the rule for this path and context.
        registry.setRuleOnPayload(other, null, false, RuleMatchingContexts.DEFAULT.asSet());
        assertNull(registry.getRuleOnPayload(id, RuleMatchingContexts.DEFAULT));
        assertFalse(registry.hasRules(null));
        assertTrue(registry.getRules().isEmpty());
    }

    @Test
    void pathsAreSavedAndRestoredWithTheirOddNamesAndVersion() throws Exception {
        RuleCache cache = new RuleCache(List.of(new QPathMatchingStrategy()));
        // The segments include a namespaced name, a name containing a slash and an empty name.
        com.talnoro.rule.Path path = Paths.createPath(new String[] {"{urn:a}order", "a/b", "", "{urn:b}id"});
        Rule rule = new Rule();
        rule.setEnabled(false);
        cache.setRule(path, List.of(rule));
        Config saved = cache.saveState(new SimpleXMLConfig());

        QPathMatchingStrategy strategy = new QPathMatchingStrategy();
        List<Object> restored = new ArrayList<>();
        // Each restored rule is passed to observers as a Map.Entry whose key is a RuleIdentity;
        // only the keys are collected.
        strategy.addObserver((o, change) -> restored.add(((Map.Entry<?, ?>) change).getKey()));
        new RuleCache(List.of(strategy)).restoreState(saved);
        QPathMatchingStrategy.RuleIdentity identity = (QPathMatchingStrategy.RuleIdentity) restored.get(0);
        assertEquals(path, identity.getPath());
        // The rule was created without contexts, so it is restored under the DEFAULT set.
        assertEquals(RuleMatchingContexts.DEFAULT.asSet(), new HashSet<>(identity.getContext()));
        // The namespaces are given prefixes in order of appearance, so {urn:a} becomes ns0 and
        // {urn:b} becomes ns1. The segments are joined with "/", so the empty segment gives "//"
        // and the slash inside "a/b" is kept as it is.
        assertEquals("ns0:order/a/b//ns1:id", identity.getPath().getShortForm());

        // Changing the saved version to 2.0 makes the restore fail with
        // UnsupportedVersionException.
        saved.set("version", "2.0");
        assertThrows(UnsupportedVersionException.class, () -> new RuleCache(List.of(new QPathMatchingStrategy())).restoreState(saved));
        // This folder is never created, so setting it as the base directory is expected to throw.
        File none = folder.resolve("none").toFile();
        assertThrows(RuntimeException.class, () -> RuleCacheRegistry.getInstance().setBaseDirectory(none));
    }
}
