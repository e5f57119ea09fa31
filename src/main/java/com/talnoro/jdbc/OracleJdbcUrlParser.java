package com.talnoro.jdbc;

import java.util.regex.Pattern;

class OracleJdbcUrlParser extends RegexJdbcUrlParser {

	static final int DEFAULT_PORT = 1521;

	/**
	 * Parses a JDBC connection URL from the general form of:<br>
	 * <code>jdbc:oracle:thin:[&lt;user&gt;/&lt;password&gt;]@[ldap:][//]&lt;host&gt;[:&lt;1-65535&gt;][/|:]&lt;database&gt;[/&lt;logical&gt;]</code><br>
	 * Specifying the port, when an LDAP address, or otherwise, are optional and will default to port: 1521
	 */
	public OracleJdbcUrlParser() {
		// The start group covers everything up to the host, including any user, password, "@",
		// "ldap:" and "//", so getUrl can rebuild the URL around a replaced host or port.
		super(Pattern.compile(
				// Prefix
				"^(?<start>jdbc:oracle:thin:(?:(?:(?<user>\\w+)(?:/(?<password>[^@]+))?)?"
				// Optional (LDAP/RAC)
				+ "@(?:ldap:)?(?://)?)?)"
				// Host address: IPv6 (including optional square brackets) or basic host names/addresses
				+ "(?<host>\\[[a-f0-9:.]+\\]+|[a-z0-9-._~%]+)"

				// Optional port
				+ "(?::(?<port>\\d+))?"
				// Suffix (database, RAC or LDAP entries/domains)
				+ "(?<end>[/:].*)$",
				Pattern.CASE_INSENSITIVE
			), DEFAULT_PORT);
	}
}
