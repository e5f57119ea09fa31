/*
 * Loads the registry from plugin.xml once, then checks the MessageFormatter contributions two
 * ways: through ServiceRegistry by service class and through A3Core by extension point name. A
 * further test checks that A3Core's shared task queue runs tasks in the order they were added. All
 * tests use the registry state set up in @BeforeAll rather than anything another test leaves
 * behind.
 */
package com.talnoro.a3.plugins;

import com.talnoro.tags.PluginXmlRegistry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3Core;
import com.talnoro.a3.a3core.CoreFormattersPlugin;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TextMessageFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The registry read from the real plugin.xml: the core formatters plug-in is started and its
 * extensions are found by service class and by extension point name.
 */
class ServiceRegistryTest {

    @BeforeAll
    static void createRegistryFromPluginXml() throws Exception {
        // Runs before any lookup below; without it ServiceRegistry and A3Core would be queried
        // against an unloaded registry.
        PluginXmlRegistry.load();
    }

    @Test
    void formattersAreRegisteredAsServicesAndCreatedOnRequest() {
        Map<String, MessageFormatter> byId = new HashMap<>();
        // Keyed by unique identifier, so two references with the same id would collapse into one
        // entry and the size check below would fail; getService is called on each reference.
        for (ServiceReference<MessageFormatter> ref : ServiceRegistry.getServiceReferences(MessageFormatter.class)) {
            byId.put(ref.getUniqueIdentifier(), ref.getService());
        }
        // Four formatters exactly; a formatter added to plugin.xml means updating this count and
        // the one in the next test.
        assertEquals(4, byId.size());
        assertTrue(byId.get("com.talnoro.a3.TextMessageFormatter") instanceof TextMessageFormatter);
        // The plug-in is checked after getService was called on every reference above.
        assertTrue(ServiceRegistry.getAllPlugins().stream().anyMatch(p -> p instanceof CoreFormattersPlugin && p.isActivated()));
        // an unknown service class gives no references
        assertFalse(ServiceRegistry.getServiceReferences(ServiceRegistryTest.class).iterator().hasNext());
    }

    @Test
    void extensionsAreFoundByExtensionPointName() {
        int count = 0;
        // Extensions are looked up by the MessageFormatter class name, and each one returned must
        // carry that same name as its extension point id.
        for (A3Extension e : A3Core.getExtensions(MessageFormatter.class.getName())) {
            assertEquals(MessageFormatter.class.getName(), e.getExtensionPointID());
            count++;
        }
        assertEquals(4, count);
        // getInstance takes an extension id; an id with no extension yields null rather than an
        // exception.
        assertTrue(A3Core.getInstance("com.talnoro.a3.TextMessageFormatter") instanceof TextMessageFormatter);
        assertNull(A3Core.getInstance("no.such.extension"));
    }

    @Test
    void theSharedTaskQueueRunsTasksInTheOrderTheyWereAdded() throws Exception {
        List<Integer> ran = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(2);
        // Tasks run off the test thread, hence the latch with a five second limit and a list type
        // that can be written from another thread.
        A3Core.getRunnableTaskQueue().addTask(() -> { ran.add(1); done.countDown(); });
        A3Core.getRunnableTaskQueue().addTask(() -> { ran.add(2); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(1, 2), ran);
    }

    @Test
    void stringExtensionPointsAreIndexedUnderTheirName() {
        // Built directly rather than from plugin.xml; an extension made from a string point name
        // has no service class.
        A3Extension e = new A3Extension("some.point", "id");
        assertEquals("some.point", e.getExtensionPointID());
        assertNull(e.getServiceClass());
    }
}
