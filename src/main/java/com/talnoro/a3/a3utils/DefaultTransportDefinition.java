/*
 * Keeps the configuration for one transport type and creates its Transport instances on demand,
 * keyed by an instance number. getTransport returns a stored instance or falls back to
 * new_Transport, which builds one from the manager's template and passes it through
 * update(Transport) before storing it. update(Config, String) swaps in new configuration and
 * pushes it into every existing instance. ENVIRONMENT_CONTEXT is read on the creating thread, so
 * it must be set there before the first creation.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultTransportDefinition implements TransportDefinition {

	/**
	 * An optional supplier for retrieving the environment id to be assigned to
	 * created Transports.
	 */
	public static final ThreadLocal<Supplier<String>> ENVIRONMENT_CONTEXT = new ThreadLocal<>();

	/**
	 * Static, so shared by every definition: each distinct NoClassDefFoundError message is logged
	 * only once, however many definitions hit it.
	 */
	private static final Set<String> loggedClassDefNotFoundExceptions = new HashSet<>();

	private Config m_config;
	private String m_displayName;
	private final String m_id;
	private final String m_templateType;
	/**
	 * Indexed by instance number; addInstance pads with nulls, so unused slots stay null.
	 */
	private final ArrayList<Transport> m_transports;
	private final TransportManager m_transportManager;

	public DefaultTransportDefinition(TransportManager transportManager, String id, String templateType, Config config, String displayName) {
		this.m_templateType = templateType;
		this.m_config = config;
		this.m_id = id;
		this.m_displayName = displayName;
		this.m_transports = new ArrayList<>();
		this.m_transportManager = transportManager;
	}

	@Override
	public Config saveState() {
		return this.m_config;
	}

	@Override
	public String getDisplayName() {
		return this.m_displayName;
	}

	@Override
	public String getTemplateType() {
		return this.m_templateType;
	}

	@Override
	public List<Transport> getTransports() {
		return this.m_transports;
	}

	@Override
	public Transport new_Transport(Integer instance) throws TransportManagerException {
		try {
			TransportTemplate template = this.m_transportManager.getTemplate(this.m_templateType);

			if (template != null) {
				Transport transport = template.create(this.m_config);
				if (transport instanceof DefaultTransport) {
					((DefaultTransport) transport).setEnvironmentIdSupplier(ENVIRONMENT_CONTEXT.get());
				}
				update(transport);
				// A null instance number is stored as 0.
				addInstance(asInt(instance), transport);
				return transport;
			}

			// With no template for this type the message is printed and the method falls through
			// to return null.
			System.err.println(MessageFormat.format(GHMessages.DefaultTransportDefinition_cannotCreateTemplate, this.m_templateType));
		} catch (ConfigException config) {
			// Configuration errors go to the caller; GHException and NoClassDefFoundError are only
			// logged, and null is returned.
			throw new TransportManagerException(config);
		} catch (GHException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
		} catch (NoClassDefFoundError e) {
			if (loggedClassDefNotFoundExceptions.add(e.getMessage())) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, "Unable to load transport of type " + this.m_templateType + " as  " + e.getMessage());
			}
		}

		return null;
	}

	/**
	 * Puts the transport at exactly the given index. With size 2 and instance 5, nulls are added
	 * at 2, 3 and 4 and the transport lands at 5; with instance 2 it is simply appended; with
	 * instance 1 the existing slot is replaced.
	 */
	protected void addInstance(int instance, Transport transport) {
		if (instance >= m_transports.size()) {
			m_transports.ensureCapacity(instance);

			while (instance > m_transports.size()) {
				m_transports.add(null);
			}

			m_transports.add(transport);
		} else {
			m_transports.set(instance, transport);
		}
	}

	@Override
	public void update(Config config, String displayName) throws TransportManagerException {
		this.m_config = config;
		this.m_displayName = displayName;

		// Config and display name are already replaced before this loop. A ConfigException stops
		// it, leaving earlier transports restored and later ones not.
		for (Transport transport : getTransports()) {
			if (transport != null) {
				try {
					transport.restoreState(config);
					update(transport);
				} catch (ConfigException exception) {
					throw new TransportManagerException(exception);
				}
			}
		}
	}

	/**
	 * Re-applied after each restoreState, because the definition's id, name and type are meant to
	 * override whatever the restored config contains.
	 */
	protected void update(Transport transport) {
		transport.setID(this.m_id);
		transport.setDisplayName(this.m_displayName);
		transport.setType(this.m_templateType);

		if (transport instanceof TransportAuthenticationManager) {
			TransportAuthenticationManager transAuthManager = (TransportAuthenticationManager) transport;
			transAuthManager.setAuthenticationManager(this.m_transportManager.getAuthenticationManager());
		}

		if (transport instanceof ExternalProxyUser) {
			ExternalProxyUser proxyUser = (ExternalProxyUser) transport;
			proxyUser.setExternalProxySource(this.m_transportManager.getExternalProxySource());
		}
	}

	@Override
	public Transport getTransport(Integer instance) throws TransportManagerException {
		Transport transport;

		// A number past the end of the list or a null slot both lead to creation, which can still
		// return null.
		if (asInt(instance) < getTransports().size()) {
			transport = getTransports().get(asInt(instance));
			if (transport != null) {
				return transport;
			}
		}

		return new_Transport(instance);
	}

	protected int asInt(Integer instance) {
		return instance == null ? 0 : instance.intValue();
	}

}
