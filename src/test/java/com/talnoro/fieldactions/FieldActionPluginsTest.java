/*
 * Loads the plugin registry from the shipped plugin.xml, then checks two lookups against it. The
 * A3Core extension point for field actions must list the validate, modify and store identifiers
 * and create their default classes. FieldActionRegistry must build actions from an outer type
 * number and an inner type string.
 */
package com.talnoro.fieldactions;

import com.talnoro.tags.PluginXmlRegistry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3Core;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.fieldactions.value.value.ValueAction;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The validate, modify and store plug-ins registered in the real plugin.xml, and the field action
 * registry that maps outer and inner types to actions.
 */
class FieldActionPluginsTest {

    /**
     * Runs once before all tests, because both tests read the same static registry that load
     * fills.
     */
    @BeforeAll
    static void createRegistryFromPluginXml() throws Exception {
        PluginXmlRegistry.load();
    }

    @Test
    void pluginsListTheFieldActionsAndCreateTheDefaultOnes() {
        Set<String> ids = new HashSet<>();
        for (A3Extension e : A3Core.getExtensions("com.talnoro.ghTester.FieldActions.FieldAction")) {
            ids.add(e.getUniqueIdentifier());
        }
        assertTrue(ids.contains("com.talnoro.ghTester.FieldActions.validate.ValidateAction"), ids.toString());
        assertTrue(ids.contains("com.talnoro.ghTester.FieldActions.modifyAction.ModifyAction"), ids.toString());
        assertTrue(ids.contains("com.talnoro.ghTester.FieldActions.storeAction.StoreAction"), ids.toString());

        // Asking A3Core for a group identifier itself yields that group's default action: equality
        // for validate, value for modify, copy for store.
        assertTrue(A3Core.getInstance("com.talnoro.ghTester.FieldActions.validate.ValidateAction") instanceof EqualityAction);
        assertTrue(A3Core.getInstance("com.talnoro.ghTester.FieldActions.modifyAction.ModifyAction") instanceof ValueAction);
        assertTrue(A3Core.getInstance("com.talnoro.ghTester.FieldActions.storeAction.StoreAction") instanceof CopyStoreAction);
    }

    @Test
    void registryCreatesActionsByOuterAndInnerType() {
        assertTrue(FieldActionRegistry.newInstance(2, "Copy") instanceof CopyStoreAction);
        // The inner type is passed as text, so concatenating with an empty string turns the regex
        // action's type into a string.
        FieldAction regex = FieldActionRegistry.newInstance(1, new RegexAction().getActionType() + "");
        assertEquals(RegexAction.class, regex.getClass());
        // outer type 0 falls back to the value action for inner types 1 and 2
        assertTrue(FieldActionRegistry.newInstance(0, "2") instanceof ValueAction);
        // An inner type that no registered action claims yields null rather than an exception.
        assertEquals(null, FieldActionRegistry.newInstance(2, "no such type"));
        assertEquals(RegexAction.NAME, FieldActionRegistry.getNameStringForClass(RegexAction.class));
    }
}
