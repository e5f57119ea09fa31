package com.talnoro.fieldactions.value.formatting;

import java.text.ParseException;
import java.util.Properties;

public interface CustomFormat {
	
	/**
	 * @return The names of the properties that you expect the {@link #format(String, Properties)} method to be called with.
	 */
	String[] getPropertyNames();
	
	/**
	 * Receives the category's parameters with tags already substituted.
	 */
	String format(String text, Properties properties) throws ParseException;
    
    String reverseFormat(String text, Properties properties) throws ParseException;
	
}
