/*
 * Holds the mutable state that field actions share while one message is processed: the active
 * category flags, an indexed tag store, iteration and execution counters, matching options, the
 * header root, a parent path provider and a log. Path lookups go to a MessageFromPathStrategy
 * fixed at construction. Without one, every lookup returns a node from MessageFieldNodes.create().
 * The copy constructor builds a new context from another one's settings, with its own flag set, so
 * a nested pass can change flags without changing the original.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.lang.Provider;
import com.talnoro.tags.IndexedTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.xml.QName;
import com.ibm.rational.rit.spi.common.util.Log;

import java.util.EnumSet;
import java.util.Set;

public class DefaultFieldActionProcessingContext implements FieldActionProcessingContext {

	/**
	 * Fallback strategy that ignores both the path and the header flag, so a context built without
	 * a strategy still has one to call.
	 */
	private static final MessageFromPathStrategy EMPTY_MESSAGE_FROM_PATH_STRATEGY = new MessageFromPathStrategy() {
		@Override
		public MessageFieldNode getMessageFromPath(String path,
				boolean headerNotBody) {
			return MessageFieldNodes.create();
		}
	};

	private final MessageFromPathStrategy messageFromPathStrategy;


	/** Stores the flag listing the context of the current iteration */
	private final Set<FieldActionCategory> actionFlags = EnumSet.noneOf(FieldActionCategory.class);

	/** Stores the tag data store for tag naming */
	private IndexedTagDataStore tagDataStore;

	/** Count of number of iterations done */
	private long iterationCount = 0;

	/** Count of number of executions done */
	private long executionCount = 0;

	/** Display path of parent of the node currently being processed */
	private Provider<String> pathProvider;

	/**
	 * If false, QNames are used to match nodes. If true, fuzzy matching is used and in the case
	 * of ambiguity the first match wins
	 */
	private boolean fuzzy = false;

	/** If true, field actions require QNames for QName nodes */
	private boolean qnameMatching = true;

	/** Stops processing here */
	private QName ignoreAfterQName;

	/**	Maintain the root of the outgoing header message as the nodes are processed.*/
	private MessageFieldNode header;
	
	/**
	 * Starts as Log.NONE and setLog replaces null with Log.NONE, so getLog never returns null.
	 */
	private Log log = Log.NONE;

	/**
	 * Default construction
	 */
	public DefaultFieldActionProcessingContext() {
		// Chains with the empty strategy, so every path lookup from this context yields an empty
		// node.
		this(EMPTY_MESSAGE_FROM_PATH_STRATEGY);
	}

	/**
	 * Constructor with message from path provider
	 *
	 * @param messageFromPathProvider	the message from path provider
	 */
	public DefaultFieldActionProcessingContext(MessageFromPathStrategy messageFromPathProvider) {
		messageFromPathStrategy = messageFromPathProvider;
	}

	public DefaultFieldActionProcessingContext(TagDataStore tagDataStore) {
		this();
		setTagDataStore(tagDataStore);
	}

	/**
	 * Does not chain to another constructor, so the strategy passed here is used as given and the
	 * one flag is the only active category.
	 */
	public DefaultFieldActionProcessingContext(FieldActionCategory flag, TagDataStore tagDataStore,
			MessageFromPathStrategy messageFromPathProvider) {
		setActionFlag(flag, true);
		setTagDataStore(tagDataStore);
		this.messageFromPathStrategy = messageFromPathProvider;
	}

	public DefaultFieldActionProcessingContext(FieldActionProcessingContext context) {
		this();

		// Flags are added one by one to this context's own EnumSet, so later changes to either
		// context's flags stay separate.
		for(final FieldActionCategory flag : context.getActionFlags()) {
			setActionFlag(flag, true);
		}

		setLog(context.getLog());
		setTagDataStore(context.getTagDataStore());
		setNumOfIterations(context.getNumOfIterations());
		setNumOfExecutions(context.getNumOfExecutions());
		setQNameMatching(context.isQNameMatching());
		setIgnoreAfterQName(context.getIgnoreAfterQName());
		// Fuzzy matching and the parent path provider are not copied and keep their defaults, and
		// the path strategy is the empty one from this().
		setActualHeader(context.getActualHeader());
	}

	@Override
	public long getNumOfIterations() {
		return iterationCount;
	}

	@Override
	public void setNumOfIterations(long iterationCount) {
		this.iterationCount = iterationCount;
	}

	@Override
	public long getNumOfExecutions(){
		return executionCount;
	}

	@Override
	public void setNumOfExecutions(long noOfExec){
		this.executionCount = noOfExec;
	}

	@Override
	public Set<FieldActionCategory> getActionFlags() {
		// Returns the live set, not a copy, so a caller that changes it changes this context's
		// flags.
		return actionFlags;
	}

	@Override
	public void setActionFlag(FieldActionCategory action, boolean active) {
		if (active) {
			actionFlags.add(action);
		} else {
			actionFlags.remove(action);
		}
	}

	@Override
	public TagDataStore getTagDataStore() {
		return tagDataStore;
	}

	@Override
	public void setTagDataStore(TagDataStore store) {
		// An already indexed store is kept as is, so contexts built from each other share the same
		// index state. Any other store, including null, is wrapped in a new IndexedTagDataStore.
		if (store instanceof IndexedTagDataStore){
			tagDataStore = (IndexedTagDataStore)store;
		} else {
			tagDataStore = new IndexedTagDataStore(store);
		}
	}

	@Override
	public TagDataStore getNonIndexedStore(){
		// Unwraps the indexed store to the store it delegates to. A store must have been set
		// first, or this throws NullPointerException.
		return tagDataStore.delegate();
	}

	@Override
	public void setIndexOfTag(String name, int index) {
		// Unlike setTagToBeIndexed, this has no null check, so it also needs a store to be set
		// first.
		tagDataStore.setIndexOfTag(name, index);
	}

	@Override
	public void setTagToBeIndexed(String name) {
		// Does nothing when no store has been set yet.
		if(tagDataStore != null) {
			tagDataStore.setTagToBeIndexed(name);
		}
	}

	@Override
	public MessageFieldNode getMessageFromPath(String path, boolean headerNotBody) {
		// Always delegates to the strategy chosen at construction.
		return messageFromPathStrategy.getMessageFromPath(path, headerNotBody);
	}

	@Override
	public void setParentDisplayPathProvider(Provider<String> pathProvider) {
		this.pathProvider = pathProvider;
	}

	@Override
	public Provider<String> getParentDisplayPathProvider() {
		return pathProvider ;
	}

	@Override
	public boolean isFuzzy() {
		return fuzzy;
	}

	@Override
	public void setFuzzy(boolean fuzzy) {
		this.fuzzy = fuzzy;
	}

	@Override
	public boolean isQNameMatching() {
		return qnameMatching;
	}

	@Override
	public void setQNameMatching(boolean qnameMatching) {
		this.qnameMatching = qnameMatching;
	}

	@Override
	public QName getIgnoreAfterQName() {
		return ignoreAfterQName;
	}

	@Override
	public void setIgnoreAfterQName(QName ignoreAfterQName) {
		this.ignoreAfterQName = ignoreAfterQName;
	}

	@Override
	public MessageFieldNode getActualHeader() {
		return header;
	}

	public void setActualHeader(MessageFieldNode header) {
		this.header = header;
	}

	public void setLog(Log log) {
		if(log == null) {
			log = Log.NONE;
		}
		this.log = log;
	}
	
	@Override
	public Log getLog() {
		return log;
	}

	/**
	 * Interface used to circumvent dependencies
	 *
	 */
	public interface MessageFromPathStrategy {
		/**
		 * Find a node in a message from field path expression
		 *
		 * @param path				the expression
		 * @param headerNotBody		look in the header rather than the body
		 * @return MessageFieldNode 		the node found.
		 */
		MessageFieldNode getMessageFromPath(String path, boolean headerNotBody);
	}
}
