/*
 * Exercises the store actions against one tag data store per test: each action takes something
 * from a received string field and writes it into a named tag, and value reads that tag back
 * through a default processing context. The store helper defines the tag "out" again before every
 * run and points the action at it. Further tests cover the full message walk, warnings on broken
 * queries, validation of a restored action and tag naming for new actions.
 */
package com.talnoro.fieldactions.store;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.store.regex.RegexStoreAction;
import com.talnoro.fieldactions.store.xpath.XPathStoreAction;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.ObservableMap;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Store actions on a received field write what they take from its value into their tag.
 */
class StoreActionsTest {

    private final DefaultTagDataStore tags = new DefaultTagDataStore();

    private Object value(String tag) throws Exception {
        // Reads the tag through a context built on the same store, with the result collection
        // discarded.
        return tags.getValue(tag, new DefaultFieldActionProcessingContext(tags), ActionResultCollection.NONE, null);
    }

    private Object store(StoreAction action, String received) throws Exception {
        tags.newValue("out", "", "unset");
        action.setTagName("out");
        MessageFieldNode field = MessageFieldNodes.create("f", received, NativeTypes.STRING.getInstance());
        // The same node is passed as expected and received field, under a STORE context on the
        // shared tag store.
        action.process(new DefaultFieldActionProcessingContext(FieldActionCategory.STORE, tags, null), new ActionResultList(), field, field);
        return value("out");
    }

    @Test
    void copyStoresTheReceivedValueDuringTheMessageWalk() throws Exception {
        tags.newValue("id", "", "");
        CopyStoreAction copy = new CopyStoreAction();
        copy.setTagName("id");
        MessageFieldNode expected = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
        MessageFieldNode field = MessageFieldNodes.create("id", NativeTypes.STRING.getInstance());
        field.getFieldActionGroup().add(copy);
        expected.addChild(field);
        MessageFieldNode received = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
        received.addChild(MessageFieldNodes.create("id", "A-17", NativeTypes.STRING.getInstance()));

        // processNonRepeating walks the expected tree against the received one and pairs the two
        // "id" fields, so the copy action attached to the expected field sees the received value
        // "A-17".
        new MessageActionProcessor(expected, received).processNonRepeating(ActionResultCollection.NONE,
                new DefaultFieldActionProcessingContext(FieldActionCategory.STORE, tags, null));
        assertEquals("A-17", value("id"));
    }

    @Test
    void regexStoresTheChosenMatch() throws Exception {
        RegexStoreAction regex = new RegexStoreAction();
        regex.setExpression("[0-9]+");
        // Instance numbers count matches from 1: in "a1b22c333" the digit runs are 1, 22 and 333,
        // so instance 2 stores "22".
        regex.setInstanceNumber("2");
        assertEquals("22", store(regex, "a1b22c333"));
        regex.setInstanceNumber("9");
        // There is no ninth match, and an empty string is stored.
        assertEquals("", store(regex, "a1b22c333"));
        // With find-match on, the tag receives whether the pattern matched at all, as a Boolean.
        regex.setFindMatch(true);
        regex.setExpression("a.*c[0-9]+");
        assertEquals(Boolean.TRUE, store(regex, "a1b22c333"));
    }

    @Test
    void xpathStoresTheQueriedText() throws Exception {
        XPathStoreAction xpath = new XPathStoreAction();
        xpath.setExpression("/order/item[2]");
        assertEquals("ink", store(xpath, "<order><item>pen</item><item>ink</item></order>"));
        // A query that selects nothing stores an empty string.
        assertEquals("", store(xpath, "<order><item>pen</item></order>"));
    }

    @Test
    void aFailedQueryIsReportedAsAWarning() throws Exception {
        XPathStoreAction xpath = new XPathStoreAction();
        xpath.setExpression("/order/item[");
        RegexStoreAction regex = new RegexStoreAction();
        regex.setExpression("[0-9");
        // Both expressions are malformed; each must add exactly one warning to the list.
        for (StoreAction action : new StoreAction[] {xpath, regex}) {
            action.setTagName("out");
            MessageFieldNode field = MessageFieldNodes.create("f", "<order/>", NativeTypes.STRING.getInstance());
            ActionResultList results = new ActionResultList(ResultLevel.WARNING);
            action.process(new DefaultFieldActionProcessingContext(FieldActionCategory.STORE, tags, null), results, field, field);
            assertEquals(1, results.getStatusCount(ResultLevel.WARNING), action.getType());
        }
    }

    @Test
    void aRestoredActionWithoutTagNameWarnsOnValidate() {
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.setName("fieldAction");
        CopyStoreAction copy = new CopyStoreAction();
        // The config holds nothing but a name, so the restored action has no tag name and validate
        // warns.
        copy.restoreState(config);
        ActionResultList results = new ActionResultList(ResultLevel.WARNING);
        copy.validate(null, results);
        assertEquals(1, results.getStatusCount(ResultLevel.WARNING));
    }

    @Test
    void aNewStoreActionOnAFieldNamedWithALongNumberGetsAFreeTag() {
        CopyStoreAction taken = new CopyStoreAction();
        taken.setTagName("id12345678901");
        ObservableMap context = new ObservableMap();
        context.put("name", "id12345678901");
        context.put("fieldActionGroup", new FieldActionGroup(List.of(taken)));
        StoreAction action = (StoreAction) MessageFieldActionFactory.getFieldActionInstance(FieldActionCategory.STORE, context);
        // The field's name is already used as a tag by an action in the group, so the new action
        // gets the name with 2 appended: id12345678901 becomes id123456789012, although
        // 12345678901 is larger than an int can hold.
        assertEquals("id123456789012", action.getTagName());
    }
}
