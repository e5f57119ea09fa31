/*
 * Checks the tag data stores: a user tag's lifecycle and the events its listeners get, list values
 * that add up, an aggregated store over user, environment and system stores with their precedence
 * and read-only system tags, dynamic tags supplied by a plugin registered with DynamicTagManager,
 * and shared stores handed out per key across the sessions of a named shard. The extension
 * registry is loaded from plugin.xml once before all tests.
 */
package com.talnoro.tags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.tags.context.DynamicTagManager;
import com.talnoro.tags.context.DynamicTagTypePlugin;
import com.talnoro.tags.context.ITagEditingContext;
import com.talnoro.tags.context.TagEditingContextTagDataStore;
import com.talnoro.tags.context.WrapperTagEditingContext;
import com.talnoro.tags.system.HostNameVariable;
import com.talnoro.tags.system.SystemTag;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tag data store: user, system and environment tags, dynamic tags and shared stores.
 */
class TagDataStoreTest {

    @BeforeAll
    static void registry() throws Exception {
        // Installs a default extension registry built from plugin.xml unless one is already set.
        PluginXmlRegistry.load();
    }

    @Test
    void userTagsAreSetReadListedAndReportedToListeners() {
        DefaultTagDataStore store = new DefaultTagDataStore();
        List<String> events = new ArrayList<>();
        // Each event is recorded as its type followed by the tag name.
        TagDataStoreListener listener = e -> events.add(e.getType() + " " + e.getName());
        store.addTagDataStoreListener(listener);

        store.newValue("host", "the host", "localhost");
        assertEquals("localhost", store.getValue("host"));
        store.setValue("host", "example.org");
        assertEquals("example.org", store.getValue("host"));
        assertEquals(TagType.USER, store.getType("host"));
        assertEquals(Set.of("host"), store.getNames());

        // Resetting brings back the value given when the tag was created.
        store.resetValue("host");
        assertEquals("localhost", store.getValue("host"));
        store.remove("host");
        assertFalse(store.contains("host"));
        // Exactly three events arrive, so resetting the value fires none of its own.
        assertEquals(Arrays.asList("VALUE_ADDED host", "VALUE_UPDATED host", "VALUE_REMOVED host"), events);

        // Once removed, reading the tag throws, and the exception names it in its missing list and
        // message.
        TagNotFoundException e = assertThrows(TagNotFoundException.class, () -> store.getValue("host"));
        assertEquals(Collections.singletonList("host"), e.getMissingTags());
        assertTrue(e.getMessage().contains("host"));
        store.removeTagDataStoreListener(listener);
    }

    @Test
    void listValuesAddUpUntilTheTagIsReset() {
        DefaultTagDataStore store = new DefaultTagDataStore();
        store.newValue("ids", null, null);
        store.setValue("ids", Arrays.asList("a"));
        // Setting a list value on this tag appends to what it already holds instead of replacing
        // it.
        store.setValue("ids", Arrays.asList("b", "c"));
        assertEquals(Arrays.asList("a", "b", "c"), store.getValue("ids"));
        // Resetting clears the collected list, so the next set starts over.
        store.resetValue("ids");
        store.setValue("ids", Arrays.asList("d"));
        assertEquals(Arrays.asList("d"), store.getValue("ids"));
    }

    @Test
    void systemTagsAreReadOnlyAndEnvironmentTagsShadowedByUserTags() {
        DefaultTagDataStore system = new DefaultTagDataStore();
        system.add(new SystemTag(new HostNameVariable()));
        DefaultTagDataStore environment = new DefaultTagDataStore();
        environment.add(TagConstants.ENVIRONMENT_TAG_FACTORY.createTag("host"));
        environment.setValue("host", "env-host");
        environment.add(TagConstants.ENVIRONMENT_TAG_FACTORY.createTag("port"));
        environment.setValue("port", "8080");
        DefaultTagDataStore user = new DefaultTagDataStore();
        user.newValue("host", null, "user-host");

        // Stores are passed user first, then environment, then system; the user value of host wins
        // over the environment one.
        AggregatedTagDataStore store = new AggregatedTagDataStore(user, environment, system);
        // Names from all three stores are merged, with host counted once.
        assertEquals(Set.of("host", "port", HostNameVariable.ID), store.getNames());
        assertEquals("user-host", store.getValue("host"));
        assertEquals("8080", store.getValue("port"));
        assertEquals(TagType.ENVIRONMENT, store.getType("port"));
        assertEquals(TagType.SYSTEM, store.getType(HostNameVariable.ID));

        // a system tag can be neither set nor removed
        assertFalse(store.isMutable(HostNameVariable.ID));
        // The system store refuses a new value outright, while a remove through the aggregate
        // leaves the tag in place without throwing.
        assertThrows(UnsupportedOperationException.class, () -> system.setValue(HostNameVariable.ID, "x"));
        store.remove(HostNameVariable.ID);
        assertTrue(system.contains(HostNameVariable.ID));

        // new tags go to the primary (user) store
        store.newValue("path", null, "/");
        // A tag created through the aggregate lands in the user store.
        assertTrue(user.contains("path"));

        // a copy takes the user and system tags, not the environment ones
        TagDataStore copy = TagDataStores.addUserAndSystemTags(store, new DefaultTagDataStore());
        // port, an environment tag, is not copied.
        assertEquals(Set.of("host", "path", HostNameVariable.ID), copy.getNames());
        copy.setValue("host", "changed");
        // Changing the copy leaves the user store's value unchanged.
        assertEquals("user-host", user.getValue("host"));
    }

