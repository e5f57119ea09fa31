package com.talnoro.jdbc;

import com.talnoro.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexJdbcUrlParser implements JdbcConnectionUrlParsers.JdbcUrlParser {

    protected static final String HOST_PATTERN = "(?<host>\\[[a-f0-9:.]+\\]+|[a-z0-9-._~%]+)";

	protected static final String PORT_PATTERN = "(?::(?<port>\\d+))";
	protected static final String OPTIONAL_PORT_PATTERN = "(?::(?<port>\\d+))?";

	private final Pattern urlPattern;
	private final Integer defaultPort;

	/**
	 * Parses a JDBC connection URL using a custom regex pattern.<br>
	 * The regex pattern is required to contain 4 groups, matching the:<br>
	 * <code>(?&lt;start&gt;) - All parts before the host name and before the port (if applicable)<br>
	 * (?&lt;host&gt;) - Host name (can be a general name, or a v4/v6 IP)<br>
	 * (?&lt;port&gt;) - Port (if applicable), numbers only <br>
	 * (?&lt;end&gt;) - All parts after the host name and after the port (if applicable) </code><br>
	 * Without a default port, the JDBC URL must specify the port
	 *
	 * @param urlPattern The pattern used to extract the JDBC connection URL parts<br>Intended to match a full URL
	 */
	public RegexJdbcUrlParser(Pattern urlPattern) {
		this(urlPattern, null);
	}

	/**
	 * Parses a JDBC connection URL using a custom regex pattern.<br>
	 * The regex pattern is required to contain 4 groups, matching the:<br>
	 * <code>(?&lt;start&gt;) - All parts before the host name and before the port (if applicable)<br>
	 * (?&lt;host&gt;) - Host name (can be a general name, or a v4/v6 IP)<br>
	 * (?&lt;port&gt;) - Port (if applicable), numbers only <br>
	 * (?&lt;end&gt;) - All parts after the host name and after the port (if applicable) </code><br>
	 * Specifying the port in the JDBC URL is optional if the given default port is not <code>null</code>
	 *
	 * @param urlPattern The pattern used to extract the JDBC connection URL parts<br>Intended to match a full URL
	 * @param defaultPort The default port to use when the given URL doesn't specify one
	 */
	public RegexJdbcUrlParser(Pattern urlPattern, Integer defaultPort) {
		this.urlPattern = verifyNamedGroupsExist(urlPattern);
		this.defaultPort = defaultPort;
	}

	/**
	 * Only checks the group syntax appears in the pattern text, not that the groups can match; a
	 * missing group fails at construction instead of at parse time.
	 */
	private Pattern verifyNamedGroupsExist(Pattern urlPattern) {
		String pattern = urlPattern.pattern();

		// We are specifying the named groups as "(?<start>" etc. to avoid confusing nested groups
		if (!pattern.contains("(?<start>") || !pattern.contains("(?<host>") ||
			!pattern.contains("(?<port>") || !pattern.contains("(?<end>")) {
			throw new IllegalArgumentException("Regex must contain groups [start, host, port, end]");
		}

		return urlPattern;
	}

	@Override
	public boolean supports(String url) {
		// The whole URL must match, not just a prefix.
		return urlPattern.matcher(url).matches();
	}

	@Override
	public JdbcUrl parse(String url) {
		if (url == null) {
			return null;
		}

		Matcher m = urlPattern.matcher(url);

		if (!m.matches()) {
			return null;
		}

		String start = m.group("start");
		String host = m.group("host");
		String port = m.group("port");

		// With no default port a port-less match is rejected here rather than yielding an unusable
		// JdbcUrl.
		if (StringUtils.isBlankOrNull(port) && defaultPort == null) {
			throw new IllegalArgumentException("Matched url without port but no default port was given");
		}

		String end = m.group("end");

		// The parsed parts are captured once; setters only override host and port, while start and
		// end stay fixed.
		return new JdbcUrl() {
			private Integer overriddenPort;
			private String overriddenHost;

			@Override
			public void setPort(Integer port) {
				overriddenPort = port;
			}

			@Override
			public void setHost(String host) {
				overriddenHost = host;
			}

			@Override
			public Integer getPort() {
				// An explicit override wins over the port parsed from the URL.
				if (overriddenPort != null) {
					return overriddenPort;
				}
				if (StringUtils.isBlankOrNull(port)) {
					return null;
				}
				// The port group is digits only but is not range-checked, so a value past
				// Integer.MAX_VALUE throws NumberFormatException.
				return Integer.valueOf(port);
			}

			@Override
			public int getPortOrDefault() {
				Integer port = getPort();
				if (port == null) {
					// Unboxing a null defaultPort would throw, but parse rejects a port-less URL
					// when no default exists.
					return defaultPort;
				}
				return port;
			}

			@Override
			public String getHost() {
				if (overriddenHost != null) {
					return overriddenHost;
				}
				return host;
			}

			@Override
			public String getUrl() {
				StringBuilder url = new StringBuilder();
				url.append(start);
				url.append(getHost());

				Integer port = getPort();
				if (port != null) {
					url.append(":");
					url.append(port);
				}

				if (end != null) {
					url.append(end);
				}
				return url.toString();
			}
		};
	}
}
