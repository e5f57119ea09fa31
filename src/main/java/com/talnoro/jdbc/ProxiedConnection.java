package com.talnoro.jdbc;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.ghv.jdbc.common.DelegateConnectionAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;

/**
 * Proxies a connection; intercepting the close() call to ensure the proxy is closed as well.
 */
class ProxiedConnection extends DelegateConnectionAdapter {

	private final ProxyExtension.ProxyInstance proxy;

	public ProxiedConnection(ProxyExtension.ProxyInstance proxy, Connection delegate) {
		super(delegate);
		this.proxy = Objects.requireNonNull(proxy);
	}

	/**
	 * Stops the proxy even if closing the delegate throws; the SQLException still propagates.
	 */
	@Override
	public void close() throws SQLException {
		try {
			super.close();
		} finally {
			proxy.stop();
		}
	}
}
