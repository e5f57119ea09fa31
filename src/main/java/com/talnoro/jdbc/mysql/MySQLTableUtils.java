/*
 * Takes all behaviour from BasicTableUtils unchanged and adds no members of its own.
 */
package com.talnoro.jdbc.mysql;

import com.talnoro.jdbc.BasicTableUtils;

public class MySQLTableUtils extends BasicTableUtils {
}
