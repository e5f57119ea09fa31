/*
 * Two end-of-data choices, restarting from the start or using a fixed value, each giving its
 * display text from GHMessages.
 */
package com.talnoro.fieldactions.masking;

import com.talnoro.a3.nls.GHMessages;

public enum EndOfData {
	RETURN_TO_START {
		@Override
		public String getRenderName() {
			return GHMessages.EndOfData_returnStart;
		}
	},

	USE_FIXED_VALUE {
		@Override
		public String getRenderName() {
			return GHMessages.EndOfData_useFixedValue;
		}
	};

	public abstract String getRenderName();
}
