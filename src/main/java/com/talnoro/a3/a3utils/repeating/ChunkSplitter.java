/*
 * Strategies that decide, row by row, whether a row of list values starts a new chunk of repeating
 * data or continues the current one. Each constant also supplies localized short and long
 * descriptions, and BACKWARD_COMPATIBLE is an alias for NULL_ROW.
 */
package com.talnoro.a3.a3utils.repeating;

import com.talnoro.a3.nls.GHMessages;

import java.util.List;

public enum ChunkSplitter {
	NULL_ROW {

		@Override
		boolean nextChunk(List<?> prevRow, List<?> nextRow) {
			// Any non-null value starts a chunk, while an all-null or empty row continues one. For
			// example, [a, null] starts a chunk and a following [null, null] extends it.
			return hasNonNull(nextRow);
		}

		private boolean hasNonNull(List<?> nextRow) {
			for(Object o : nextRow)
				if(o != null)
					return true;
			return false;
		}

		@Override
		public String getShortDescription() {
			return GHMessages.ChunkSplitter_nullIndicatesRepeat;
		}

		@Override
		public String getLongDescription() {
			return GHMessages.ChunkSplitter_useNullsMenuItem;
		}
		
	}, 
	DUPLICATE_ROW {

		@Override
		boolean nextChunk(List<?> prevRow, List<?> nextRow) {
			
			if (prevRow == null){
				// The first row has no previous row, so the NULL_ROW rule decides it.
				return NULL_ROW.nextChunk(prevRow, nextRow);
			}
			
			// List.equals compares element by element, so [1, 2] followed by [1, 2] extends the
			// chunk, while a following [1, 3] starts a new one.
			return !nextRow.equals(prevRow);
		}

		@Override
		public String getShortDescription() {
			return GHMessages.ChunkSplitter_duplicateIndicatesRepeat;
		}

		@Override
		public String getLongDescription() {
			return GHMessages.ChunkSplitter_useDuplicatesMenuItem;
		}
		
	},
	;
	
	abstract boolean nextChunk(List<?> prevRow, List<?> nextRow);
	
	public abstract String getShortDescription();
	
	public abstract String getLongDescription();
	
	public static final ChunkSplitter BACKWARD_COMPATIBLE = NULL_ROW;
}
