/*
 * Builds a small message tree of string fields with validation actions, snapshots its field
 * actions in a memento, overwrites them as a repair would, then applies the memento and checks
 * which actions come back. The field helper attaches each new node to its parent, so a memento
 * taken on the root sees the children added before it. The memento must be created before the
 * overwriting and applied after it. Its warnings then feed RepairResult summaries, and the tests
 * check which result and which message win when summaries merge.
 */
package com.talnoro.a3.a3utils.message.repair.memento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.type.NativeTypes;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A repair overwrites an expected message's field actions with what was received; the memento taken
 * before it puts back what the user had, keeping tagged expressions the received values still fit.
 */
class MessageRepairMementoTest {

    /**
     * Creates a string-typed child under parent whose group holds exactly the given actions. With
     * no actions the group is empty, which is how status starts with no validation.
     */
    private static MessageFieldNode field(MessageFieldNode parent, String name, FieldAction... actions) {
        MessageFieldNode node = SubscriberMessageFieldNodes.create(name, NativeTypes.STRING.getInstance());
        node.setFieldActionGroup(new FieldActionGroup(List.of(actions)));
        parent.addChild(node);
        return node;
    }

    /**
     * Renders each action as its class simple name and its expression, so a whole group compares
     * as one list; an EqualityAction with ID-42 gives EqualityAction:ID-42.
     */
    private static List<String> validations(MessageFieldNode node) {
        List<String> found = new ArrayList<>();
        for (FieldAction action : node.getFieldActionGroup()) {
            // The cast assumes every action in the group is a TagExpressionAction; any other kind
            // throws ClassCastException here.
            found.add(action.getClass().getSimpleName() + ":" + ((TagExpressionAction) action).getExpression());
        }
        return found;
    }

    @Test
    void mementoUndoesTheRepairOfFieldActions() {
        MessageFieldNode order = SubscriberMessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
        MessageFieldNode id = field(order, "id", new EqualityAction("ID-%%id%%"));
        MessageFieldNode ref = field(order, "ref", new EqualityAction("REF-%%ref%%"));
        MessageFieldNode note = field(order, "note", new EqualityAction("draft"));
        MessageFieldNode code = field(order, "code", new RegexAction());
        ((RegexAction) code.getFieldActionGroup().get(0)).setExpression("[A-Z]+");
        MessageFieldNode status = field(order, "status");
        // Taken before the repair below. The part factory passed in decides which actions the
        // memento records.
        MessageFieldNodeMemento memento = MementoUtils.createMemento(order, FieldActionMementoPartFactory.forNonFilterCategories());

        // the repair: each field now validates the received value
        id.setFieldActionGroup(new FieldActionGroup(List.of(new EqualityAction("ID-42"))));
        ref.setFieldActionGroup(new FieldActionGroup(List.of(new EqualityAction("X-9"))));
        note.setFieldActionGroup(new FieldActionGroup(List.of(new EqualityAction("final"))));
        code.setFieldActionGroup(new FieldActionGroup(List.of(new EqualityAction("ABC"))));
        status.setFieldActionGroup(new FieldActionGroup(List.of(new EqualityAction("open"))));

        // Applied to the same root after the repair. Per field: id gets ID-%%id%% back because
        // ID-42 fits it. ref keeps X-9 because that value does not start with REF-. note keeps
        // final because the user's draft has no tag to keep. code keeps ABC. status, which had
        // nothing, ends empty.
        memento.apply(order);
        assertEquals(List.of("EqualityAction:ID-%%id%%"), validations(id));
        assertEquals(List.of("EqualityAction:X-9"), validations(ref));
        assertEquals(List.of("EqualityAction:final"), validations(note));
        // a regex is one of the validations a repair overwrites; where the user had none, the
        // equality the repair added is dropped again, with a warning
        assertEquals(List.of("EqualityAction:ABC"), validations(code));
        assertEquals(List.of(), validations(status));
        // Two warnings are expected. The message argument prints them if the count differs.
        assertEquals(2, memento.getWarnings(order).size(), memento.getWarnings(order).toString());

        // A passed-with-warnings summary merged with a failed one yields FAILED. Its message
        // becomes the failed summary's header followed by its numbered items, each on its own
        // line.
        RepairResult.ResultSummary summary = RepairResult.createPassedWithWarnings("Repaired", order, memento.getWarnings(order))
                .merge(RepairResult.createFailed("Header", List.of("a", "b")));
        assertEquals(RepairResult.FAILED, summary.getResult());
        assertEquals("Header" + System.lineSeparator() + "1) a" + System.lineSeparator() + "2) b", summary.getMessage());
        // Only the start of the detail message is pinned down, so the text that follows it can
        // change without breaking this test.
        assertTrue(summary.getDetailMessage().startsWith(summary.getMessage() + System.lineSeparator() + "1) "));
    }

    @Test
    void aTaggedExpressionIsKeptOnlyWhereTheReceivedValueFitsIt() {
        MessageFieldNode order = SubscriberMessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
        // Unlike ID-%%id%% above, this expression has literal text both before and after the tag.
        MessageFieldNode code = field(order, "code", new EqualityAction("x-%%n%%-"));
        MessageFieldNodeMemento memento = MementoUtils.createMemento(order, FieldActionMementoPartFactory.forNonFilterCategories());

        code.setFieldActionGroup(new FieldActionGroup(List.of(new EqualityAction("x-5"))));
        memento.apply(order);
        // "x-5" lacks the closing "-" after the tag, so the received value stays
        assertEquals(List.of("EqualityAction:x-5"), validations(code));
    }

    @Test
    void mergedSummariesMergeAgain() {
        // Three summaries are chained. The FAILED one sets the result, and its header and numbered
        // items become the message even though it comes last.
        RepairResult.ResultSummary summary = RepairResult.createPassed("Body", null)
                .merge(RepairResult.createPassedWithWarnings("Header", null, List.of("w")))
                .merge(RepairResult.createFailed("Trailer", List.of("a", "b")));
        assertEquals(RepairResult.FAILED, summary.getResult());
        assertEquals("Trailer" + System.lineSeparator() + "1) a" + System.lineSeparator() + "2) b", summary.getMessage());

        // A failed summary with no items, merged with one that has items, takes the other's
        // message. A bare header does not replace a listed failure.
        RepairResult.ResultSummary outer = RepairResult.createFailed("Outer").merge(summary);
        assertEquals(RepairResult.FAILED, outer.getResult());
        assertEquals(summary.getMessage(), outer.getMessage());
    }
}
