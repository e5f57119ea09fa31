package com.talnoro.records;

import java.util.ArrayList;

/**
 * The options of a custom record layout, in the order they were given.
 */
public class CustomRecordLayoutOptions extends ArrayList<String> {

    private static final long serialVersionUID = 1L;
}
