package com.talnoro.records;

/**
 * The options of a delimited record layout.
 */
public class DelimitedRecordLayoutOptions {
}
