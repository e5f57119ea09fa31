/*
 * Defines the plug-in contract for proxy types and the objects each type produces. An extension is
 * found by id and hands out a ProxyDefinition, which holds a saved proxy configuration, and a
 * panel that edits one. A definition creates ProxyInstance objects that are started, used through
 * their settings, then stopped. NO_HTTP_PROXY is a ready-made HttpProxy that does nothing.
 */
package com.talnoro.a3.proxyextension;

import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.genericGUI.EditNotifier;

import java.io.IOException;

import javax.swing.JPanel;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A factory to create proxies.
 */
public interface ProxyExtension {

	/**
	 * The config key that contains the proxy extension ID.
	 */
	String PROXY_TYPE_PROP = "proxyType";

	/**
	 * Unique id of the registered {@link ProxyExtension}.
	 *
	 * @return The extension ID.
	 */
	String getId();

	/**
	 * Type of proxies that this extension will handle
	 *
	 * @return The type of proxy that this extension will handle.
	 */
	Type getProxyType();

	/**
	 * User friendly name for this {@link ProxyExtension}, suitable to show in the UI
	 * e.g. in the proxy type drop down.
	 *
	 * @return The name of the extension.
	 */
	String getName();

	/**
	 * ProxyExtensionRegistry.restore calls this and then restoreState on the result, so a new
	 * definition needs no configuration of its own.
	 */
	ProxyDefinition createDefinition();

	ProxySettingsPanel createEditorPanel(TagSupport tagSupport, IAdaptable adaptable);

	/**
	 * An HTTP proxy implementation that does nothing and does not use a proxy.
	 */
	HttpProxy NO_HTTP_PROXY = new HttpProxy() {
		// Every value is an empty string, so getPortInt gives -1 because parsing "" throws
		// NumberFormatException.
		private final HttpProxySettings settings = new HttpProxySettings() {

			@Override
			public String getPort() {
				return "";
			}

			@Override
			public String getHost() {
				return "";
			}

			@Override
			public String getUsername() {
				return "";
			}

			@Override
			public String getPassword() {
				return "";
			}

			@Override
			public String getNtlmDomain() {
				return "";
			}

			@Override
			public boolean disableConnectionKeepAlive() {
				return false;
			}

		};

		// start and stop do nothing, so the placeholder can go through the normal start/stop path.
		public void stop() {
		}

		public void start() throws IOException {
		}

		@Override
		public HttpProxySettings getProxySettings() {
			return settings;
		}
	};

	/**
	 * ProxyExtensionRegistry filters extensions on this value.
	 */
	enum Type {
		HTTP,
		TCP
	}

	/**
	 * An HTTP proxy instance.
	 */
	interface HttpProxy extends ProxyInstance {
		@Override
		HttpProxySettings getProxySettings();
	}

	/**
	 * A TCP or HTTP proxy instance.
	 */
	interface ProxyInstance {
		/**
		 * Start the proxy.
		 *
		 * @throws IOException Thrown if the proxy could not be started.
		 */
		void start() throws IOException;

		/**
		 * Stop the proxy.
		 */
		void stop();

		/**
		 * Get the proxy settings.
		 *
		 * @return The proxy settings.
		 */
		ProxySettings getProxySettings();
	}

	/**
	 * Holds the id of the extension that created it; saveState writes that id under
	 * PROXY_TYPE_PROP so that ProxyExtensionRegistry.restore can find the extension again.
	 */
	abstract class ProxyDefinition {
		private final String extensionId;

		protected ProxyDefinition(String extensionId) {
			this.extensionId = extensionId;
		}

		public String getExtensionId() {
			return extensionId;
		}

		public abstract void restoreState(Config config);

		/**
		 * Final so that the type key is always written before the subclass adds its own fields.
		 */
		public final void saveState(Config config) {
			config.set(ProxyExtension.PROXY_TYPE_PROP, extensionId);
			saveConfiguration(config);
		}

		protected abstract void saveConfiguration(Config config);

		public abstract boolean isUseProxy();

		public abstract String getEndpointDetails();

		/**
		 * ProxyExtensionUtils passes the target URI's host and URI.getPort(), which is -1 when the
		 * URI names no port.
		 */
		public abstract ProxyInstance createInstance(String host, Integer port) throws ProxyCreationFailedException;

		public String getResourceId() {
			return null;
		}
	}

	abstract class ProxySettingsPanel extends JPanel implements MapChangeListener {
		public abstract void setOnEditHandler(EditNotifier.OnEditHandler onEditHandler);

		public abstract void setSettings(ProxyDefinition proxySettings);

		public abstract ProxyDefinition getSettings();

		/**
		 * Map changes are ignored unless a panel overrides this.
		 */
		@Override
		public void onChanged(MapChangeListener.Change change) {
		}
	}

	/**
	 * Exception thrown by {@link ProxyDefinition#createInstance(String, Integer)} when the proxy could not be created.
	 */
	class ProxyCreationFailedException extends Exception {
		public ProxyCreationFailedException(String message, Throwable cause) {
			super(message, cause);
		}

		public ProxyCreationFailedException(String message) {
			super(message);
		}
	}
}
