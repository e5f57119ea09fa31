/*
 * Runs each value action on new fields through one shared context, tag store and result list,
 * repeating numbered runs to show how the value it sets changes from run to run. Before each
 * process call, the runs helper sets both the execution counter and the iteration counter to the
 * run number, then records the field's value as text, so actions that step, cycle or reset see
 * runs 1 to n. Tags added to the store feed later expressions. Results pile up across calls, so
 * assertions read the last entry to see what the latest run reported.
 */
package com.talnoro.fieldactions.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.value.decrement.DecrementAction;
import com.talnoro.fieldactions.value.file.FileAction;
import com.talnoro.fieldactions.value.increment.IncrementAction;
import com.talnoro.fieldactions.value.list.ListAction;
import com.talnoro.fieldactions.value.messageTag.MessageTagAction;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Modify actions set the value of an outgoing field, run by run.
 */
class ValueActionsTest {

    /**
     * JUnit creates a new test instance for each test method by default, so these three fields
     * start empty in every test.
     */
    private final DefaultTagDataStore tags = new DefaultTagDataStore();
    /**
     * The context is built for the VALUE category and reads tags from the shared store.
     */
    private final DefaultFieldActionProcessingContext context = new DefaultFieldActionProcessingContext(FieldActionCategory.VALUE, tags, null);
    /**
     * Results are kept at all four listed levels, so the WARNING entries the tests look for are
     * recorded, and the newest entry is at size() - 1.
     */
    private final ActionResultList results = new ActionResultList(ResultLevel.PASS, ResultLevel.WARNING, ResultLevel.COMPILE, ResultLevel.FATAL);

    /**
     * Every test field is named "f", and only its type differs.
     */
    private static MessageFieldNode field(Type type) {
        return MessageFieldNodes.create("f", type);
    }

    /** The field's value after each of the runs numbered 1 to n. */
    private List<String> runs(FieldAction action, MessageFieldNode field, int n) {
        List<String> values = new ArrayList<>();
        for (int run = 1; run <= n; run++) {
            // Both counters follow the run number, so an action that counts executions and one
            // that resets every N iterations see the same sequence.
            context.setNumOfExecutions(run);
            context.setNumOfIterations(run);
            // The same node is passed both as the field being processed and as its counterpart
            // argument.
            action.process(context, results, field, field);
            // String.valueOf turns a null value into the text "null", and the missing-file case
            // relies on that.
            values.add(String.valueOf(field.getValue()));
        }
        return values;
    }

    @Test
    void fixedValueIsConvertedToTheFieldTypeAndTagsAreReplaced() throws Exception {
        ValueAction value = new ValueAction();
        // Converting "0042" into an int field drops the leading zeros, so the field reads back as
        // 42.
        value.setExpression("0042");
        MessageFieldNode number = field(NativeTypes.INT.getInstance());
        assertEquals(List.of("42"), runs(value, number, 1));

        tags.newValue("name", "", "pen");
        // %%name%% is replaced from the tag added just above, giving "item pen" in a string field.
        value.setExpression("item %%name%%");
        assertEquals(List.of("item pen"), runs(value, field(NativeTypes.STRING.getInstance()), 1));

        // "x" cannot become an int. The run still completes, and its last result is expected to be
        // a WARNING.
        value.setExpression("x");
        runs(value, number, 1);
        assertEquals(ResultLevel.WARNING, results.get(results.size() - 1).getStatus());
    }

    @Test
    void incrementAndDecrementStepFromTheStartValueAndResetEveryNRuns() {
        IncrementAction increment = new IncrementAction();
        increment.setExpression("10");
        increment.setStepValue("5");
        // With a start of 10 and a step of 5, run 1 gives the start value and runs 2 and 3 give 15
        // and 20.
        assertEquals(List.of("10", "15", "20"), runs(increment, field(NativeTypes.INT.getInstance()), 3));

        DecrementAction decrement = new DecrementAction();
        decrement.setExpression("3");
        decrement.setStepValue("1");
        // With the start reset turned off and a reset every 2 iterations, the runs give 3 and 2,
        // then go back to 3 at run 3, then give 2 again.
        decrement.setOnStart(false);
        decrement.setOnNIterations(true);
        decrement.setNIterations(2);
        assertEquals(List.of("3", "2", "3", "2"), runs(decrement, field(NativeTypes.INT.getInstance()), 4));
    }

    @Test
    void listTakesTheNextItemAndStartsAgainOnReset() {
        ListAction list = new ListAction();
        list.setExpression("a;b;c");
        // The ";" separator splits the expression into three items, which are handed out one per
        // run in order.
        list.setListSeparator(";");
        assertEquals(List.of("a", "b", "c"), runs(list, field(NativeTypes.STRING.getInstance()), 3));
        // The same action continues with a reset every 2 iterations, so run 3 gives "a" again
        // instead of going on to "c".
        list.setOnStart(false);
        list.setOnNIterations(true);
        list.setNIterations(2);
        assertEquals(List.of("a", "b", "a"), runs(list, field(NativeTypes.STRING.getInstance()), 3));
    }

