/*
 * Tests that a factory contributed to the pass-through extension point is found for each template
 * type it lists, that it hands out behaviour settings for each behaviour, and that it supplies the
 * starting properties of its template types. The once-only contribution registers TestFactory in
 * the extension registry before any test runs, so both tests depend on it. The second test saves
 * properties to a SimpleXMLConfig, rebuilds them from the saved text and checks that the behaviour
 * and delay survive.
 */
package com.talnoro.passthrough;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.password.provider.RegistryContributions;
import com.talnoro.tags.TagDataStore;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Pass-through factories come from com.talnoro.ghTester.passThroughFactory, one per template type
 * they support, and give the properties of each template type.
 */
class PassThroughFactoryTest {

    /** Supports discarding and delaying for two template types; defaults to a delay. */
    public static class TestFactory extends PassThroughFactory {
        /**
         * Both types listed here resolve to this same factory through
         * PassThroughFactory.getFactory.
         */
        @Override
        public String[] getSupportedTemplateTypes() {
            return new String[] {"p18.transport.a", "p18.transport.b"};
        }

        /**
         * The order of this list is the order that properties of these template types report, and
         * the second test compares the lists in order.
         */
        @Override
        public List<PassThroughBehaviour> getSupportedBehaviours() {
            return Arrays.asList(PassThroughBehaviour.DISCARD, PassThroughBehaviour.DELAY);
        }

        @Override
        protected JComponent getSimulateErrorEditComponent(SimulateErrorProperties properties, TagDataStore tagDataStore) {
            return null;
        }

        /**
         * Left null; the first test expects no settings for SIMULATE_ERROR.
         */
        @Override
        protected SimulateErrorProperties getSimulateErrorProperties() {
            return null;
        }

        /**
         * The DELAY set here is the behaviour that getPropertiesFor("p18.transport.a") is expected
         * to start with.
         */
        @Override
        protected PassThroughProperties createDefaultProperties() {
            PassThroughProperties properties = new PassThroughProperties("p18.transport.a");
            properties.setBehaviour(PassThroughBehaviour.DELAY);
            return properties;
        }
    }

    /**
     * Runs once before the tests. A nested class's getName gives its binary name, with a '$'
     * before TestFactory, which is the form a class loader takes.
     */
    @BeforeAll
    static void contribute() throws Exception {
        RegistryContributions.add("p18.passthrough", "<extension point=\"com.talnoro.ghTester.passThroughFactory\">"
                + "<factory className=\"" + TestFactory.class.getName() + "\"/></extension>");
    }

    @Test
    void factoryIsFoundForEachOfItsTemplateTypes() {
        PassThroughFactory factory = PassThroughFactory.getFactory("p18.transport.a");
        assertTrue(factory instanceof TestFactory);
        // One factory object serves both of its types; there is not one object per type.
        assertSame(factory, PassThroughFactory.getFactory("p18.transport.b"));
        assertFalse(PassThroughFactory.supportsPassThrough("p18.no.such.transport"));

        // discarding shares one settings object, each delay gets its own
        assertSame(DiscardProperties.INSTANCE, factory.getBehaviourProperties(PassThroughBehaviour.DISCARD));
        assertNotSame(factory.getBehaviourProperties(PassThroughBehaviour.DELAY), factory.getBehaviourProperties(PassThroughBehaviour.DELAY));
        assertNull(factory.getBehaviourProperties(PassThroughBehaviour.SIMULATE_ERROR));
    }

    @Test
    void propertiesOfATemplateTypeStartFromItsFactoryAndSurviveSaving() throws Exception {
        PassThroughProperties properties = PassThroughProperties.getPropertiesFor("p18.transport.a");
        assertEquals(PassThroughBehaviour.DELAY, properties.getBehaviour());
        assertEquals(Arrays.asList(PassThroughBehaviour.DISCARD, PassThroughBehaviour.DELAY), properties.getSupportedBehaviours());

        // The delay is kept as text, and the same text "250" must come back after the round trip.
        properties.getBehaviourProperties().setDelay("250");
        // The first declared component type is used, so the test does not depend on any particular
        // constant.
        properties.setComponentType(PassThroughProperties.ComponentType.values()[0]);
        SimpleXMLConfig config = new SimpleXMLConfig();
        properties.save(config);

        // The config is turned into a string and parsed again, so the check covers the saved text
        // and not only the config held in memory.
        PassThroughProperties restored = new PassThroughProperties(SimpleXMLConfig.createFromString(config.saveToString()));
        assertEquals(PassThroughBehaviour.DELAY, restored.getBehaviour());
        assertEquals("250", restored.getBehaviourProperties().getDelay());
        // A properties object set to DELAY does not count as a no-op.
        assertFalse(restored.isNoop());
        // a template type with no factory falls back to the shared default
        assertTrue(PassThroughProperties.getPropertiesFor("p18.no.such.transport").getSupportedBehaviours().isEmpty());
    }
}
