/*
 * Tests that the password provider registry lists the built-in default provider first and then the
 * providers contributed through the extension point. It also tests that a contribution whose
 * factory class cannot be loaded is left out without losing the providers after it. Each test adds
 * contributions to the shared extension registry and calls initialize(null) again to rebuild the
 * provider list. The contributed factory reverses strings, so the result of its decrypt path is
 * easy to predict.
 */
package com.talnoro.password.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.password.DefaultEncryptAlgorithm;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Password providers come from the com.talnoro.passwordProvider extension point, after the
 * built-in default provider.
 */
class PasswordProviderRegistryTest {

    /** Resolves a password by reversing it. */
    public static class ReversingFactory implements PasswordProviderFactory {
        @Override
        public PasswordProvider newInstance(TagDataStore tds) {
            return new PasswordProvider() {
                @Override
                public PasswordProviderGUI createGUI() {
                    return null;
                }

                @Override
                public String resolvePassword(String encryptedPassword) {
                    // Reversing the text makes "terces" resolve to "secret".
                    return new StringBuilder(encryptedPassword).reverse().toString();
                }
            };
        }
    }

    @BeforeAll
    static void contribute() throws Exception {
        RegistryContributions.add("p18.password", "<extension point=\"com.talnoro.passwordProvider\">"
                + "<provider id=\"p18.reverse\" label=\"Reversed\" factoryClass=\"" + ReversingFactory.class.getName() + "\"/></extension>");
    }

    @Test
    void providersAreReadFromTheExtensionPointAfterTheDefault() {
        // Re-reads the extension point, so the contribution made in @BeforeAll is included.
        PasswordProviderRegistry.initialize(null);
        // Copied into a list so that the providers can be reached by index.
        List<PasswordProviderRegistry.PasswordProviderFactoryItem> items = new ArrayList<>(PasswordProviderRegistry.getProviders());

        assertEquals(new DefaultEncryptAlgorithm().getId(), items.get(0).getId());
        PasswordProviderRegistry.PasswordProviderFactoryItem contributed = items.stream()
                .filter(i -> "p18.reverse".equals(i.getId())).findFirst().orElseThrow();
        // The item's toString gives the contribution's label attribute, not its id.
        assertEquals("Reversed", contributed.toString());
        // decrypting goes through the contributed provider; encrypting uses the default algorithm
        assertEquals("secret", contributed.decrypt("terces"));
        String encrypted = contributed.encrypt("secret");
        assertEquals("secret", items.get(0).decrypt(encrypted));
        // At least two, because other contributions made earlier in the same run may add more
        // providers.
        assertTrue(items.size() >= 2);
    }

    @Test
    void aProviderThatCannotBeCreatedDoesNotStopTheOnesAfterIt() throws Exception {
        // The first provider names a class that does not exist. A separate contributor name adds
        // this contribution next to the earlier one instead of replacing it.
        RegistryContributions.add("p18.password.broken", "<extension point=\"com.talnoro.passwordProvider\">"
                + "<provider id=\"p18.broken\" label=\"Broken\" factoryClass=\"p18.NoSuchFactory\"/>"
                + "<provider id=\"p18.after\" label=\"After\" factoryClass=\"" + ReversingFactory.class.getName() + "\"/></extension>");
        // Rebuilt so that the providers from the new contribution are read.
        PasswordProviderRegistry.initialize(null);

        assertTrue(PasswordProviderRegistry.getProviders().stream().anyMatch(i -> "p18.after".equals(i.getId())));
        assertTrue(PasswordProviderRegistry.getProviders().stream().noneMatch(i -> "p18.broken".equals(i.getId())));
    }
}
