/*
 * Checks TagDataStoreTagReplacer replacing %%name%% references with values from a
 * DefaultTagDataStore. Values that contain references are expanded again, a text that is only one
 * reference returns the value itself, and an index inside the reference picks one element of a
 * list value, where the index can itself be a tag name. Unknown tags raise TagNotFoundException
 * listing their names, while the lenient TagDataStores form returns the text unchanged.
 * substituteTags can limit replacement to given tag types.
 */
package com.talnoro.tags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Replacing %%name%% references in a text with the values of a tag data store.
 */
class TagDataStoreTagReplacerTest {

    /**
     * JUnit makes a new test instance per test, so every test starts from a new store filled by
     * the setup below.
     */
    private final DefaultTagDataStore store = new DefaultTagDataStore();

    @BeforeEach
    void tags() {
        store.newValue("host", null, "example.org");
        store.newValue("port", null, "8080");
        store.newValue("url", null, "http://%%host%%:%%port%%/");
        // The dollar sign and backslash must come through as literal characters when this value is
        // substituted.
        store.newValue("price", null, "$5\\");
        store.newValue("items", null, null);
        // items is created without a value and then given a three-element list, the target of the
        // index tests.
        store.setValue("items", Arrays.asList("a", "b", "c"));
        // pos holds 2, used below as an index given by name.
        store.newValue("pos", null, "2");
    }

    @Test
    void referencesAreReplacedWithTheirValuesAndValuesAreReplacedAgain() {
        TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(store);
        // url expands to text that still holds references, which are replaced in turn, and price
        // keeps its dollar sign and backslash.
        assertEquals("GET http://example.org:8080/ for $5\\", replacer.processTaggedString("GET %%url%% for %%price%%"));
        assertEquals("no tags here", replacer.processTaggedString("no tags here"));
        // For a known tag, the lenient helper gives the same result as the replacer.
        assertEquals("example.org", TagDataStores.withTagsReplaced(store, "%%host%%"));
    }

    @Test
    void aWholeReferenceKeepsTheValueAndAnIndexPicksOneElement() {
        TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(store);
        // A text made of one reference alone returns the raw value, here the list and not its
        // text.
        assertEquals(Arrays.asList("a", "b", "c"), replacer.processTaggedString("%%items%%"));
        // Indexes start at 0, so 1 picks b.
        assertEquals("b", replacer.processTaggedString("%%items[1]%%"));
        // the index may itself be a tag
        assertEquals("[c]", replacer.processTaggedString("[%%items[pos]%%]"));
        // An index past the end of the list gives null.
        assertNull(replacer.processTaggedString("%%items[7]%%"));
    }

    @Test
    void aValueReferringToATagWithoutValueSubstitutesAsEmpty() {
        store.newValue("none", null, null);
        store.newValue("ref", null, "%%none%%");
        TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(store);
        // none has no value, so the reference held by ref becomes empty text.
        assertEquals("[]", replacer.processTaggedString("[%%ref%%]"));
    }

    @Test
    void anUnknownTagIsReportedByName() {
        TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(store);
        // The exception lists the missing name without its %% markers.
        TagNotFoundException e = assertThrows(TagNotFoundException.class, () -> replacer.processTaggedString("a %%missing%% b"));
        assertEquals(Collections.singletonList("missing"), e.getMissingTags());
        // An index that is neither a number nor a known tag is reported as a missing tag by that
        // name.
        e = assertThrows(TagNotFoundException.class, () -> replacer.processTaggedString("%%items[nope]%%"));
        assertEquals(Collections.singletonList("nope"), e.getMissingTags());
        // the lenient form leaves the text as it was
        assertEquals("a %%missing%% b", TagDataStores.withTagsReplaced(store, "a %%missing%% b"));
    }

    @Test
    void substituteTagsReplacesOnlyTagsOfTheGivenTypes() {
        // env and blank are environment tags, while host is a user tag from the setup.
        store.add(TagConstants.ENVIRONMENT_TAG_FACTORY.createTag("env"));
        store.setValue("env", "test-env");
        store.add(TagConstants.ENVIRONMENT_TAG_FACTORY.createTag("blank"));
        store.setValue("blank", " ");

        // With false, only env is replaced: host is of another type, and blank, whose value is
        // only a space, stays as a reference.
        assertEquals("%%host%%/test-env/%%blank%%",
                TagDataStoreTagReplacer.substituteTags(store, "%%host%%/%%env%%/%%blank%%", false, TagType.ENVIRONMENT));
        // With true, blank's single space is substituted too.
        assertEquals("%%host%%/test-env/ ",
                TagDataStoreTagReplacer.substituteTags(store, "%%host%%/%%env%%/%%blank%%", true, TagType.ENVIRONMENT));
        // With no types given, tags of every type are replaced, host included.
        assertEquals("example.org/test-env/ ",
                TagDataStoreTagReplacer.substituteTags(store, "%%host%%/%%env%%/%%blank%%", false));
    }
}
