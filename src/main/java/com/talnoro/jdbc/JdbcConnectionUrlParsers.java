package com.talnoro.jdbc;

import java.util.ArrayList;
import java.util.List;

public class JdbcConnectionUrlParsers {

	public interface JdbcUrlParser {
		boolean supports(String url);
		JdbcUrl parse(String url);
	}

	/**
	 * Parsers are tried in list order and the first whose pattern matches the whole URL wins, so
	 * the catch-all SimpleJdbcUrlParser must stay last.
	 */
	private static final List<JdbcUrlParser> parsers = registerUrlParsers();

	private JdbcConnectionUrlParsers() {}

	private static List<JdbcUrlParser> registerUrlParsers() {
		List<JdbcUrlParser> parsers = new ArrayList<>();

		parsers.add(new SimpleJdbcUrlParser("jdbc:mysql://", "/", 3306));
		parsers.add(new SimpleJdbcUrlParser("jdbc:jtds:sqlserver://", ";/", 1433));
		parsers.add(new SimpleJdbcUrlParser("jdbc:derby://", "/", 1527));
		parsers.add(new SimpleJdbcUrlParser("jdbc:db2://", "/", 50000));
		parsers.add(new SimpleJdbcUrlParser("jdbc:as400://", "/", 446));
		parsers.add(new SimpleJdbcUrlParser("jdbc:postgresql://", "/", 5432));
		parsers.add(new SimpleJdbcUrlParser("jdbc:sqlserver://", ";", 1433));
		parsers.add(new SimpleJdbcUrlParser("jdbc:compositesw:dbapi@", "?", 9401));
		parsers.add(new SimpleJdbcUrlParser("jdbc:sybase:Tds:", "/", 5000));

		parsers.add(new OracleJdbcUrlParser());

		// Catch-all with no default port: it only matches URLs that carry an explicit port.
		parsers.add(new SimpleJdbcUrlParser());

		return parsers;
	}

	/**
	 * Parse the given JDBC connection URL using a number of regexes
	 *
	 * @param url The JDBC connection URL to parse
	 * @return The parsed {@link JdbcUrl}, or <code>null</code> if it is malformed or not supported
	 */
	public static JdbcUrl parse(String url) {
		url = url.replaceAll("\\s", "");

		for (JdbcUrlParser parser : parsers) {
			if (parser.supports(url)) {
				return parser.parse(url);
			}
		}

		// Reached when no parser's pattern matches the whole URL.
		return null;
	}
}
