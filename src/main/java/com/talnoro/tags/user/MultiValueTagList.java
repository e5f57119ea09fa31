package com.talnoro.tags.user;

import java.util.ArrayList;

/**
 * The values of a tag that has been given several values, in the order they were given.
 */
public class MultiValueTagList extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;
}
