package com.talnoro.node;

/**
 * A component that listens to a node action; the listener is removed once the component is no
 * longer shown, so that long-lived actions do not hold on to it.
 */
public interface ListeningNodeActionComponent {

    void removeListener();
}
