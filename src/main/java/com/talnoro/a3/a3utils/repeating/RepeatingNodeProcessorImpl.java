/*
 * Expands each repeating child of a message node into numbered clones and then removes the
 * template. The repeat count comes either from the children of a received source node whose names
 * match, or from repeating records computed from test-data tags. Each clone gets a size counter
 * keyed by its index after the template is removed. createChild hands a nested processor that
 * counter, the clone's data cursor range and a chunk splitter. postProcess pads this level's store
 * tags to the largest size seen and writes that size into the counter shared with the parent, so a
 * child's postProcess must run before its parent's for the size to reach it.
 */
package com.talnoro.a3.a3utils.repeating;

import com.talnoro.a3.a3utils.MFNModificationListener;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.tags.ContextBasedTagProvider;
import com.talnoro.tags.RepeatFinished;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.TagValueProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class RepeatingNodeProcessorImpl implements RepeatingNodeProcessor
{
	/**
	 * Mutable size counter shared by reference: the parent keeps it in its maps and the child
	 * processor holds it as its range, so the child's postProcess updates what the parent later
	 * sums.
	 */
	static class ListTagMaxSize
	{
		private int	size;

		public ListTagMaxSize( int size )
		{
			this.size = size;
		}

		public int getSize( )
		{
			return this.size;
		}

		public void setSize( int size )
		{
			// Only ever grows: with size 3, setSize(2) leaves 3 and setSize(5) makes 5.
			this.size = Math.max( size, this.size );
		}
	}

	private final FieldActionProcessingContext						context;

	/**
	 * Bounds of the repeating-data cursor this processor works within; the public constructor
	 * passes 0 and -1, and these are forwarded to the record calculation and to child processors.
	 */
	private final int												repeatingDataCursorMin;
	private final int												repeatingDataCursorMax;

		/**
		 * Fallback for child indexes with no record: reports this processor's own cursor bounds
		 * and updates no tags.
		 */
		private final RepeatingDataUpdater staticUpdater= new StaticDataUpdater();

	/**
	 * Record per clone, keyed by the clone's index after its template has been removed.
	 */
	private final Map<Integer, RepeatingElementRecord>    	updaters = new HashMap<>();

	/**
	 * Store tag name mapped to the repeat count of the template that declares it; postProcess pads
	 * these tags.
	 */
	private final Map<String, Integer>								currentProcessorTagSizes = new HashMap<>();

	/**
	 * Counters keyed by child index; the list below groups counters per repeating template so a
	 * group's sizes are summed together.
	 */
	private final Map<Integer, ListTagMaxSize>						childrenMaxSizes	= new HashMap<>();
	private final List<List<ListTagMaxSize>>						childrenByTypeMaxSizes = new ArrayList<>();

	/** A tag which indicated how 'long' this processor is. */
	private final ListTagMaxSize										range;

	/**
	 * Where there are no data array tags (or none with any actual data), this flag determines if
	 * repeating groups are repeated once or not.
	 */
	private boolean															repeatedAtLeastOnce;

	/** A chunk splitter which may be defined on a parent and inherited by children. */
	private final ChunkSplitter											inheritedSplitter;

	/**
	 * Stores the chunk splitter actually in use by each child which repeats based on an array tag
	 * data range.
	 */
	private Map<Integer, ChunkSplitter>							splitterForChild;

	private final List<MFNModificationListener>				listeners			= new ArrayList<>();
	/**
	 * Used only to pass allChildrenRemoved events up the chain; copies leave it null.
	 */
	private final RepeatingNodeProcessorImpl					parentProcessor;

	private RepeatingNodeProcessorImpl( FieldActionProcessingContext context, int repeatingDataCursorMin,
			int repeatingDataCursorMax, ListTagMaxSize range, boolean repeatedAtLeastOnce, ChunkSplitter forced, RepeatingNodeProcessorImpl parent )
	{
		this.context = context;
		this.repeatingDataCursorMin = repeatingDataCursorMin;
		this.repeatingDataCursorMax = repeatingDataCursorMax;
		this.range = range;
		this.repeatedAtLeastOnce = repeatedAtLeastOnce;
		this.inheritedSplitter = forced;
		this.parentProcessor = parent;
	}

	public RepeatingNodeProcessorImpl( FieldActionProcessingContext context )
	{

		this( context, 0, -1, null, false, null, null );
	}

	@Override
	public RepeatingNodeProcessorImpl createChild( int childIndex)
	{
    	// The record for this index, or the static fallback, fixes the child's cursor range;
    	// updateTags runs before the child is built.
    	RepeatingDataUpdater repChild = getRepeatingDataUpdaterForChild( childIndex );
    	int childRepeatingDataCursorMin = repChild.getMinRepeatingDataIndex();
    	int childRepeatingDataCursorMax = repChild.getMaxRepeatingDataIndex();
    	repChild.updateTags();

		ListTagMaxSize range = this.childrenMaxSizes.get( childIndex );

		// An index with no counter, such as a non-repeating child, gets a fresh zero counter as
		// its own group, so its size still counts in this processor's maximum.
		if( range == null )
		{
			range = new ListTagMaxSize( 0 );
			this.childrenMaxSizes.put( childIndex, range );
			this.childrenByTypeMaxSizes.add( Collections.singletonList( range ) );
		}

		// An inherited splitter wins over the one recorded per clone, so one set on an ancestor
		// applies to every descendant.
		ChunkSplitter splitter = null;
		if( this.inheritedSplitter != null )
		{
			splitter = this.inheritedSplitter;
		}
		else if( this.splitterForChild != null )
		{
			splitter = this.splitterForChild.get( childIndex );
		}

		return new RepeatingNodeProcessorImpl( this.context, childRepeatingDataCursorMin, childRepeatingDataCursorMax,
				range, this.repeatedAtLeastOnce, splitter, this );
	}

	@Override
	public void postProcess()
	{
		int max = calculateTheMaxSizeForAllTagsInScope();

		padStoreTagsInScope( max );

		if( this.range != null )
		{
			this.range.setSize( max );
		}
	}

	private int calculateTheMaxSizeForAllTagsInScope()
	{
		// Floor is 1 once any template repeated; each group adds up its counters and each store
		// tag contributes its count. Example: groups [2,3] and [4] with a store tag of 1 give 5.
		int max = 0;

		if( this.repeatedAtLeastOnce )
		{
			max = 1;
		}

		// calculate the max of the children
		for( List<ListTagMaxSize> list : this.childrenByTypeMaxSizes)
		{
			int totalMax = 0;
			for( ListTagMaxSize range : list )
			{
				totalMax += range.getSize( );
			}

			// only set the max if it is greater than the previous
			if( totalMax > max )
			{
				max = totalMax;
			}
		}

		// calculate the max of the tags in scope
		for( Map.Entry<String, Integer> entry : this.currentProcessorTagSizes.entrySet() )
		{
			int size = entry.getValue().intValue();

			// only set the max if it is greater than the previous
			if( size > max )
			{
				max = size;
			}
		}

		return max;
	}

	private void padStoreTagsInScope(int max)
	{
		// ensure all the tags in scope are the same length
		for( Map.Entry<String, Integer> entry : this.currentProcessorTagSizes.entrySet() )
		{
			// Each store tag gets a RepeatFinished marker for the shortfall: max 5 and a tag
			// filled 2 times gives RepeatFinished(3).
			this.context.getTagDataStore().setValue( entry.getKey(), new RepeatFinished(max - entry.getValue().intValue()) );
		}
	}

	@Override
	public void processChildRepeatingNodes( MessageFieldNode node )
	{
		processChildRepeatingNodes( node, null );
	}

	@Override
	public void processChildRepeatingNodes(MessageFieldNode node, MessageFieldNode source)
	{
		// Repeating children are gathered first because cloning inserts new children into node and
		// shifts indexes during the walk.
		List<MessageFieldNode> repeatingChildren = new ArrayList<>();
		int childCount = node.getChildCount();
		for( int i = 0; i < childCount; i++ )
		{
			MessageFieldNode child = node.getChild(i);
			if( child.isRepeatingNode() )
			{
				repeatingChildren.add( child );
			}
		}

		for( MessageFieldNode childNode : repeatingChildren )
		{
			List<String> tagNames = new ArrayList<>();
			List<String> storeTagNames = new ArrayList<>();
			getTagNamesToKeyRepeatingNodes(childNode, tagNames, storeTagNames );

			List<ListTagMaxSize> ranges = new ArrayList<>();
			// The received source drives repeats only when one is given and none of the keying
			// tags resolves to a List; otherwise test data decides.
			if( source != null &&
					!hasListTags( tagNames ) )
			{
				repeatUsingSource( node, childNode, tagNames, storeTagNames, source, ranges );
			}
			else
			{
				repeatUsingTestData( node, childNode, tagNames, storeTagNames, ranges );
			}

			if( ranges.size() > 0 )
			{
				childrenByTypeMaxSizes.add( ranges );
			}

			// Clones were inserted after the template, so removing it shifts them down by one,
			// which is why indexes are stored as addFromIndex + i - 1: a template at 2 with clones
			// at 3 and 4 leaves them at 2 and 3.
			childNode.remove();
			if( node.getChildCount() == 0 )
			{
				// Fires only when nothing remains, for example when the only template produced no
				// repeats.
				this.fireAllChildrenRemoved( node );
			}
		}
	}

	private void fireAllChildrenRemoved( MessageFieldNode parent )
	{
		// Notifies this processor's listeners, then each ancestor's in turn.
		for( MFNModificationListener l : this.listeners )
		{
			l.allChildrenRemoved( parent );
		}

		if( this.parentProcessor != null )
		{
			this.parentProcessor.fireAllChildrenRemoved( parent );
		}
	}

	private RepeatingDataUpdater getRepeatingDataUpdaterForChild( int childIndex)
	{
		RepeatingDataUpdater repeatingDataUpdater = updaters.get( childIndex );
		if(repeatingDataUpdater == null)
		{
			repeatingDataUpdater = this.staticUpdater;
		}
		return repeatingDataUpdater;
	}

	private boolean hasListTags( List<String> tagNames )
	{
		if( !tagNames.isEmpty() )
		{
			for( String tagName : tagNames )
			{
				// The first tag holding a List is enough; tags that are missing or scalar are
				// passed over.
				Object value = this.context.getNonIndexedStore().getValue( tagName );
				if( value instanceof List )
				{
					return true;
				}
			}
		}
		return false;
	}

	private void repeatUsingSource(MessageFieldNode parent, MessageFieldNode repeatingNode,
			List<String> tagNames, List<String> storeTagNames, MessageFieldNode source, List<ListTagMaxSize> ranges )
	{
		NameProvider<MessageFieldNode> nameProvider = new ContextAwareNameProvider( this.context );

		// Clones are made once per source child whose context-aware name equals the template's
		// name, numbered from 0 in source order.
		String repeatingNodeName = nameProvider.getName( repeatingNode );

		int addFromIndex = repeatingNode.getIndex() + 1;
		int newNodeCount = 0;
		for( MessageFieldNode receivedChild : source.getChildren() )
		{
			String receivedChildName = nameProvider.getName( receivedChild );
			if( StringUtils.equals( repeatingNodeName, receivedChildName ) )
			{
				MessageFieldNode clonedNode = repeatingNode.cloneNode();
				clonedNode.setRepeatingInstance( newNodeCount );
				parent.addChild( clonedNode, addFromIndex + newNodeCount );

				ListTagMaxSize value = new ListTagMaxSize( 0 );
				this.childrenMaxSizes.put( addFromIndex + newNodeCount - 1, value );
				ranges.add( value );

				newNodeCount++;
			}
		}

		if( newNodeCount > 0 )
		{
			this.repeatedAtLeastOnce = true;
		}

		// Store tags record the count even when it is zero, so padding later fills them to the
		// full maximum.
		for( String storeTagName : storeTagNames )
		{
			this.currentProcessorTagSizes.put( storeTagName, newNodeCount );
		}
	}

	private void repeatUsingTestData( MessageFieldNode parent, MessageFieldNode repeatingNode,
			List<String> tagNames, List<String> storeTagNames, List<ListTagMaxSize> ranges )
	{
		// Tags are resolved against the template node, so context-relative tags see the node being
		// repeated.
		TagValueProvider resolver = new TagValueProvider()
		{
			TagDataStore store = RepeatingNodeProcessorImpl.this.context.getNonIndexedStore();
			@Override
			public Object getValue( String tagName ) throws TagNotFoundException
			{
				return this.store.getValue( tagName, RepeatingNodeProcessorImpl.this.context, null, repeatingNode );
			}
		};

		// set up the splitter.
		ChunkSplitter splitter = this.inheritedSplitter;
		// Without an inherited splitter, the template's own is used and the map is created so
		// createChild can look the splitter up per clone.
		if( splitter == null )
		{
			if( this.splitterForChild == null )
			{
				this.splitterForChild = new HashMap<>();
			}

			splitter = repeatingNode.getRepeatingChunkSplitter();
		}

		// Records are computed only within this processor's cursor range, so nested repeats see
		// just their parent record's slice of the data.
		RepeatingElementRecordSet resultSet = RepeatingElementUtils.calculateRepeatingRecords( resolver,
				tagNames, this.context, this.repeatingDataCursorMin, this.repeatingDataCursorMax, splitter );

		// duplicate the node
		int addFromIndex = repeatingNode.getIndex() + 1;
		int numberOfRepeats = resultSet.getNumberOfRepeats();
    	for(int i=0;i<numberOfRepeats;++i)
    	{
			MessageFieldNode clonedNode = repeatingNode.cloneNode();
			clonedNode.setRepeatingInstance( i );
			parent.addChild( clonedNode, addFromIndex + i );

			int postWalkIndex = addFromIndex + i - 1;
			if( this.splitterForChild != null )
			{
				this.splitterForChild.put( postWalkIndex, splitter );
			}

    		// The record becomes the updater for that clone, giving its child processor its cursor
    		// bounds.
    		this.updaters.put( postWalkIndex, resultSet.getRecord(i));

    		ListTagMaxSize value = new ListTagMaxSize( 0 );

    		this.childrenMaxSizes.put( postWalkIndex, value );
    		ranges.add( value );
    	}

    	if(numberOfRepeats > 0)
    	{
			this.repeatedAtLeastOnce = true;
    	}

		for( String storeTagName : storeTagNames )
		{
			this.currentProcessorTagSizes.put( storeTagName, numberOfRepeats );
		}
	}

	/**
	 * Collects value and store tags from a message's non-repeating descendants; nested repeating
	 * nodes are skipped because they are expanded in their own pass. A repeating leaf yields its
	 * own tags.
	 */
	private void getTagNamesToKeyRepeatingNodes( MessageFieldNode node, Collection<? super String> valueTags, Collection<? super String> storeTags )
	{
		if( node.isMessage() )
		{
			for( MessageFieldNode child : node.getChildren() )
			{
				if( !child.isRepeatingNode() )
				{
					extractTags(valueTags, storeTags, child );

					getTagNamesToKeyRepeatingNodes( child, valueTags, storeTags );
				}
			}
		}
		else if( node.isRepeatingNode() )
		{
			extractTags(valueTags, storeTags, node );
		}
	}

	private static void extractTags(Collection<? super String> valueTags,  Collection<? super String> storeTags, MessageFieldNode node)
	{
		// Expression tags count only when the primary action is enabled; store actions are read
		// regardless.
		if( node.getPrimaryAction().isEnabled() )
		{
			String nodeContents = node.getExpression();
			if(nodeContents != null)
			{
				TagUtils.extractTagNames(nodeContents, valueTags);
			}
		}

		// store actions
		FieldActionGroup stores = node.getFieldActionGroup( ).getActionsOfType( 2 );
		for(FieldAction a : stores)
		{
			((StoreAction)a).getTagNames( storeTags );
		}

		// Context tag names are removed from every value tag gathered so far, not only from this
		// node's.
		if( node.getPrimaryAction() instanceof ContextBasedTagProvider )
		{
			valueTags.removeAll( ( (ContextBasedTagProvider)node.getPrimaryAction() ).getContextTagNames() );
		}
	}

    @Override
	public void addModificationListener( MFNModificationListener l )
    {
    	this.listeners.add( l );
    }

    @Override
	public void removeModificationListener( MFNModificationListener l )
    {
    	this.listeners.remove( l );
    }

	@Override
	public RepeatingNodeProcessorImpl copy( FieldActionProcessingContext context )
	{
		// The copy gets its own range counter, a null parent and no listeners, so events and size
		// updates do not reach the source tree.
		ListTagMaxSize sourceRange = this.range;

		RepeatingNodeProcessorImpl copy = new RepeatingNodeProcessorImpl( context, repeatingDataCursorMin, repeatingDataCursorMax,
				sourceRange != null ? new ListTagMaxSize( sourceRange.size ) : null,
						repeatedAtLeastOnce, inheritedSplitter, null );

		for( Map.Entry<Integer, RepeatingElementRecord> updaterEntry : this.updaters.entrySet() )
		{
			RepeatingElementRecord updater = updaterEntry.getValue();

			// Records are rebuilt against the new context with the same tag names and cursor
			// bounds.
			copy.updaters.put( updaterEntry.getKey(), new RepeatingElementRecord( context, updater.getTagNames(), updater.getMinRepeatingDataIndex(), updater.getMaxRepeatingDataIndex() ) );
		}

		copy.currentProcessorTagSizes.putAll( this.currentProcessorTagSizes );

		// The identity map keeps sharing intact: a counter held both in childrenMaxSizes and in a
		// group list becomes one new object in the copy, so summing in the copy still sees sizes
		// written through the index map.
		Map<ListTagMaxSize, ListTagMaxSize> copiedSizes = new IdentityHashMap<>();
		for( Map.Entry<Integer, ListTagMaxSize> entry : this.childrenMaxSizes.entrySet() )
		{
			copy.childrenMaxSizes.put( entry.getKey(), copySize( entry.getValue(), copiedSizes ) );
		}

		for( List<ListTagMaxSize> list : this.childrenByTypeMaxSizes )
		{
			List<ListTagMaxSize> ranges = new ArrayList<>();
			for(ListTagMaxSize size : list )
			{
				ranges.add( copySize( size, copiedSizes ) );
			}
			copy.childrenByTypeMaxSizes.add( ranges );
		}

		if( this.splitterForChild != null )
		{
			copy.splitterForChild = new HashMap<>( this.splitterForChild );
		}

		return copy;
	}

	/**
	 * Returns the copy already made for this exact instance, or makes and remembers one with the
	 * same size.
	 */
	private static ListTagMaxSize copySize( ListTagMaxSize source, Map<ListTagMaxSize, ListTagMaxSize> copies )
	{
		ListTagMaxSize copied = copies.get( source );
		if( copied == null )
		{
			copied = new ListTagMaxSize( source.size );
			copies.put( source, copied );
		}
		return copied;
	}

	/**
	 * Used where no record exists, so a child inherits the parent's cursor range unchanged.
	 */
	private class StaticDataUpdater implements RepeatingDataUpdater
	{
		@Override
    	public void updateTags()
    	{
		}

    	@Override
    	public int getMinRepeatingDataIndex()
    	{
    		return RepeatingNodeProcessorImpl.this.repeatingDataCursorMin;
    	}

		@Override
    	public int getMaxRepeatingDataIndex()
    	{
    		return RepeatingNodeProcessorImpl.this.repeatingDataCursorMax;
    	}
	}
}
