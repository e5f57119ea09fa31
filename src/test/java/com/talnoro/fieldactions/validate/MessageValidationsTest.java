/*
 * Checks message-level validations the way they run at runtime: a MessageActionProcessor walks an
 * expected message tree carrying actions against a received one, and warnings turns each result in
 * the list into a "LEVEL message" string. message builds a message node with an optional action
 * and string children whose value and expression are the child's name plus "-value". The context
 * resolves file paths through a map, so file-based validation reads in-memory messages. The last
 * test drives FilterActionProcessor with its own walk controller.
 */
package com.talnoro.fieldactions.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FilterActionProcessor;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.fieldactions.validate.messageFile.MessageValidateFileAction;
import com.talnoro.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Message-level validations run as the plug-in runs them, by walking an expected message against a
 * received one: good messages give no warning, bad ones report what is wrong.
 */
class MessageValidationsTest {

    private static MessageFieldNode message(String name, FieldAction action, String... fields) {
        MessageFieldNode node = MessageFieldNodes.create(name, NativeTypes.MESSAGE.getInstance());
        // A null action leaves the node without actions; the received messages are built this way.
        if (action != null) {
            node.getFieldActionGroup().add(action);
        }
        for (String field : fields) {
            MessageFieldNode child = MessageFieldNodes.create(field, NativeTypes.STRING.getInstance());
            child.setValue(field + "-value", NativeTypes.STRING.getInstance());
            // Value and expression get the same text, so expected and received children with the
            // same name compare equal.
            child.setExpression(field + "-value", NativeTypes.STRING.getInstance());
            node.addChild(child);
        }
        return node;
    }

    private static List<String> warnings(MessageFieldNode expected, MessageFieldNode received, TagDataStore tags, Map<String, MessageFieldNode> files) {
        ActionResultList results = new ActionResultList(ResultLevel.WARNING, ResultLevel.FATAL, ResultLevel.COMPILE);
        DefaultFieldActionProcessingContext context = new DefaultFieldActionProcessingContext(FieldActionCategory.VALIDATE, tags,
                (path, header) -> files.get(path));
        new MessageActionProcessor(expected, received).processNonRepeating(results, context);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            ActionResult result = results.get(i);
            messages.add(result.getStatus() + " " + result.getMessage());
        }
        return messages;
    }

    private static List<String> warnings(MessageFieldNode expected, MessageFieldNode received) {
        return warnings(expected, received, new DefaultTagDataStore(), Map.of());
    }

    @Test
    void messageValidationReportsMissingUnexpectedAndMisorderedFields() {
        MessageValidateAction strict = new MessageValidateAction();
        // Same names in the same order give no result at all.
        assertEquals(List.of(), warnings(message("m", strict, "a", "b"), message("m", null, "a", "b")));
        // a field under another name is missing, and the received one is unexpected
        List<String> renamed = warnings(message("m", strict, "a", "b"), message("m", null, "a", "c"));
        assertEquals(4, renamed.size(), renamed.toString());
        List<String> swapped = warnings(message("m", strict, "a", "b"), message("m", null, "b", "a"));
        // Swapping a and b keeps both fields present, and the count is two.
        assertEquals(2, swapped.size(), swapped.toString());

        MessageValidateAction lenient = new MessageValidateAction();
        lenient.setAnyFieldOrder(true);
        lenient.setIgnoreExtraFields(true);
        lenient.setIgnoreNonPresentFields(true);
        // With all three lenient flags set, the missing a, the extra c and the order go
        // unreported.
        assertEquals(List.of(), warnings(message("m", lenient, "a", "b"), message("m", null, "c", "b")));
    }

    @Test
    void elementValidationAllowsCommentsButNotExtraElements() {
        MessageFieldNode received = message("e", null, "a");
        MessageFieldNode comment = MessageFieldNodes.create("#comment", NativeTypes.STRING.getInstance());
        comment.setMetaType("xml.Comment");
        received.addChild(comment);
        // A child with meta type xml.Comment is not counted by the element check, so the received
        // element matches.
        assertEquals(List.of(), warnings(message("e", new ElementValidateAction(), "a"), received));
        // An extra element x yields two results.
        assertEquals(2, warnings(message("e", new ElementValidateAction(), "a"), message("e", null, "a", "x")).size());
    }

    @Test
    void messageFromTagAndFromFileValidateAgainstTheStoredMessage() throws Exception {
        DefaultTagDataStore tags = new DefaultTagDataStore();
        // The tag holds a whole message node, not text.
        tags.newValue("expected", "", message("m", null, "a"));
        Map<String, MessageFieldNode> files = Map.of("orders/new.ghm", message("m", null, "a"));
        for (boolean fromFile : new boolean[] {false, true}) {
            for (String field : new String[] {"a", "b"}) {
                MessageValidateTagAction action = fromFile ? new MessageValidateFileAction() : new MessageValidateTagAction();
                // The tag action refers to its source as %%expected%%, the file action as a path
                // without the .ghm extension, which reaches the lookup as orders/new.ghm.
                action.setExpression(fromFile ? "orders/new" : "%%expected%%");
                List<String> found = warnings(message("m", action), message("m", null, field), tags, files);
                // Field a matches the stored message; field b gives four results, the same count
                // as the renamed field in the first test.
                assertEquals(field.equals("a") ? 0 : 4, found.size(), fromFile + " " + found);
            }
        }
    }

    @Test
    void doesExistFilterFailsOnlyWhenTheFieldIsMissing() {
        MessageFieldNode expected = message("", null);
        MessageFieldNode field = MessageFieldNodes.create("a", NativeTypes.STRING.getInstance());
        field.getFilterActionGroup().add(new DoesExistAction());
        expected.addChild(field);
        // newPhaserForFilter supplies the walk; the controller decides what the walk returns:
        // onMissing turns a missing filtered field into DoesExistAction's failure result, and
        // onResult returns null.
        FilterActionProcessor<ActionResult> filter = new FilterActionProcessor<>(expected, MessageActionProcessor.newPhaserForFilter(),
                new FilterActionProcessor.WalkController<ActionResult>() {
                    @Override
                    public ActionResult onMissing(MessageFieldNode node) {
                        return DoesExistAction.getFailureResult(node);
                    }

                    @Override
                    public ActionResult onResult(ActionResultCollection results) {
                        return null;
                    }
                });
        DefaultFieldActionProcessingContext context = new DefaultFieldActionProcessingContext(FieldActionCategory.FILTER, new DefaultTagDataStore(), null);
        // The received message has a, so the walk returns null.
        assertEquals(null, filter.process(new ActionResultList(), context, message("", null, "a")));
        ActionResult missing = filter.process(new ActionResultList(), context, message("", null, "b"));
        assertEquals(ResultLevel.FATAL, missing.getStatus());
        // The failure points back at the expected field node that carries the filter.
        assertEquals(field, missing.getSourceObject());
    }
}
