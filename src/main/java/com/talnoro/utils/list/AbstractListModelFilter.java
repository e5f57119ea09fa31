package com.talnoro.utils.list;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/**
 * A list model that shows a filtered view of another list model. It listens to the wrapped model;
 * subclasses keep their view up to date in the {@link ListDataListener} methods and fire the
 * matching events of their own.
 */
public abstract class AbstractListModelFilter extends AbstractListModel<Object> implements ListDataListener {

    private static final long serialVersionUID = 1L;

    /** The wrapped model. */
    protected final ListModel<?> m_delegate;

    /**
     * @param delegate the model to filter; this filter is added to its listeners
     */
    public AbstractListModelFilter(ListModel<?> delegate) {
        m_delegate = delegate;
        m_delegate.addListDataListener(this);
    }
}
