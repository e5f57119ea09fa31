package com.talnoro.records;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Record layout class, notably use by the Fixed Record Layout and the Delimited layout
 */
public class RecordLayout {

	/**
	 * For building a RecordLayout object.
	 */
	public static class Builder {
		private String m_bName = "";
		private final List<RecordField> m_bFields = new ArrayList<RecordField>();
		private RecordLayoutType m_bType = RecordLayoutType.FixedWidth;
		private DelimitedRecordLayoutOptions m_delimOptions = new DelimitedRecordLayoutOptions();
		private CustomRecordLayoutOptions m_customOptions = new CustomRecordLayoutOptions();

		public Builder setName(String name) {
			m_bName = name;
			return this;
		}

		public Builder addField(RecordField field) {
			m_bFields.add(field);
			return this;
		}

		public Builder setType(RecordLayoutType type) {
			m_bType = type;
			return this;
		}

		public RecordLayout build() {
			// Built layouts always get the fixed id "RecordLayoutSchema" and length -1, so
			// registering two of them in the manager makes the later one replace the earlier by
			// id.
			RecordLayout recordLayout = new RecordLayout("RecordLayoutSchema", m_bName, -1, new ArrayList<RecordLayoutPostProcessor>());
			recordLayout.setType(m_bType);
			recordLayout.m_fields.addAll(m_bFields);
			// Custom options are merged into the layout's own options object, while delimited
			// options below are assigned by reference, so later edits to the builder's delimited
			// options reach the built layout.
			recordLayout.getCustomOptions().addAll(this.m_customOptions);
			recordLayout.setDelimitedOptions(this.m_delimOptions);
			return recordLayout;
		}
		
		/**
		 * Set the custom options to be copied into the RecordLayout that will be built
		 * @param customOptions
		 */
		public void setCustomOptions(CustomRecordLayoutOptions customOptions) {
			this.m_customOptions = customOptions;
		}
		
		public void setDelimetedOptions(DelimitedRecordLayoutOptions delimOptions) {
			this.m_delimOptions = delimOptions;
		}
	}

	private final String m_id;
	private String m_name;
	private final int m_length;
	private final List<RecordField> m_fields = new ArrayList<RecordField>();
	private final List<RecordLayoutPostProcessor> m_processors;
	private RecordLayoutType m_type;
	private final CustomRecordLayoutOptions m_customRecordLayoutOptions = new CustomRecordLayoutOptions();
	private DelimitedRecordLayoutOptions m_delimitedOptions = new DelimitedRecordLayoutOptions();

	public RecordLayout(String id, String name, int length, List<RecordLayoutPostProcessor> processors) {
		this(id, name, length, processors, RecordLayoutType.Unknown);
	}

	private RecordLayout(String id, String name, int length, List<RecordLayoutPostProcessor> processors,
			RecordLayoutType type) {
		this.m_id = id;
		this.m_name = name;
		this.m_length = length;
		this.m_processors = processors;
		this.m_type = type;
	}

	public String getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		this.m_name = name;
	}

	public int getLength() {
		return m_length;
	}

	public String getInfo() {
		return "Record";
	}

	public List<RecordLayoutPostProcessor> getProcessors() {
		return m_processors;
	}

	public RecordLayoutType getType() {
		return m_type;
	}

	public void setType(final RecordLayoutType type) {
		this.m_type = type;
	}

	public Iterable<RecordField> getFields() {
		return m_fields;
	}

	public RecordField getField(int i) {
		return m_fields.get(i);
	}

	public int getNumberOfFields() {
		return m_fields.size();
	}

	public void addField(RecordField field) {
		m_fields.add(field);
	}

	/**
	 * Get the sum of the custom alignment lengths of all fields
	 */
	public int getTotalFieldLength() {
		int length = 0;
		for (RecordField field : m_fields) {
			// Every field must have a format with alignment properties; a field without them fails
			// here. With no fields the total is 0.
			length += field.getFormat().getAlignmentProperties().getCustomLength();
		}
		return length;
	}

	public CustomRecordLayoutOptions getCustomOptions() {
		return this.m_customRecordLayoutOptions;
	}

	public DelimitedRecordLayoutOptions getDelimitedOptions() {
		return this.m_delimitedOptions;
	}

	public void setDelimitedOptions(DelimitedRecordLayoutOptions delimOptions) {
		this.m_delimitedOptions = delimOptions;
	}

	/**
	 * Create a copy of the record fields so it can be edited without
	 * unintentionally changing the original.
	 */
	public List<RecordField> createMutableCopyOfRecordFields() {
		final List<RecordField> copy = new ArrayList<RecordField>();
		copy.addAll(m_fields);
		return copy;
	}

	/**
	 * If true indicates all of the fields in this layout are of a fixed length.
	 */
	public boolean isFixedLength() {
		// A single conditional, optional or repeating field makes the whole layout variable
		// length; an empty layout counts as fixed length.
		for (final RecordField field : m_fields) {
			if (field.getInclusion() == RecordField.Inclusion.Conditional ||
					field.getInclusion() == RecordField.Inclusion.Optional ||
					field.containsRepeatingReferences()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * If true indicates that the layout's expected total length is equal to that
	 * required by all of its fields.
	 */
	public boolean isCorrectLength(int length) {
		// Compares against the sum of custom field lengths, not against the stored layout length,
		// which may be -1 for built layouts.
		if (length == getTotalFieldLength()) {
			return true;
		}
		return false;
	}

	/**
	 * @param contents
	 *            the contents of the byte array to inspect
	 * @returns true if the first non-grouping field default value is a byte match for the
	 *          start of the contents being inspected
	 */
	public boolean canMatchADefaultValue(byte[] contents) {
		if (m_fields.size() > 0) {
			RecordField recordField = null;
			// Grouping fields carry no bytes of their own, so the first non-grouping field is the
			// one whose default value can start the contents.
			for (int i = 0; i < m_fields.size(); i++) {
				final RecordField tmp = m_fields.get(i);
				if (!tmp.isGroupingField()) {
					recordField = tmp;
					break;
				}
			}
			if (recordField != null) {
				final String defaultValue = recordField.getDefaultValue();
				if (defaultValue != null && !"".equals(defaultValue)) {
					// Encodes with the platform default charset, so a match depends on that
					// charset agreeing with how the contents were encoded.
					final byte[] valueBytes = defaultValue.getBytes();
					if (contents.length >= valueBytes.length) {
						// Compares only a prefix: a default of "AB" matches contents "ABC" but not
						// "A".
						final byte[] copyOf = Arrays.copyOf(contents, valueBytes.length);
						if (Arrays.equals(valueBytes, copyOf)) {
							return true;
						}
					}
					// A non-empty default that is not a prefix rules out a match; fields after the
					// first non-grouping one are never tried.
					return false;
				}
			}
			return false;
		}
		return false;
	}

}
