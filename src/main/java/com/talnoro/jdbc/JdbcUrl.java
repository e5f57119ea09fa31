package com.talnoro.jdbc;

public interface JdbcUrl {

	void setPort(Integer port);

	void setHost(String host);

	Integer getPort();
	/**
	 * Falls back to the parser's default port when the URL has none and no override was set.
	 */
	int getPortOrDefault();

	String getHost();

	/** Return the full URL string, combined of all bits from this class */
	String getUrl();
}
