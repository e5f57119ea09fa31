/*
 * Contributes a test proxy extension factory through RegistryContributions, then checks
 * ProxyExtensionRegistry lookups by id and by proxy type, restoring a saved definition, and
 * GHProxySelector routing. TestExtension creates TestDefinition, whose proxy instance reports host
 * proxy.invalid and the definition's port. The id "p18.http" appears in both getId and the
 * TestDefinition constructor, and the tests look the extension up by it. The selector test starts
 * a proxy for one https endpoint and stops it in a finally block, since
 * GHProxySelector.getInstance is shared.
 */
package com.talnoro.a3.proxyextension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.password.provider.RegistryContributions;
import com.talnoro.tags.TagSupport;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Proxy extensions come from com.talnoro.a3.proxyExtensionFactory; a started proxy is what
 * GHProxySelector chooses for its endpoint.
 */
public class ProxyExtensionRegistryTest {

    /** An HTTP proxy extension whose definition keeps the proxy's port. */
    public static class TestExtension implements ProxyExtension {
        @Override
        public String getId() {
            // The same id is passed to the TestDefinition constructor, and the tests find this
            // extension with getExtension("p18.http").
            return "p18.http";
        }

        @Override
        public Type getProxyType() {
            // Being HTTP puts it in the HTTP list and keeps it out of the TCP list, as the first
            // test checks.
            return Type.HTTP;
        }

        @Override
        public String getName() {
            return "Test proxy";
        }

        @Override
        public ProxyDefinition createDefinition() {
            return new TestDefinition();
        }

        @Override
        public ProxySettingsPanel createEditorPanel(TagSupport tagSupport, IAdaptable adaptable) {
            return null;
        }
    }

    /** A proxy on proxy.invalid that keeps the target it was last created for. */
    public static class TestDefinition extends ProxyExtension.ProxyDefinition {
        /**
         * Kept as a string under the "port" key; the selector test expects "3128" to come back as
         * the numeric port 3128.
         */
        public String port;
        public String target;

        public TestDefinition() {
            super("p18.http");
        }

        @Override
        public void restoreState(Config config) {
            // restoreState and saveConfiguration use the same "port" key, so a save followed by a
            // restore keeps the port.
            port = config.getString("port");
        }

        @Override
        protected void saveConfiguration(Config config) {
            config.set("port", port);
        }

        @Override
        public boolean isUseProxy() {
            return true;
        }

        @Override
        public String getEndpointDetails() {
            // Derived from the current port, so a definition with port "3128" reports
            // "proxy.invalid:3128".
            return "proxy.invalid:" + port;
        }

        @Override
        public ProxyExtension.ProxyInstance createInstance(String host, Integer targetPort) {
            // String concatenation turns a null targetPort into "host:null" rather than failing.
            target = host + ":" + targetPort;
            return new ProxyExtension.ProxyInstance() {
                // start and stop do nothing; the selector only learns of this proxy through its
                // settings.
                @Override
                public void start() {
                }

                @Override
                public void stop() {
                }

                @Override
                public ProxySettings getProxySettings() {
                    return new ProxySettings() {
                        @Override
                        public String getHost() {
                            return "proxy.invalid";
                        }

                        @Override
                        public String getPort() {
                            // Reads the enclosing definition's port field at call time, so a later
                            // change to definition.port shows up here.
                            return port;
                        }
                    };
                }
            };
        }
    }

    @BeforeAll
    static void contribute() throws Exception {
        // Runs before any registry lookup; factoryClass uses Class.getName, which gives a nested
        // class's binary name with a $ separator.
        RegistryContributions.add("p18.proxy", "<extension point=\"com.talnoro.a3.proxyExtensionFactory\">"
                + "<factory factoryClass=\"" + TestExtension.class.getName() + "\"/></extension>");
    }

    @Test
    void savedDefinitionIsRestoredThroughItsExtension() {
        assertEquals("Test proxy", ProxyExtensionRegistry.getExtension("p18.http").getName());
        assertTrue(ProxyExtensionRegistry.getProxyExtensions(ProxyExtension.Type.HTTP).stream().anyMatch(e -> e instanceof TestExtension));
        assertTrue(ProxyExtensionRegistry.getProxyExtensions(ProxyExtension.Type.TCP).stream().noneMatch(e -> e instanceof TestExtension));

        TestDefinition saved = new TestDefinition();
        saved.port = "3128";
        Config config = new SimpleXMLConfig();
        // saveState is inherited from ProxyDefinition; the restore below returns a TestDefinition
        // with the port, so this config holds enough for the registry to pick this extension.
        saved.saveState(config);

        TestDefinition restored = (TestDefinition) ProxyExtensionRegistry.restore(config);
        assertEquals("3128", restored.port);

        // no type, or a type no extension has, restores nothing
        assertNull(ProxyExtensionRegistry.restore(new SimpleXMLConfig()));
        // The same config restored fine above, so the null here shows that this type value is what
        // chooses the extension.
        config.set(ProxyExtension.PROXY_TYPE_PROP, "no.such.proxy");
        assertNull(ProxyExtensionRegistry.restore(config));
    }

    @Test
    void selectorChoosesTheStartedProxyForItsEndpointOnly() throws Exception {
        TestDefinition definition = new TestDefinition();
        definition.port = "3128";
        URI endpoint = URI.create("https://service.invalid/api");
        // Starts the proxy for this https endpoint; the selector checks below depend on it being
        // started.
        ProxyExtension.ProxyInstance proxy = ProxyExtensionUtils.startProxy(endpoint, definition);
        assertNotNull(proxy);
        try {
            GHProxySelector selector = GHProxySelector.getInstance();
            // the default port of https matches the explicit 443
            List<Proxy> chosen = selector.select(URI.create("https://SERVICE.invalid:443/other"));
            // The request differs from the endpoint in host case, explicit port and path, yet
            // exactly one proxy is chosen.
            assertEquals(1, chosen.size());
            assertEquals(Proxy.Type.HTTP, chosen.get(0).type());
            InetSocketAddress address = (InetSocketAddress) chosen.get(0).address();
            assertEquals("proxy.invalid", address.getHostString());
            // getPort returned the string "3128"; the selector gives it back as the numeric port
            // 3128.
            assertEquals(3128, address.getPort());

            // another port, scheme or host is not routed through it
            for (String other : new String[] {"https://service.invalid:8443/", "http://service.invalid/", "https://other.invalid/"}) {
                // Only this proxy's address is ruled out; other entries, such as a direct choice
                // whose address is null, are allowed, hence the null check.
                assertTrue(selector.select(URI.create(other)).stream().noneMatch(p -> p.address() != null && p.address().equals(address)), other);
            }
            // non-http schemes are never proxied
            assertNull(ProxyExtensionUtils.startProxy(URI.create("jdbc:mysql://db.invalid/x"), definition));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the endpoint routed
            // through this proxy in the shared selector.
            ProxyExtensionUtils.stopProxy(proxy);
        }
        // once stopped, the endpoint is no longer routed through it
        assertTrue(GHProxySelector.getInstance().select(endpoint).stream()
                .noneMatch(p -> p.address() instanceof InetSocketAddress && "proxy.invalid".equals(((InetSocketAddress) p.address()).getHostString())));
    }
}
