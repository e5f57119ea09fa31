/*
 * Keeps the ordered list of password providers and registers each with Password as an encryption
 * algorithm. The built-in default provider always sits at index 0, which JPasswordProviderField
 * relies on when it falls back to the first entry. initialize rebuilds the list from the
 * "com.talnoro.passwordProvider" extension point with a tag data store, and each item creates its
 * PasswordProvider lazily from the extension's factory class on first decrypt or GUI request.
 */
package com.talnoro.password.provider;

import com.talnoro.security.EncryptionAlgorithm;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.EclipseUtils;
import com.talnoro.utils.password.DefaultEncryptAlgorithm;
import com.talnoro.utils.password.Password;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class PasswordProviderRegistry {
    private static final Logger logger = Logger.getLogger(PasswordProviderRegistry.class.getName());

    /**
     * Holds only the default item, with no tag data store, until initialize replaces the list.
     */
    private static List<PasswordProviderRegistry.PasswordProviderFactoryItem> providerFactoryItems = new ArrayList<PasswordProviderRegistry.PasswordProviderFactoryItem>();

    static {
        try {
            providerFactoryItems.add(new DefaultPasswordProviderFactoryItem(null));
        } catch (CoreException e) {
            // The default item is not expected to throw; if it does, it is ignored.
        }
    }

    /*
     * Never instantiated. All methods are static.
     */
    private PasswordProviderRegistry() {};

    public synchronized static void initialize(final TagDataStore tagDataStore) {
        try{

            // A new list replaces the old one, so a collection obtained earlier from getProviders
            // keeps its old contents.
            PasswordProviderRegistry.providerFactoryItems = new ArrayList<PasswordProviderRegistry.PasswordProviderFactoryItem>();
            PasswordProviderRegistry.providerFactoryItems.add(new DefaultPasswordProviderFactoryItem(tagDataStore));
            // A separate default item goes to Password; it is not the same object as the list
            // entry.
            Password.addAlgorithm(new DefaultPasswordProviderFactoryItem(tagDataStore));

            for (final IConfigurationElement element : EclipseUtils.getConfigurationElementsFor("com.talnoro.passwordProvider")) {
                try {
                    final PasswordProviderRegistry.PasswordProviderFactoryItem item =
                            new PasswordProviderRegistry.PasswordProviderFactoryItem(element, tagDataStore);
                    Password.addAlgorithm(item);
                    PasswordProviderRegistry.providerFactoryItems.add(item);
                } catch (CoreException e) {
                    logger.log(Level.SEVERE, "A password provider could not be created from the extension point.", e);
                }
            }
        } catch(Exception exception){
            logger.log(Level.SEVERE, "The Password Store could not be created from the extension point.", exception );
        }
    }

    public synchronized static Collection<PasswordProviderRegistry.PasswordProviderFactoryItem> getProviders() {
        // Returns the live list itself, not a copy.
        return PasswordProviderRegistry.providerFactoryItems;
    }

    /**
     * Adapts a provider to EncryptionAlgorithm: encrypt always uses DefaultEncryptAlgorithm, while
     * decrypt goes through the item's PasswordProvider.
     */
    public static class PasswordProviderFactoryItem implements EncryptionAlgorithm {
        private final String id;
        private final String name;
        private PasswordProviderFactory factory;
        private final TagDataStore tds;
        private PasswordProvider provider;


        PasswordProviderFactoryItem(final IConfigurationElement element, final TagDataStore tds) throws CoreException {
            this.tds = tds;
            id = element.getAttribute("id");
            name = element.getAttribute("label");
            // Instantiates the extension's factoryClass attribute; a CoreException from this
            // propagates to initialize, which logs it.
            factory = (PasswordProviderFactory) element.createExecutableExtension("factoryClass");
        }

        /* called for default impl of provider */
        PasswordProviderFactoryItem(final String id, final String name, final TagDataStore tds ) throws CoreException {
            this.tds = tds;
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        /**
         * @return the name
         */
        @Override
        public String toString() {
            // JComboBox renders items with toString, so this is the label the user sees.
            return name;
        }

        @Override
        public String encrypt( final String plainText ) {
            return new DefaultEncryptAlgorithm().encrypt(plainText);
        }

        @Override
        public String decrypt( final String encryptedText ) {
            return getProvider().resolvePassword(encryptedText);
        }

        /**
         * Creates the GUI via {@link PasswordProvider#createGUI()}.
         *
         * @return the Configuration GUI as specified for this PasswordProvider.
         */
        public PasswordProviderGUI createGUI() {
            return getProvider().createGUI();
        }

        private synchronized PasswordProvider getProvider(){
            // Created at most once per item; synchronized so concurrent callers share one
            // provider.
            if(provider == null){
                provider = factory.newInstance(tds);
            }
            // A factory that returns null leaves provider unset, so each later call asks the
            // factory again and throws again.
            if(provider == null){
                throw new RuntimeException("Unable to create PasswordProvider "+this); 
            }
            return provider;
        }
    }

}