    @Test
    void dynamicTagsComeFromTheRegisteredPluginsForTheEditingContext() {
        ITagEditingContext context = new WrapperTagEditingContext(null);
        List<ITagEditingContext> asked = new ArrayList<>();
        TagDescriptor descriptor = new DefaultTagDescriptor("Parts", "com/talnoro/tags/gui/images/earth.png", 0, false);
        // The plugin is registered on the shared INSTANCE, so it stays registered for the rest of
        // the run.
        DynamicTagManager.INSTANCE.registerPlugin(new DynamicTagTypePlugin() {
            @Override
            public String getPluginID() {
                return "test.parts";
            }

            @Override
            public TagDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public TagType getType() {
                return TagType.DYNAMIC_MIME_MULTIPART;
            }

            @Override
            public List<Tag> getTags(ITagEditingContext c) {
                // Each context the plugin is asked about is recorded, so the test can check which
                // one the store passed.
                asked.add(c);
                TagFactory factory = new DefaultTagFactory(TagType.DYNAMIC_MIME_MULTIPART, descriptor);
                return Arrays.asList(factory.createTag("part/1"), factory.createTag("part/2"));
            }
        });

        DefaultTagDataStore delegate = new DefaultTagDataStore();
        delegate.newValue("host", null, "h");
        TagEditingContextTagDataStore store = new TagEditingContextTagDataStore(delegate, context);

        assertTrue(store.getDynamicTagTypes().contains(TagType.DYNAMIC_MIME_MULTIPART));
        // The dynamic names come back in the order the plugin created them.
        assertEquals(Arrays.asList("part/1", "part/2"), store.getDynamicTagNamesOfType(TagType.DYNAMIC_MIME_MULTIPART));
        // The store passes the exact context it was built with.
        assertSame(context, asked.get(0));
        assertSame(descriptor, store.getDynamicTagDescriptor(TagType.DYNAMIC_MIME_MULTIPART));
        // ordinary tags still come from the wrapped store
        assertEquals("h", store.getValue("host"));
    }

    @Test
    void sharedStoresLiveUntilTheLastSessionOfTheShardCloses() throws Exception {
        SharedTagDataStoreResolverFactory factory = SharedTagDataStoreResolverFactory.DEFAULT;
        Map<String, Object> key = Map.of("test", "A");
        SharedTagDataStoreResolver first = factory.newInstance("shard-test");
        SharedTagDataStoreResolver second = factory.newInstance("shard-test");

        // The first store with a network identifier offered for this key becomes the shared one;
        // later sessions of the shard get it back instead of their own candidate.
        TagDataStore shared = first.getSharedStore(key, storeWithId("net"));
        assertSame(shared, second.getSharedStore(key, storeWithId("net")));
        // without a network identifier each session keeps its own store
        TagDataStore local = storeWithId(null);
        // A store without an identifier is returned as given, and the same session gets that same
        // store back on its next call for the key.
        assertSame(local, second.getSharedStore(key, local));
        assertSame(local, second.getSharedStore(key, storeWithId(null)));
        SharedTagDataStoreResolver third = factory.newInstance("shard-test");
        TagDataStore otherLocal = storeWithId(null);
        // Another session still gets its own store without an identifier.
        assertSame(otherLocal, third.getSharedStore(key, otherLocal));

        ((Closeable) first).close();
        // Closing the first session does not drop the shared store while other sessions of the
        // shard are open.
        assertSame(shared, third.getSharedStore(key, storeWithId("net")));
        ((Closeable) second).close();
        ((Closeable) third).close();

        TagDataStore fresh = storeWithId("net");
        // After every session of the shard has closed, the shared store is gone and a new
        // session's candidate takes its place.
        assertSame(fresh, factory.newInstance("shard-test").getSharedStore(key, fresh));
        // another shard never sees this one's stores
        TagDataStore elsewhere = storeWithId("net");
        // A shard with another name does not share with this one, so its candidate is returned.
        assertSame(elsewhere, factory.newInstance("other-shard").getSharedStore(key, elsewhere));
    }

    /**
     * Builds an empty store with the given identifier; null leaves it without one, which the
     * sharing test relies on.
     */
    private static TagDataStore storeWithId(String id) {
        DefaultTagDataStore store = new DefaultTagDataStore();
        store.setIdentifier(id);
        return store;
    }
}
