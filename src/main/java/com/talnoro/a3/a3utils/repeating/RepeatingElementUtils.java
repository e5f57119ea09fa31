/*
 * Turns resolved tag values into chunk records. The package-level calculateRepeatingRecords first
 * sorts tags into scalar tags and list tags and works out the last row index. It then hands off to
 * the private overload, which walks every row from the start index to that last index, slices one
 * value per list tag, and asks the ChunkSplitter whether the row opens a new record or extends the
 * last one. All records share one set of list tag names.
 */
package com.talnoro.a3.a3utils.repeating;

import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.TagValueProvider;
import com.talnoro.tags.UserTagConstants;
import com.talnoro.utils.GeneralUtils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A utility involved in indexing blocks of tags. Broken down from the {@link RepeatingNodeProcessorImpl}
 */
class RepeatingElementUtils {

	/**
	 * This algorithm recieves the List tag values from the tag resolver and processes through them 
	 *  to decide based on content where each block needs to be indexed. 
	 *  
	 * @param resolver The tag resolver.
	 * @param valueTags The tags that hold values which may be a scalar of a list of scalars
	 * @param context The context to reach the index contexts with.
	 * @param from the start of the repeating tags.
	 * @param to this end of the repeating tags.
	 * @param splitter the way we know what new rows need to be
	 *  
	 * @return A set of row records.
	 */
	static RepeatingElementRecordSet calculateRepeatingRecords(TagValueProvider resolver,
			Collection<String> valueTags, FieldActionProcessingContext context, int from, int to,
			ChunkSplitter splitter) {

		// The LinkedHashMap keeps list tags in the iteration order of valueTags, so the columns
		// line up with the same tags in every row slice.
		Set<String> singletonTags = new HashSet<String>();
		Map<String,List<?>> listTags = new LinkedHashMap<String,List<?>>();
		
		final int cursorMax = findMaxBasedOnAvailableListTagSizes(resolver, valueTags, from, to,
				singletonTags, listTags);
		
		// This is a live key view of the map, and it is handed to every record as its tag names.
		final Set<String> listTagNames = listTags.keySet();
		List<List<?>> orderListTagValues = new ArrayList<List<?>> (listTags.values());
		
		return calculateRepeatingRecords(singletonTags, listTagNames, orderListTagValues, 
				context, from, cursorMax, splitter);
		
	}

	/**
	 * 
	 * General purpose method for finding the repeating chunks in a data set.
	 * 
	 * Terminology:
	 * 
	 * singletonTags - tags associated with single values
	 * valueTags -  tags names that are associated with list data
	 * listTagData - one list per tag, holding the rows associated with that tag
	 *     
	 * So if a node has a List of 2 values, and a single value 7    
	 *    - singletonTags has one tag name with the value 7
	 *    - valueTags has the tag associated with the list
	 *    - listTagData gets one column, containing the 2 rows
	 * 
	 * Each row is sliced across all columns with {@link GeneralUtils#sliceToConstantWidth}.
	 * Each time the splitter reports a new chunk a new {@link RepeatingElementRecord record} is created,
	 * otherwise the upper bound of the current record is extended by one.
	 * 
	 * @return the set of records found
	 */
	private static RepeatingElementRecordSet calculateRepeatingRecords(Set<String> singletonTags,
			Set<String> valueTags, List<List<?>> listTagData, 
			FieldActionProcessingContext context, int cursorMin, int cursorMax,
			ChunkSplitter splitter) {

		List<RepeatingElementRecord> records = new ArrayList<RepeatingElementRecord>();

		/*
		 * Iterate through each row looking for tag values that are associated with Lists
		 * and create an element record for each of the times we see different values.
		 */
		List<?> prevRowValues = null;
		List<?> thisRowValues = null;
		// Both bounds are inclusive: cursorMin 2 and cursorMax 4 visit rows 2, 3 and 4.
		for (int rowPointer = cursorMin; rowPointer <= cursorMax; rowPointer++) {
			prevRowValues = thisRowValues;
			thisRowValues = GeneralUtils.sliceToConstantWidth(listTagData, rowPointer);
			
			// On the first row prevRowValues is null. If the splitter declines a row while there
			// are no records yet, the row is dropped, so with NULL_ROW any leading all-null rows
			// belong to no record.
			if (splitter.nextChunk(prevRowValues, thisRowValues)){
				records.add(new RepeatingElementRecord(context, valueTags, rowPointer, rowPointer));
			} else if (!records.isEmpty()) {
				// Records are immutable, so the last one is replaced by a record with the same
				// lower bound and this row as its upper bound. For example, rows 0 to 2 holding
				// [a], [null], [b] under NULL_ROW give the records 0 to 1 and 2 to 2.
				RepeatingElementRecord extend = records.remove(records.size() - 1);
				records.add(new RepeatingElementRecord(context, valueTags, extend.getMinRepeatingDataIndex(),
						rowPointer));
			} 
		}

		return new RepeatingElementRecordSet(singletonTags, records);
	}

	
	/**
	 * Add the values associated with {@code valueTags} into the managed Lists or scalars.
	 * It also calculates the maximum number of repeats based on the size of the lists. 
	 */
	private static int findMaxBasedOnAvailableListTagSizes(TagValueProvider resolver, Collection<String> valueTags,
			int lowerBound, int upperBound, Collection<String> singletonTags, Map<String, List<?>> listTags) {

		RepeatingNodeProcessorImpl.ListTagMaxSize m = new RepeatingNodeProcessorImpl.ListTagMaxSize(upperBound);

		// When the upper bound is MAX_UNKNOWN, every list tag reports its last row; otherwise only
		// data model tags do.
		boolean updateMaxCursor = upperBound == RepeatingDataUpdater.MAX_UNKNOWN;

		for (String tagName : valueTags) {
			// Any value that is not a List, including null, counts as a singleton tag.
			Object value = resolver.getValue(tagName);

			if (value instanceof List) {
				List<?> list = (List<?>) value;

				// In case of datamodel collections consider that [] really 
				// refers to [0:<size>)
				boolean dataModel = UserTagConstants.isDataModelTag(tagName);
				
				if (updateMaxCursor || dataModel) {
					// alter the maximum cursor size to include the
					// 'from' value.
					m.setSize(lowerBound + list.size() - 1);

					// pad out empty values for from -> 0 (prior to the start index)
					if (dataModel) {
						// A data model list is indexed from 0, so lowerBound leading nulls are
						// added to line element 0 up with row lowerBound. For example, lowerBound
						// 2 turns [x, y] into [null, null, x, y].
						list = nCopiesOfNullBefore(lowerBound, list);
					}
				}

				listTags.put(tagName, list);
			} else {
				singletonTags.add(tagName);
			}
		}

		final int cursorMax = m.getSize();
		return cursorMax;
	}

	private static List<?> nCopiesOfNullBefore(int numOfCopies, final List<?> list) {
		// This is a read-only view, not a copy: reads past the padding go straight to the wrapped
		// list, and the size follows it.
		return new AbstractList<Object>() {
			@Override
			public Object get(int index) {
				if (index < numOfCopies) {
					return null;
				}
				return list.get(index - numOfCopies);
			}

			@Override
			public int size() {
				return numOfCopies + list.size();
			}
		};
	}
}