    @Test
    void listSplitsByTheCurrentSeparatorAndGivesAnEmptyItemWhenThereAreNone() {
        ListAction list = new ListAction();
        list.setExpression("a;b");
        // With no separator set, the whole expression is one item.
        assertEquals(List.of("a;b"), runs(list, field(NativeTypes.STRING.getInstance()), 1));
        list.setListSeparator(";");
        // Once ";" is set, the same expression splits into "a" and "b".
        assertEquals(List.of("a", "b"), runs(list, field(NativeTypes.STRING.getInstance()), 2));

        // ";;" contains no non-empty items, and each run is expected to give an empty string.
        list.setExpression(";;");
        assertEquals(List.of("", ""), runs(list, field(NativeTypes.STRING.getInstance()), 2));
    }

    @Test
    void listSplitsAtAPipeSeparatorLiterally() {
        ListAction list = new ListAction();
        list.setExpression("ab|cd");
        // "|" is a regex metacharacter, and the expected split into "ab" and "cd" shows that it is
        // matched as a plain character.
        list.setListSeparator("|");
        assertEquals(List.of("ab", "cd"), runs(list, field(NativeTypes.STRING.getInstance()), 2));
    }

    @Test
    void disabledNullActionLeavesTheChildren() {
        MessageFieldNode message = MessageFieldNodes.create("m", NativeTypes.MESSAGE.getInstance());
        message.addChild(field(NativeTypes.STRING.getInstance()));
        NullValueAction disabled = new NullValueAction();
        // When disabled, process must leave the child in place and the message not null.
        disabled.setEnabled(false);
        disabled.process(context, results, message, message);
        assertEquals(1, message.getChildCount());
        assertTrue(!message.isNull());
    }

    @Test
    void fileReadsItsContentsAndReportsAMissingFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("body.txt");
        Files.write(file, "hello".getBytes(StandardCharsets.UTF_8));
        tags.newValue("dir", "", dir.toString());
        FileAction action = new FileAction();
        // The file path itself goes through tag replacement, with %%dir%% becoming the temporary
        // directory.
        action.setExpression("%%dir%%/body.txt");
        assertEquals(List.of("hello"), runs(action, field(NativeTypes.STRING.getInstance()), 1));

        // For a path with no file, the field keeps its null value, which reads as "null", and a
        // WARNING is the last result.
        action.setExpression(dir.resolve("none.txt").toString());
        MessageFieldNode untouched = field(NativeTypes.STRING.getInstance());
        assertEquals(List.of("null"), runs(action, untouched, 1));
        assertEquals(ResultLevel.WARNING, results.get(results.size() - 1).getStatus());
    }

    @Test
    void nullRegexTransformAndMessageTag() throws Exception {
        MessageFieldNode message = MessageFieldNodes.create("m", NativeTypes.MESSAGE.getInstance());
        message.addChild(field(NativeTypes.STRING.getInstance()));
        // An enabled null action removes the message's children and marks the message null.
        new NullValueAction().process(context, results, message, message);
        assertTrue(message.isNull());
        assertEquals(0, message.getChildCount());

        RegexTransformAction regex = new RegexTransformAction();
        regex.setExpression("[0-9]+");
        MessageFieldNode text = field(NativeTypes.STRING.getInstance());
        // The regex is applied to the field's expression, and its match "123" becomes both the
        // value and the new expression.
        text.setExpression("ab123cd", NativeTypes.STRING.getInstance());
        assertEquals(List.of("123"), runs(regex, text, 1));
        assertEquals("123", text.getExpression());

        MessageFieldNode stored = MessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
        stored.addChild(MessageFieldNodes.create("id", "7", NativeTypes.STRING.getInstance()));
        // The tag store holds a whole message tree under the tag "order", not just text.
        tags.newValue("order", "", stored);
        MessageTagAction fromTag = new MessageTagAction();
        fromTag.setExpression("%%order%%");
        // The slot is placed under a root so that the replacement can be seen from the parent. The
        // tagged message takes the slot's place, keeps the slot's name "m" and carries the stored
        // child id with value 7.
        MessageFieldNode root = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
        MessageFieldNode slot = MessageFieldNodes.create("m", NativeTypes.MESSAGE.getInstance());
        root.addChild(slot);
        fromTag.process(context, results, slot, slot);
        // The message is read back through the root because the slot node itself is what gets
        // replaced.
        MessageFieldNode replaced = root.getChild(0);
        assertEquals("m", replaced.getName());
        assertEquals("7", replaced.getChild(0).getValue());
    }
}
