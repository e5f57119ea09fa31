/*
 * Takes a snapshot of a node tree. On construction it walks the node and all its descendants, asks
 * every registered factory for a part per node, and files the parts under each node's field path.
 * apply later walks a target tree, looks up each node's path, and applies and removes the matching
 * parts, so each stored part is used at most once. All warnings go into one list owned by the
 * memento, which getWarnings exposes read-only. update lets callers change stored parts before
 * they are applied.
 */
package com.talnoro.a3.a3utils.message.repair.memento;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.lang.Visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultMessageFieldNodeMemento implements MessageFieldNodeMemento  {

    /**
     * Must be filled before initialise runs, because createMementoParts reads it; the constructor
     * registers all factories first for that reason.
     */
    private final List<MementoPartFactory> m_partFactories = new ArrayList<MementoPartFactory>();
    // path to MementoParts map
    private final Map<String, List<MementoPart>> m_mementoParts = new HashMap<String, List<MementoPart>>();
    /**
     * One list shared by every apply call, so warnings accumulate across calls rather than being
     * reset.
     */
    private List<String> m_warnings = new ArrayList<String>();

    /**
     * Both addMementoPartFactory and initialise are overridable and are called from the
     * constructor, so subclass overrides run before subclass fields are set.
     */
    public DefaultMessageFieldNodeMemento(final MessageFieldNode mfn, final MementoPartFactory... partFactories) {

        for (MementoPartFactory factory : partFactories) {
            addMementoPartFactory(factory);
        }

        initialise(mfn);
    }

    protected void addMementoPartFactory(MementoPartFactory factory) {
        m_partFactories.add(factory);
    }

    protected void initialise(MessageFieldNode mfn) {
        createMementoParts(mfn);
    }

    @Override
    public void apply(MessageFieldNode mfn) {
        X_apply(mfn, X_getWarnings(mfn));
    }

    public void X_apply(MessageFieldNode mfn, Collection<String> warnings){
        // Once every stored part has been consumed, the walk stops descending, so the rest of the
        // tree is skipped.
        if (m_mementoParts.size() == 0){
            return;
        }

        String path = MementoUtils.getFieldPath(mfn);

        // Removing the entry means a later node with the same path, or a second apply call, finds
        // nothing to apply. A parent's parts are applied before its children's.
        List<MementoPart> parts = m_mementoParts.remove(path);
        if (parts != null){
            for (MementoPart part : parts){
                part.apply(mfn, warnings);
            }
        }

        for (MessageFieldNode child : mfn.getChildren()){
            // Call recursively on the children
            X_apply(child, warnings);
        }
    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.a3utils.message.repair.memento.MessageFieldNodeMemento#update(java.lang.Class, java.lang.String, com.talnoro.lang.Visitor)
     */
    @Override
    public <T extends MementoPart> void update(Class<T> partType, final String path, Visitor<T> visitor) {
        // Only parts whose runtime class equals partType are visited, not subclasses. An unknown
        // path, or one already consumed by apply, does nothing.
        List<MementoPart> parts = m_mementoParts.get(path);
        if (parts != null){
            for (MementoPart part : parts){
                if (part.getClass().equals(partType)){
                    visitor.visit(partType.cast(part));
                }
            }
        }
    }

    public Collection<String> X_getWarnings(MessageFieldNode mfn){
        // Lazily recreates the list if it has been cleared to null.
        if (m_warnings == null){
            m_warnings = new ArrayList<>();
        }
        return m_warnings;
    }

    @Override
    public Collection<String> getWarnings(MessageFieldNode mfn) {
        // The read-only view is backed by the live list, so it also shows warnings added by later
        // apply calls.
        return Collections.unmodifiableCollection(X_getWarnings(mfn));
    }

    /**
     * Keeps several parts per path, in the order the factories were registered.
     */
    private void addMementoPart(String path, MementoPart part){
        List<MementoPart> parts = m_mementoParts.get(path);
        if (parts == null){
            parts = new ArrayList<>();
            m_mementoParts.put(path, parts);
        }
        parts.add(part);
    }

    /**
     * Creates {@link MementoPart}s from the registered factories for the node and its descendants.
     */
    private void createMementoParts(MessageFieldNode mfn){
        String path = MementoUtils.getFieldPath(mfn);

        for (MementoPartFactory factory : m_partFactories){
            // A factory may return null to skip a node, and nothing is stored for it.
            MementoPart part = factory.create(mfn);
            if (part != null){
                addMementoPart(path, part);
            }
        }

        for (MessageFieldNode child : mfn.getChildren()){
            // Call recursively on the children
            createMementoParts(child);
        }
    }

}
