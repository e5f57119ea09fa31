/*
 * Holds the launcher settings: heap size, HTTP proxy, bind addresses, server ports, security
 * policy file, extra JVM arguments, feature key and IPv6 preference. load and save move these
 * settings to and from a Config store. updateIniFile writes them into an IniFile as JVM arguments
 * and properties, adding any properties that plugins contribute through an extension point.
 * Address fields are kept decoded by IDNUtils and are encoded again whenever they are written out.
 * The setters of the string and number fields report changes to registered
 * PropertyChangeListeners, while load assigns fields directly and fires no events.
 */
package com.talnoro.a3.a3utils.configurator;

import com.talnoro.config.Config;
import com.talnoro.ini.IniFile;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.net.IDNUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public final class ApplicationConfig {
    private static final int DEFAULT_MAX_MEMORY_MB = 1024;
    private static final String MAXMEMORY = "maxmemory";
    private static final String HTTP_PROXY = "httpproxy";
    private static final String HTTP_PROXY_PORT = "httpproxyport";
    private static final String HTTP_BIND_ADDRESS = "httpbindaddress";
    private static final String DEFAULT_NETWORK_DEVICE = "defaultNetworkDevice";
    private static final String SECURITY_FILE = "securityFile";
    private static final String JVM_ARGS = "jvmArgs";
    private static final String WMIS_PORT = "wmisport";
    private static final String WMIS_BIND_ADDRESS = "wmisbindaddress";
    private static final String CICS_PORT = "cicsport";
    private static final String CICS_BIND_ADDRESS = "cicsbindaddress";
    private static final String ICON_BIND_ADDRESS = "iconbindaddress";
    private static final String IDB_PORT = "idbport";
    private static final String VIE_PORT = "vieport";
    private static final String VIE_BIND_ADDRESS = "viebindaddress";
    private static final String FEATURE_ENABLEMENT = "features";
    private static final String PREFER_IPV6 = "preferIPv6";
    private static final String ARGS_EXTENSION_POINT = "com.talnoro.a3.vmargs";

    /**
     * Events use the same property names as the Config keys; PropertyChangeSupport does not fire
     * when the old and new values are equal and non-null.
     */
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    private int maxMemoryUsage;
    private String httpProxyAddress;
    /**
     * Integer ports may be null when no value is stored; when the ini file is written,
     * parseInteger turns a null, zero or negative port into no value.
     */
    private Integer httpProxyPort;
    private String httpBindAddress;
    private String defaultNetworkDevice;
    private String securityFile;
    private String jvmArgs;
    private String wmisBindAddress;
    private Integer wmisPort;
    private String cicsBindAddress;
    private Integer cicsPort;
	private String cicsipicBindAddress;
	private String iconBindAddress;
    private String vieBindAddress;
    private Integer viePort;
    private Integer idbPort;
    private String featureEnablement;
    private boolean preferIPv6;

	/**
	 * The JVM argument text as last loaded; it stays null until load runs, and while null,
	 * removeDeletedJvmArguments leaves the ini file's arguments untouched.
	 */
	private String preEditJvmArgs;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public int getMaxMemoryUsage() {
        return maxMemoryUsage;
    }

    public void setMaxMemoryUsage(int maxMemoryUsage) {
        // The old value is read before assignment so that listeners receive both the previous and
        // the new value.
        int old = this.maxMemoryUsage;
        this.maxMemoryUsage = maxMemoryUsage;
        support.firePropertyChange(MAXMEMORY, old, this.maxMemoryUsage);
    }

    public String getHttpProxyAddress() {
        return httpProxyAddress;
    }

    public void setHttpProxyAddress(String httpProxyAddress) {
        String old = this.httpProxyAddress;
        this.httpProxyAddress = httpProxyAddress;
        support.firePropertyChange(HTTP_PROXY, old, this.httpProxyAddress);
    }

    public Integer getHttpProxyPort() {
        return httpProxyPort;
    }

    public void setHttpProxyPort(Integer httpProxyPort) {
        Integer old = this.httpProxyPort;
        this.httpProxyPort = httpProxyPort;
        support.firePropertyChange(HTTP_PROXY_PORT, old, this.httpProxyPort);
    }

    public String getHttpBindAddress() {
        return httpBindAddress;
    }

    public void setHttpBindAddress(String httpBindAddress) {
        String old = this.httpBindAddress;
        this.httpBindAddress = httpBindAddress;
        support.firePropertyChange(HTTP_BIND_ADDRESS, old, this.httpBindAddress);
    }

    public String getDefaultNetworkDevice() {
        return defaultNetworkDevice;
    }

    public void setDefaultNetworkDevice(String defaultNetworkDevice) {
        String old = this.defaultNetworkDevice;
        this.defaultNetworkDevice = defaultNetworkDevice;
        support.firePropertyChange(DEFAULT_NETWORK_DEVICE, old, this.defaultNetworkDevice);
    }

    public String getSecurityFile() {
        return securityFile;
    }

    public void setSecurityFile(String securityFile) {
        String old = this.securityFile;
        this.securityFile = securityFile;
        support.firePropertyChange(SECURITY_FILE, old, this.securityFile);
    }


    public boolean isPreferIPv6() {
        return preferIPv6;
    }

    public void setPreferIPv6(boolean preferIPv6) {
        this.preferIPv6 = preferIPv6;
    }

    public String getJvmArgs() {
        return jvmArgs;
    }

    public void setJvmArgs(String jvmArgs) {
        String old = this.jvmArgs;
        this.jvmArgs = jvmArgs;
        support.firePropertyChange(JVM_ARGS, old, jvmArgs);
    }

    public Integer getWMISPort() {
        return wmisPort;
    }

    public void setWMISPort(Integer wmisPort) {
        Integer old = this.wmisPort;
        this.wmisPort = wmisPort;
        support.firePropertyChange(WMIS_PORT, old, this.wmisPort);
    }

    public Integer getCICSPort() {
        return cicsPort;
    }

    public void setCICSPort(Integer cicsPort) {
        Integer old = this.cicsPort;
        this.cicsPort = cicsPort;
        support.firePropertyChange(CICS_PORT, old, this.cicsPort);
    }

    public String getVIEBindAddress() {
        return vieBindAddress;
    }

    public void setVIEBindAddress(String vieBindAddress) {
        String old = this.vieBindAddress;
        this.vieBindAddress = vieBindAddress;
        support.firePropertyChange(VIE_BIND_ADDRESS, old, this.vieBindAddress);
    }

    public Integer getVIEPort() {
        return viePort;
    }

    public void setVIEPort(Integer viePort) {
        Integer old = this.viePort;
        this.viePort = viePort;
        support.firePropertyChange(VIE_PORT, old, this.viePort);
    }

    public Integer getIDBPort() {
        return idbPort;
    }

    public void setIDBPort(Integer idbPort) {
        Integer old = this.idbPort;
        this.idbPort = idbPort;
        support.firePropertyChange(IDB_PORT, old, this.idbPort);
    }

    public String getWMISBindAddress() {
        return wmisBindAddress;
    }

    public void setWMISBindAddress(String wmisBindAddress) {
        String old = this.wmisBindAddress;
        this.wmisBindAddress = wmisBindAddress;
        support.firePropertyChange(WMIS_BIND_ADDRESS, old, this.wmisBindAddress);
    }

    public String getCICSBindAddress() {
        return cicsBindAddress;
    }

    /**
     * Set to null or "" for auto.
     */
    public void setCICSBindAddress(String cicsBindAddress) {
        String old = this.cicsBindAddress;
        this.cicsBindAddress = cicsBindAddress;
        support.firePropertyChange(CICS_BIND_ADDRESS, old, this.cicsBindAddress);
    }

    public String getCICSIPICBindAddress() {
    	return this.cicsipicBindAddress;
    }

    public String getICONBindAddress() {
    	return iconBindAddress;
    }

    public void setICONBindAddress(String iconBindAddress) {
        String old = this.iconBindAddress;
        this.iconBindAddress = iconBindAddress;
        support.firePropertyChange(ICON_BIND_ADDRESS, old, this.iconBindAddress);
    }

    public String getFeatureEnablement() {
        return featureEnablement;
    }

    public void setFeatureEnablement(String featureEnablement) {
        String old = this.featureEnablement;
        this.featureEnablement = featureEnablement;
        support.firePropertyChange(FEATURE_ENABLEMENT, old, this.featureEnablement);
    }

    /**
     * Starts with a 1024 MB heap, empty strings for text fields and 0 for the ports set here;
     * updateIniFile later writes an empty address or a zero port as no value.
     */
    public ApplicationConfig() {
        this(DEFAULT_MAX_MEMORY_MB, "", 0, "", "", "", "", "", "", 0, "", 0, "", "");
    }

    /**
     * Fields not assigned here, such as cicsPort, idbPort and the ICON bind address, start as null
     * until load runs.
     */
    private ApplicationConfig(final int mem, final String proxy, final Integer port, final String bind,
            final String netDev, final String file, final String args, final String tdPath, final String td7path,
            final Integer wmisPort, final String wmisBind, final Integer iSRTAProxyPort, final String iSRTABindAddress, final String featureEnablement) {
        maxMemoryUsage = mem;
        httpProxyAddress = proxy;
        httpProxyPort = port;
        httpBindAddress = bind;
        defaultNetworkDevice = netDev;
        securityFile = file;
        jvmArgs = args;
        this.wmisPort = wmisPort;
        this.wmisBindAddress = wmisBind;
        this.vieBindAddress = iSRTABindAddress;
        this.viePort = iSRTAProxyPort;
        this.featureEnablement = featureEnablement;
    }

    /**
     * Keys missing from the Config fall back to defaults: 1024 for memory, 0 for the CICS port,
     * 7842 for the IDB port, null for the other ports and empty strings for text. Address values
     * are decoded from their stored host-encoded form.
     */
    public void load(Config config) {
        maxMemoryUsage = config.getInteger(MAXMEMORY, DEFAULT_MAX_MEMORY_MB);
        httpProxyAddress = IDNUtils.decodeHost(config.getString(HTTP_PROXY, ""));
        httpProxyPort = config.getInteger(HTTP_PROXY_PORT, null);
        defaultNetworkDevice = config.getString(DEFAULT_NETWORK_DEVICE, "");
        httpBindAddress = IDNUtils.decodeHost(config.getString( HTTP_BIND_ADDRESS, ""));
        securityFile = config.getString(SECURITY_FILE, "");
        jvmArgs = config.getString(JVM_ARGS, "");
		// Snapshot of the loaded argument text, which updateIniFile compares with the current
		// jvmArgs to find lines that have since been deleted.
		this.preEditJvmArgs = this.jvmArgs;

        wmisPort = config.getInteger(WMIS_PORT, null);
        wmisBindAddress = IDNUtils.decodeHost(config.getString(WMIS_BIND_ADDRESS, ""));

        cicsPort = config.getInteger(CICS_PORT,0);
        cicsBindAddress = IDNUtils.decodeHost(config.getString(CICS_BIND_ADDRESS, ""));

        iconBindAddress = IDNUtils.decodeHost(config.getString(ICON_BIND_ADDRESS, ""));

        idbPort = config.getInteger(IDB_PORT, 7842);
        viePort = config.getInteger(VIE_PORT, null);
        vieBindAddress = IDNUtils.decodeHost(config.getString(VIE_BIND_ADDRESS, ""));

        featureEnablement = config.getString(FEATURE_ENABLEMENT, "");
        preferIPv6 = config.getBoolean(PREFER_IPV6, false);
    }

    /**
     * Uses the same keys as load and encodes addresses again before storing them; preferIPv6 is
     * stored as the text "true" or "false".
     */
    public void save(Config config) {
        config.set(MAXMEMORY, getMaxMemoryUsage());
        config.set(HTTP_BIND_ADDRESS, IDNUtils.encodeHost(getHttpBindAddress()));
        config.set(HTTP_PROXY, IDNUtils.encodeHost(getHttpProxyAddress()));
        config.set(HTTP_PROXY_PORT, getHttpProxyPort());
        config.set(DEFAULT_NETWORK_DEVICE, getDefaultNetworkDevice());

        config.set(WMIS_BIND_ADDRESS, IDNUtils.encodeHost(getWMISBindAddress()));
        config.set(WMIS_PORT, getWMISPort());

        config.set(CICS_BIND_ADDRESS, IDNUtils.encodeHost(getCICSBindAddress()));
        config.set(CICS_PORT, getCICSPort());

        config.set(ICON_BIND_ADDRESS, IDNUtils.encodeHost(getICONBindAddress()));

        config.set(VIE_BIND_ADDRESS, IDNUtils.encodeHost(getVIEBindAddress()));
        config.set(VIE_PORT, getVIEPort());

        config.set(IDB_PORT, getIDBPort());

        config.set(SECURITY_FILE, getSecurityFile());
        config.set(JVM_ARGS, getJvmArgs());

        config.set(FEATURE_ENABLEMENT, getFeatureEnablement());

        config.set(PREFER_IPV6, String.valueOf(preferIPv6));
    }

    @SuppressWarnings("deprecation")
    public void updateIniFile(IniFile iniFile, LibraryConfigFile libConfigFile) throws IOException {
		// This must run before anything is added. It removes only lines that were in the loaded
		// text and are missing from jvmArgs, and the lines still present are added again at the
		// end of this method.
		removeDeletedJvmArguments(iniFile);

		// The feature key is always removed first, so it remains in the file only when a non-empty
		// feature string sets it again below.
		iniFile.removeJvmArgument("greenhat.features.key");

        // For example, a maxMemoryUsage of 2048 produces the argument -Xmx2048m.
        iniFile.addJvmArgument("-Xmx" + getMaxMemoryUsage() + "m");

        // Each value passes through parseString or parseInteger, so blank text, or a null, zero or
        // negative port, reaches setJvmProperty as null.
        iniFile.setJvmProperty("greenhat.net.httpbind", parseString(IDNUtils.encodeHost(getHttpBindAddress())));
        iniFile.setJvmProperty("greenhat.net.defaultnetworkdevice", parseString(getDefaultNetworkDevice()));

        iniFile.setJvmProperty("com.ibm.rational.rit.cics.server.port", parseInteger(getCICSPort()));
        iniFile.setJvmProperty("com.ibm.rational.rit.cics.server.bindaddress", parseString(IDNUtils.encodeHost(getCICSBindAddress())));
        iniFile.setJvmProperty("com.ibm.rational.rit.cics.ipicserver.bindaddress", parseString(IDNUtils.encodeHost(getCICSIPICBindAddress())));
        iniFile.setJvmProperty("greenhat.wmis.server.port", parseInteger(getWMISPort()));

        iniFile.setJvmProperty("greenhat.wmis.server.bindaddress", parseString(IDNUtils.encodeHost(getWMISBindAddress())));

        iniFile.setJvmProperty("com.ibm.rational.rit.icon.server.bindaddress", parseString(IDNUtils.encodeHost(getICONBindAddress())));

        iniFile.setJvmProperty("greenhat.idb.server.port", parseInteger(getIDBPort()));

        iniFile.setJvmProperty("greenhat.vie.server.port", parseInteger(getVIEPort()));
        // Like the other addresses, the VIE bind address is written with host encoding.
        iniFile.setJvmProperty("greenhat.vie.server.bindaddress", parseString(IDNUtils.encodeHost(getVIEBindAddress())));

        iniFile.setJvmProperty("java.security.policy", parseString(getSecurityFile()));

        iniFile.setJvmProperty("http.proxyHost", parseString(IDNUtils.encodeHost(getHttpProxyAddress())));
        iniFile.setJvmProperty("http.proxyPort", parseInteger(getHttpProxyPort()));

        if (!StringUtils.isEmptyOrNull(getFeatureEnablement())) {
            iniFile.setJvmProperty("greenhat.features.key", getFeatureEnablement());
        }

        // Properties contributed to the vmargs extension point are applied after the built-in
        // ones, so a contribution with the same property name is the last one set.
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint(ARGS_EXTENSION_POINT);
    	for ( PairValue<String, String> argPV : findContributedProperties(extensionPoint, libConfigFile)) {
    		String value;
    		// The exitdata property takes its contributed value as it is: untrimmed, with an empty
    		// string kept. Every other contribution is trimmed, and a blank one becomes null.
    		if (argPV.getFirst().equals("eclipse.exitdata")) {
    			if (argPV.getSecond() != null) {
    				value = argPV.getSecond();
    			}
    			else {
    				value = null;
    			}
    		} else {
	    		value = parseString(argPV.getSecond());
    		}
    		iniFile.setJvmProperty(argPV.getFirst(), value);
    	}

        // Both flags are always written as opposites: preferIPv6 true gives preferIPv4Stack=false
        // and preferIPv6Addresses=true, and false gives the reverse.
        iniFile.setJvmProperty("java.net.preferIPv4Stack", preferIPv6 ? "false" : "true");
        iniFile.setJvmProperty("java.net.preferIPv6Addresses", preferIPv6 ? "true" : "false");

        // Each line of the free-text argument field becomes one JVM argument, added after all
        // properties.
        if (jvmArgs != null) {
            for (String jvmArg : StringUtils.getLines(jvmArgs)) {
                iniFile.addJvmArgument(jvmArg);
            }
        }
    }

    /**
     * Example: 8080 gives "8080", while null, 0 or -1 give null.
     */
    private String parseInteger(Integer number) {
        return number != null && number.intValue()>0 ? number.toString() : null;
    }

    /**
     * Example: "  proxy  " gives "proxy", while null, "" or "   " give null.
     */
    private String parseString(String value) {
        return value != null && value.trim().length() > 0 ? value.trim() : null;
    }

    private void removeDeletedJvmArguments(IniFile iniFile) throws IOException {
		if (this.preEditJvmArgs == null) {
			// Arguments were never loaded, so leave any existing ones in place
			return;
		}

		// Example: a loaded "-Da\n-Db" and a current "-Db" leave ["-Da"], so only -Da is removed
		// from the ini file; removeAll drops every copy of a line that is still present.
		List<String> oldJvmArgLines = StringUtils.getLines(this.preEditJvmArgs);
		oldJvmArgLines.removeAll(StringUtils.getLines(this.jvmArgs));

		for (String argumentLine : oldJvmArgLines) {
			iniFile.removeJvmArgument(argumentLine);
		}
	}

    /**
     * Collects name/value pairs from the "arg" elements of each extension. An extension keeps its
     * pairs only if each "fileFilter" element it reaches has an attribute, named after the
     * library's ini file name, that parses as true. A missing or other value discards that
     * extension's pairs, including those listed before the filter. Invalid extensions and elements
     * are logged as warnings but still read.
     */
    static Iterable<PairValue<String, String>> findContributedProperties(IExtensionPoint extensionPoint,
    		LibraryConfigFile libConfigFile) {
    	List<PairValue<String, String>> contributedArgs = new LinkedList<PairValue<String, String>>();

		for (IExtension extension : extensionPoint.getExtensions()) {
			if (!extension.isValid()) {
				LoggerFactory.getLogger(ApplicationConfig.class.getName()).log(Level.WARNING,
						extension.getContributor().getName() + ": Invalid extension");
			}
			List<PairValue<String, String>> log4jArgContributions = new LinkedList<PairValue<String, String>>();
			for (IConfigurationElement cfg : extension.getConfigurationElements()) {
				if (!cfg.isValid()) {
					LoggerFactory.getLogger(ApplicationConfig.class.getName()).log(Level.WARNING,
							extension.getContributor().getName() + ": Invalid cfg: " + cfg.getName());
				}
				if (cfg.getName().equals("arg")) {
					IConfigurationElement valueElement = getValue(cfg);
					// The value comes from the last suitable "unless" child, or from the arg
					// element's own value attribute when no child qualifies.
					log4jArgContributions.add(PairValue.of(cfg.getAttribute("name"), valueElement.getAttribute("value")));
            } else if (cfg.getName().equals("fileFilter")) {
            	if (!Boolean.parseBoolean(cfg.getAttribute(libConfigFile.getIniFilename()))) {
					// Clearing and then breaking drops both the earlier and the later args of this
					// extension, so it contributes nothing.
					log4jArgContributions.clear();
            		break;
            	}
				} else {
					LoggerFactory.getLogger(ApplicationConfig.class.getName()).log(Level.WARNING,
							extension.getContributor().getName() + ": Unknown cfg element: " + cfg.getName());
				}
			}
			contributedArgs.addAll(log4jArgContributions);
		}

    	return contributedArgs;
    }

    /**
     * Searches for nested "unless" elements of cfg and returns the last suitable one, or cfg if none is suitable.
     */
    private static IConfigurationElement getValue(IConfigurationElement cfg) {
		for (IConfigurationElement c : cfg.getChildren()) {
			// A later suitable child replaces an earlier one, so when two "unless" elements both
			// match, the second one's value wins.
			if ("unless".equals(c.getName()) && isSuitable(c)) {
				cfg = c;
			}
		}
		return cfg;
	}

    /**
     * An element is suitable only if it has a value attribute and any os attribute matches
     * Platform.getOS() ignoring case. An element with a value but no os attribute matches on every
     * platform; one with an os attribute but no value never matches.
     */
    private static boolean isSuitable(IConfigurationElement c) {
    	boolean hasValue = false;
		for (String name : c.getAttributeNames()) {
			if ("os".equals(name)) {
				String os = c.getAttribute(name);
				if (!Platform.getOS().equalsIgnoreCase(os)) {
					return false;
				}
            } else if ("value".equals(name)) {
				hasValue = true;
			}
		}
		return hasValue;
	}
}
