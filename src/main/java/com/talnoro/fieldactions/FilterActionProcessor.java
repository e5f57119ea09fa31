/*
 * Walks the tree of match results from a FilterMatcher, which pairs expected nodes with received
 * ones. For each pair it runs the pre-phase actions, node formatter, expansion and post-phase
 * actions, in that order. After these steps the WalkController inspects the shared result
 * collection, and the first non-null value it returns stops the walk and is handed back. Children
 * are visited depth-first in match order, and a required expected node with no received
 * counterpart is reported through onMissing.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.path.FilterMatcher;
import com.talnoro.a3.path.NodeMatchResult;

public class FilterActionProcessor<T> {
    private final MessageActionProcessorPhaser phaser;
    private final FilterActionProcessor.WalkController<T> flowControl;

    private final FilterMatcher matcher;

    public FilterActionProcessor(final MessageFieldNode expected,
            final MessageActionProcessorPhaser phaser,
            final WalkController<T> callback) {
        this(FilterMatcher.matcher(expected, phaser), phaser, callback);
    }

    public FilterActionProcessor(final FilterMatcher matcher,
            final MessageActionProcessorPhaser phaser,
            final WalkController<T> callback) {
        this.flowControl = callback;
        this.phaser = phaser;
        this.matcher = matcher;
    }

    public T process(final ActionResultCollection results,
            final FieldActionProcessingContext context,
            final MessageFieldNode actual) {
        return process(results, context, matcher.match(actual));
    }

    private T process(final ActionResultCollection results,
            final FieldActionProcessingContext context,
            final NodeMatchResult mr) {

        final MessageFieldNode received = mr.received();
        if ( received == null ) {
            // A missing node that is not required runs no actions, but its children are still
            // walked below.
            if ( mr.required() ) {
                return flowControl.onMissing(mr.expected());
            }
        } else {
            final MessageFieldNode expected = mr.expected();
            phaser.pre( expected ).process( context, results, expected, received );

            // This check comes between the phases, so a stop signal from the pre-phase results
            // prevents the formatter, expansion and post-phase from running.
            T flow = flowControl.onResult(results);
            if ( flow != null ) {
                return flow;
            }
            INodeProcessorConfiguration processor = expected.getNodeProcessor();
            if ( processor != null ) {
                MessageActionProcessor.processNodeFormatter(processor, expected, received, context.getTagDataStore(), null, context, false);
            }

            MessageProcessingUtils.processExpansion(expected, received, context);
            phaser.post( expected ).process( context, results, expected, received );

        }

        // This is also reached for skipped optional nodes, so the controller can stop the walk
        // before any children are visited.
        T flow = flowControl.onResult(results);
        if ( flow != null ) {
            return flow;
        }
        for (NodeMatchResult node : mr.children()) {
            // The same results collection is passed down the whole tree, so the controller sees
            // results from every node processed so far.
            flow = process(results, context, node);
            if ( flow != null ) {
                return flow;
            }
        }
        return null;
    }

    public interface WalkController<T> {

        T onMissing(MessageFieldNode node);

        T onResult( ActionResultCollection results );

    }

}
