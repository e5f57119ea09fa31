/*
 * Tag-bearing expression strings that are resolved against a tag data store each time a value is
 * requested, through TagDataStoreTagReplacer. The numeric subclasses take the resolved object's
 * text and hand it to a parser function supplied at construction. Their primitive constructors
 * store the number as a string, so a fixed number goes through the same resolve-and-parse path. A
 * null resolution, or text that does not parse, ends in NumberFormatException.
 */
package com.talnoro.tags;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;

public final class TagExpressions {
	private TagExpressions() { 
		// Prevent instantiation
	}
	
	public static class StringTagExpression extends TagExpression {			
		public StringTagExpression(String expression) {
			super(expression);
		}
		
		public String getString(TagDataStore tds) throws TagNotFoundException {
			Object v  = super.resolveExpression(tds);
			// A null resolution stays null instead of becoming the text "null".
			return (v!=null) ? v.toString() : null;
		}
	}
	

	public static class DoubleTagExpression extends NumericTagExpression<Double> {
		public DoubleTagExpression(double d) {
			// For example, 1.5 is kept as the expression "1.5" and parsed back each time a value
			// is requested.
			this(String.valueOf(d));			
		}
		
		public DoubleTagExpression(String expression) {
			super(expression, new Function<String, Double>() {
				@Override
				public Double apply(String text) {
					return Double.parseDouble(text);
				}
			});
		}
		
		public double getDouble(TagDataStore tds) {
			return getValue(tds);
		}
	}
	
	public static class FloatTagExpression extends NumericTagExpression<Float> {

		public FloatTagExpression(float d) {
			this(String.valueOf(d));			
		}
		
		public FloatTagExpression(String expression) {
			super(expression, new Function<String, Float>() {
				@Override
				public Float apply(String text) {
					return Float.parseFloat(text);
				}
			});
		}
				
		public float getFloat(TagDataStore tds) throws TagNotFoundException, NumberFormatException {
			return getValue(tds);
		}				
	}

	public static class IntTagExpression extends NumericTagExpression<Integer> {
		public IntTagExpression(int i) {
			this(String.valueOf(i));			
		}
				
		public IntTagExpression(String expression) {
			super(expression, new Function<String, Integer>() {
				@Override
				public Integer apply(String text) {
					return Integer.parseInt(text);
				}
			});
		}	
		
		public int getInt(TagDataStore tds) throws TagNotFoundException, NumberFormatException {
			return getValue(tds);
		}
	}
	
	public static class LongTagExpression extends NumericTagExpression<Long> {
		public LongTagExpression(int i) {
			this(String.valueOf(i));			
		}
		
		public LongTagExpression(String expression) {
			super(expression, new Function<String, Long>() {
				@Override
				public Long apply(String text) {
					return Long.parseLong(text);
				}
			});
		}			
		
		public long getLong(TagDataStore tds) throws TagNotFoundException, NumberFormatException {
			return getValue(tds);
		}
	}
	
	public static class ShortTagExpression extends NumericTagExpression<Short> {
		public ShortTagExpression(short i) {
			this(String.valueOf(i));			
		}
		
		public ShortTagExpression(String expression) {
			super(expression, new Function<String, Short>() {
				@Override
				public Short apply(String text) {
					return Short.parseShort(text);
				}
			});
		}
		
		public long getShort(TagDataStore tds) throws TagNotFoundException, NumberFormatException {
			return getValue(tds);
		}
	}

	/**
	 * Base for the numeric expressions: it resolves the expression and converts the result's
	 * toString text with the stored parser.
	 */
	private static abstract class NumericTagExpression<T extends Number> extends TagExpression {

		private final Function<String, T> m_parser;

		public NumericTagExpression(String expression, Function<String, T> parser) {
			super(expression);
			m_parser = parser;
		}

		public T getValue(TagDataStore tds) throws TagNotFoundException, NumberFormatException {
			Object val = resolveExpression(tds);
			if (val == null) {
				// A null resolution is turned into NumberFormatException so callers see the same
				// exception type as for unparseable text.
				throw new NumberFormatException("null");
			}
			return m_parser.apply(val.toString());
		}
	}

	public static abstract class TagExpression {
		private final String m_expression;
		
		public TagExpression(String expression) {
			// A null expression is rejected with NullPointerException at construction, so later
			// resolution always has text to work on.
			Preconditions.checkNotNull(expression);
			m_expression = expression;
		}

		/**
		 * @return The expression containing tag usages.
		 */
		public String getExpression() {
			return m_expression;
		}
		
		/**
		 * @param tds 
		 * @return The expression value with any tags resolved
		 * @throws TagNotFoundException
		 */
		final public Object resolveExpression(final TagDataStore tds) throws TagNotFoundException {
			// Resolution happens again on every call with no caching, so the result follows the
			// store's current values.
			return TagDataStoreTagReplacer.processTaggedString(tds, m_expression);
		}
		
		@Override
		public String toString() {
			return getExpression();
		}
	}
}
