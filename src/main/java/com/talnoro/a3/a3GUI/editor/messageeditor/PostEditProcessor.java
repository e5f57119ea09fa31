/*
 * Base for post-edit processors, which act on a node after its document is built. visit does the
 * work, and subclasses call the fire method to tell registered listeners about the affected node.
 * NONE does nothing, and the provider wrapper always hands back this same instance.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Provides a way to notify objects once the styled document has been completely
 * built so that additional manipulation of the document can be carried out.
 */
public abstract class PostEditProcessor {


	/**
	 * Shared no-op processor; its visit leaves the node and the store untouched.
	 */
	public static PostEditProcessor NONE = new PostEditProcessor() {
		@Override
		public void visit(Component parent, MessageFieldNode node, TagDataStore dataStore) {
		}
	};

	/**
	 * A set, so a listener added twice is told only once; the copy-on-write form lets listeners
	 * add or remove themselves while an event is being fired.
	 */
	private final Collection<PostEditProcessListener> m_listeners = new CopyOnWriteArraySet<>();

	/**
	 * Supplies an object that processes styled elements
	 *
	 */
	public abstract void visit( Component parent, MessageFieldNode node, TagDataStore dataStore);


	public void addProcessListener(PostEditProcessListener listener) {
        // Null listeners are dropped so that firing never has to check for them.
        if (listener != null) {
            m_listeners.add(listener);
        }
	}

	public void removeProcessListener(PostEditProcessListener listener) {
		m_listeners.remove(listener);
	}

	protected void firePostEditProcessOccurred(MessageFieldNode node) {
		for(PostEditProcessListener listener : m_listeners) {
			listener.postEditProcessOccurred(node);
		}
	}

    /**
     * Wraps this processor in a {@link PostEditProvider}.
     */
	public final PostEditProvider asPostEditProvider() {
		return new PostEditProvider(){
			@Override
			public PostEditProcessor createPostEditProcessor() {
				// Returns this same processor on every call rather than a new one, so listeners
				// and state are shared.
				return PostEditProcessor.this;
			}
		};
	}
}
