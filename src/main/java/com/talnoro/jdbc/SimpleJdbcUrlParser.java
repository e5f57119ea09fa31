package com.talnoro.jdbc;

import java.util.regex.Pattern;

class SimpleJdbcUrlParser extends RegexJdbcUrlParser {

	private static final String DEFAULT_URL_PREFIX = "(?:[a-z0-9+.-]+:)+\\/\\/";
	private static final String DEFAULT_URL_SUFFIX_CHARS = "/;:?#";

	/**
	 * Parse a basic JDBC URL in the form of<br>
	 * <code>jdbc:[drivertype]//[database]</code><br>
	 * Or<br>
	 * <code>[[IPv4] | [IPv6]]</code><br>
	 * Each part, when present and not necessary for this parser to process, is group with the name '(?&lt;start&gt;)'
	 */
	public SimpleJdbcUrlParser() {
		this(null, null, null);
	}

	/**
	 * Parse a basic JDBC connection URL in the general form of:<br>
	 * <code>[prefix][host name][:port][suffix-chars][...]</code><br>
	 * The host name can also be an IPv4 and v6
	 *
	 * @param defaultPort A default port to use if a port is not present in the URL
	 */
	public SimpleJdbcUrlParser(Integer defaultPort) {
		this(null, null, defaultPort);
	}

	/**
	 * Parse a basic JDBC connection URL in the general form of:<br>
	 * <code>[prefix][host name][:port][suffix-chars][...]</code><br>
	 * The host name can also be an IPv4 and v6
	 *
	 * @param prefix The prefix to be parsed or <code>null</code> to default to <code>(?:[a-z0-9+.-]+:)+\/\/</code>, case-insensitive
	 * @param suffixChars The characters to begin the suffix group (group 'end') or <code>null</code> to default to <code>/;:?#</code>
	 * @param defaultPort A default port to use
	 */
	public SimpleJdbcUrlParser(String prefix, String suffixChars, Integer defaultPort) {
		// \Q...\E quotes the prefix and suffix chars literally, so "?" or "." in them are not
		// regex operators; a prefix or suffix set containing "\E" would break the quoting.
		super(Pattern.compile("^(?<start>" + (prefix != null ? "\\Q" + prefix + "\\E" : DEFAULT_URL_PREFIX) + ")"
				+ HOST_PATTERN + (defaultPort != null ? OPTIONAL_PORT_PATTERN : PORT_PATTERN)

				// Suffix
				// We match possible JDBC URL chars from the starting required section ([:/]), but get
				// the pre/host/port to see if they are correct, supported JDBC URLs
				+ "(?<end>[\\Q" + (suffixChars != null ? suffixChars : DEFAULT_URL_SUFFIX_CHARS) + "\\E].*)?$",
				Pattern.CASE_INSENSITIVE),
			defaultPort);
	}
}
