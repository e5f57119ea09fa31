/*
 * Holds the settings for one JDBC connection and for a second, simulation data store connection,
 * and moves them to and from a Config tree. Instances come from defaults, from explicit arguments,
 * from a saved Config read by X_setFromConfig, or from a DbConnectionPoolParameters whose string
 * values pass through a tag replacer. saveState writes the same keys and child sections that
 * X_setFromConfig reads back. When the integrated database is selected, the getEffective* methods
 * take the simulation store's URL, schema, user and password from IntegratedDBServer instead of
 * the stub fields, and cleanSimulationDatabase deletes the database created that way.
 */
package com.talnoro.jdbc;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ssl.SslSettings;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.password.InvalidPasswordException;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are plain mutable values, and equals and hashCode cover nearly all of them, so an
 * instance's hash changes whenever a setter or an effective-URL call changes one of those fields.
 */
public class DbConnectionParameters {

	/**
	 * Used as the service URL when none is given; the angle-bracket parts are placeholders, not a
	 * usable host or port.
	 */
	public static final String DEFAULT_DPS_URL = "http://<hostname>:<port>/api/v1/profile";
	
	/**
	 * The default maximum row count for Simulation Data Store configuration
	 */
	public static final int STUB_DEFAULT_MAX_ROW_COUNT = 10000;
	
	/**
	 * The default maximum procedure call count for Simulation Data Store configuration
	 */
	public static final int STUB_DEFAULT_MAX_PROC_CALL_COUNT = 10000;
	
	/**
	 * The default maximum result set row count for Simulation Data Store configuration
	 */
	public static final int STUB_DEFAULT_MAX_RESULT_SET_ROW_COUNT = 10000;

	/**
	 * Simulation Data Store procedure learning behaviour - 'ALL'
	 */
	public static final int STUB_PROC_LEARNING_BEHAVIOUR_ALL = 0;
	
	/**
	 * Simulation Data Store procedure learning behaviour - 'UNIQUE'
	 */
	public static final int STUB_PROC_LEARNING_BEHAVIOUR_UNIQUE = 1;
	
	/**
	 * The default Simulation Data Store procedure learning behaviour
	 */
	public static final int STUB_DEFAULT_PROC_LEARNING_BEHAVIOUR = STUB_PROC_LEARNING_BEHAVIOUR_UNIQUE;

	/**
	 * Trimmed by setDriverClass; when loaded from a Config it may be replaced by a matching
	 * DriverTemplate's driver class, see resolveDriverClassInTemplate.
	 */
	private String m_driverClass;
	/**
	 * Trimmed only when set through setUrl, while getURL trims again on read; equals, hashCode and
	 * saveState use the raw field, so a value loaded with surrounding spaces is stored and
	 * compared with them.
	 */
	private String m_url;
	private String m_user;
	private Password m_password;
	private String m_schema;
	/**
	 * Null unless set or loaded, in which case saveState writes no SSL keys at the top level.
	 */
	private SslSettings m_sslSettings;
	private boolean m_zosEnvOption;
	/**
	 * Both lists are saved as one comma-joined string and split on commas when loaded.
	 */
	private List<String> m_hostAlias;
	private List<String> m_subSysIds;
	
	/**
	 * Selects where the getEffective* methods take the simulation store settings from: true uses
	 * IntegratedDBServer, false the m_stub* fields. X_setStubDefaults sets it to true, but a
	 * loaded stubSettings section without the flag gives false.
	 */
	private boolean m_useIntegratedDB;
	/**
	 * Obtained from IntegratedDBServer.getInstance() by the first getEffective* call in integrated
	 * mode; cleanSimulationDatabase does nothing while it is still null.
	 */
	private IntegratedDBServer m_integratedDBServer;
	/**
	 * Database name the server returned for m_integratedDBKey; assigned once by
	 * getEffectiveStubUrl and cleared by cleanSimulationDatabase, so calls in between reuse the
	 * same database.
	 */
	public String m_integratedDBstubDBName;
	/**
	 * Key the database name was requested under; it is left out of equals and hashCode, so it
	 * stays valid after the hash changes.
	 */
	private String m_integratedDBKey;
	
	/**
	 * In integrated mode getEffectiveStubUrl overwrites this with the generated Derby URL, and
	 * saveState afterwards writes that URL.
	 */
	private String m_stubUrl;
	private String m_stubSchema;
	private SslSettings m_stubSslSettings;
	private String m_stubUser;
	private Password m_stubPassword;
	private int m_stubMaxRowCount;
	private int m_stubMaxProcCallCount;
	private int m_stubMaxResultSetRowCount;
	/**
	 * Defaults to STUB_DEFAULT_PROC_LEARNING_BEHAVIOUR; the setter and config load accept any int
	 * without checking it against the two defined values.
	 */
	private int m_storedProcedureLearningBehaviour;
	
	private boolean m_enableRetrieval;
	private String m_schemaFilterPattern;
	private String m_catalogFilterPattern;
	private String m_procedureFilterPattern;
	private boolean m_schemaFilterEnabled;
	private boolean m_catalogFilterEnabled;
	private boolean m_procedureFilterEnabled;
	private boolean m_useConnectionUserName;
	private boolean m_timestampFormattingEnabled;
	private int m_timestampPrecision;
	private boolean m_timestampFormatZero;
	private boolean m_dpsOption;
	private String m_dpsURL;
	private String m_dpsUsername;
	private Password m_dpsPassword;
	/**
	 * The initializer is replaced in every constructor: the first two set a new SslSettings, the
	 * third stores the caller's value and the tag constructor the pool parameters' value.
	 */
	private SslSettings m_dpsSsl = new SslSettings();
	
	private boolean m_useProxy;
	/**
	 * Saved by the definition itself into the proxy child section and restored from it through
	 * ProxyExtensionRegistry.
	 */
	private ProxyExtension.ProxyDefinition m_proxyDefinition;

	

	/**
	 * Keys of the top-level config element, shared by saveState and X_setFromConfig; renaming one
	 * stops configs written under the old name from loading that value.
	 */
	private static final String DRIVER_CLASS = "driverClass";
	private static final String URL          = "url";
	private static final String USER         = "user";
	private static final String PASSWORD     = "password";
	private static final String SCHEMA       = "schema";
	private static final String ZOS_ENV      = "ZOSEnv";
	private static final String ZOS_ENV_CICS = "CICSEnv";
	private static final String ZOS_ENV_MVS  = "MVSEnv";
	
	private static final String DPS_OPTION = "dpsOption";
	private static final String DPS_USER = "dpsUser";
	private static final String DPS_PASS = "dpsPass";
	/**
	 * The full service URL, not only a host, is stored under this key.
	 */
	private static final String DPS_URL = "dpsHost";
	private static final String DPS_PORT = "dpsPort";
	private static final String DPS_SSL = "dpsSsl";
	
	private static final String HOST_ALIAS_LIST = "hostAliasList";
	private static final String SUBSYSTEM_ID_LIST = "subSystemIdList";
	
	/**
	 * Name of the child section holding the simulation data store settings.
	 */
	private static final String STUB_SETTINGS = "stubSettings";
	private static final String USE_INTEGRATED_DB = "useIntegratedDB";
	/**
	 * Same key strings as the top-level URL, SCHEMA, USER and PASSWORD; they do not clash because
	 * they are written into and read from the stubSettings child only.
	 */
	private static final String STUB_URL          = "url";
	private static final String STUB_SCHEMA       = "schema";
	private static final String STUB_USER         = "user";
	private static final String STUB_PASSWORD     = "password";
	private static final String STUB_MAX_ROW_COUNT = "maxRowCount";
	private static final String STUB_MAX_PROC_CALL_COUNT = "maxProcCallCount";
	private static final String STUB_MAX_RESULT_SET_ROW_COUNT = "maxResultSetRowCount";
	private static final String STUB_PROC_LEARNING_BEHAVIOUR = "procedureLearningBehaviour";
	
	private static final String STORED_PROCEDURE_RETRIEVAL_ENABLED = "storedProceduresRetrievalEnabled";
	private static final String STORED_PROCEDURE_FILTER = "storedProcedureFilter";
	private static final String SCHEMA_FILTER_PATTERN = "schemaFilterPattern";
	private static final String CATALOG_FILTER_PATTERN = "catalogFilterPattern";
	private static final String PROCEDURE_FILTER_PATTERN = "procedureFilterPattern";
	private static final String SCHEMA_FILTER_ENABLED = "schemaFilterEnabled";
	private static final String CATALOG_FILTER_ENABLED = "catalogFilterEnabled";
	private static final String PROCEDURE_FILTER_ENABLED = "procedureFilterEnabled";
	private static final String USE_CONNECTION_USERNAME = "useConnectionUsername";
	
	/**
	 * Child section names; saveState adds each child and X_setFromConfig looks it up with
	 * getChild. A missing timestamp child restores defaults, while a missing proxy child leaves
	 * the proxy fields unchanged.
	 */
	private static final String TIMESTAMP_FORMATTING = "timestampFormatting";
	private static final String TIMESTAMP_FORMATTING_ENABLED = "timestampFormattingEnabled";
	private static final String TIMESTAMP_PRECISION = "timestampPrecision";
	private static final String TIMESTAMP_FORMAT_ZERO = "timestampFormatZero";
	
	private static final String PROXY_SETTINGS = "proxy";
	private static final String USE_PROXY = "useProxy";
	
	
	/**
	 * Empty definition
	 *
	 */
	public DbConnectionParameters() {
		// Main connection fields start as empty strings; m_sslSettings and m_proxyDefinition stay
		// null and m_useProxy false, and the schema filter pattern becomes the empty string
		// because no user is known yet.
		m_driverClass = "";
		m_url    = "";
		m_user   = "";
		m_schema   = "";
		// A Password object rather than null, so saveState can call getEncryptedPassword on it.
		m_password = new Password();
		m_integratedDBServer = null;
		m_hostAlias = new ArrayList<String>();
		m_subSysIds = new ArrayList<String>();
		m_zosEnvOption = false;
		m_dpsOption = false;
		m_dpsURL = DEFAULT_DPS_URL;
		m_dpsUsername = "";
		m_dpsPassword = new Password();
		m_dpsSsl = new SslSettings();
		// The stub defaults turn the integrated database on.
		X_setStubDefaults();
		X_setSPFilterDefaults("");
		X_setTimestampFormattingDefaults();
	}

	/**
	 * Trims the driver class and URL through the setters but stores user and schema as given. The
	 * user also becomes the default schema filter pattern: for user "APP", schemaFilterPattern is
	 * "APP" with the schema filter enabled.
	 */
	public DbConnectionParameters(String driverClass, String url, String user, Password password, String schema) {
		setDriverClass(driverClass);
		setUrl(url);
		m_user     = user;
		m_password = password;
		// A null password becomes an empty Password so later calls such as saveState have an
		// object to work on.
		if (m_password==null) {
			m_password = new Password();
		}
		m_schema   = schema;
		X_setStubDefaults();
		X_setSPFilterDefaults(user);
		X_setTimestampFormattingDefaults();
		m_hostAlias = new ArrayList<String>();
		m_subSysIds = new ArrayList<String>();
		m_zosEnvOption = false;
		m_dpsOption = false;
		m_dpsURL = DEFAULT_DPS_URL;
		m_dpsUsername = "";
		m_dpsPassword = new Password();
		m_dpsSsl = new SslSettings();
	}
	
	/**
	 * Builds the base settings with the five-argument constructor, then overrides the host alias,
	 * subsystem and service fields. The two lists are copied, so later changes to the caller's
	 * lists do not reach this object; the service URL, user, password and SSL settings are stored
	 * exactly as passed, null included.
	 */
	public DbConnectionParameters(String driverClass, String url, String user, Password password, String schema, 
								  List<String> hostAlias, List<String> subSysIds, boolean isZOSOption ,
								  String dpsURL, String dpsUser, Password dpsPass, SslSettings dpsSsl,
								  boolean isProfileServiceEnabled) {
		
		this(driverClass,url,user,password,schema);
		
		m_hostAlias = hostAlias==null ? new ArrayList<String>() : new ArrayList<String>(hostAlias);
		m_subSysIds = subSysIds==null ? new ArrayList<String>() : new ArrayList<String>(subSysIds);
		m_zosEnvOption = isZOSOption;
		
		m_dpsURL = dpsURL;
		m_dpsUsername = dpsUser;
		m_dpsPassword = dpsPass;
		m_dpsSsl = dpsSsl;
		
		m_dpsOption = isProfileServiceEnabled;
		
	}

	/**
	 * Calls this() first so that whatever X_setFromConfig leaves untouched keeps a default: with
	 * no proxy child useProxy stays false, and with no stored service password or service SSL
	 * child the empty Password and new SslSettings remain. The declared password exceptions pass
	 * through from X_setFromConfig.
	 */
	public DbConnectionParameters(Config config) throws InvalidPasswordException, UnknownAlgorithmException {
		this();
		X_setFromConfig(config);
	}
	
	/**
	 * Copies every setting from the pool parameters, passing the driver class, both URLs, both
	 * users, both schemas, both passwords and the three filter patterns through the tag replacer;
	 * flags, counts, lists, SSL, service and proxy values are taken unchanged. The setters are
	 * bypassed, so nothing is trimmed here, and m_integratedDBServer stays null until an effective
	 * getter needs it.
	 */
	public DbConnectionParameters(TagDataStoreTagReplacer tags, DbConnectionPoolParameters params) {
		m_useIntegratedDB = params.getUseIntegratedDB();
		m_driverClass = resolve(tags, params.getDriverClass());
		// Tags are resolved before IDN encoding, so a host supplied through a tag is the one that
		// gets encoded.
		m_url = IDNUtils.encodeHostWithinURI( resolve(tags, params.getURL()) );
		m_user = resolve(tags, params.getUser());
		m_password = resolve(tags, params.getPassword());
		m_schema = resolve(tags, params.getSchema());
		m_hostAlias = params.getHostAlias();
		m_subSysIds = params.getSubSysIds();
		m_zosEnvOption = params.isZosEnvOption();
		m_dpsOption = params.isDpsOption();
		m_dpsURL = params.getDpsURL();
		m_dpsUsername = params.getDpsUsername();
		m_dpsPassword = params.getDpsPassword();
		m_dpsSsl = params.getDpsSsl();
		m_sslSettings = params.getSslSettings();
		
		m_stubUrl = IDNUtils.encodeHostWithinURI( resolve(tags, params.getStubUrl()) );
		m_stubSchema = resolve(tags, params.getStubSchema());
		m_stubSslSettings = params.getStubSslSettings();
		m_stubUser = resolve(tags, params.getStubUser());
		m_stubPassword = resolve(tags, params.getStubPassword());
		m_stubMaxRowCount = params.getStubMaxRowCount();
		m_stubMaxProcCallCount = params.getStubMaxProcCallCount();
		m_stubMaxResultSetRowCount = params.getStubMaxResultSetRowCount();
		m_storedProcedureLearningBehaviour = params.getStubProcLearningBehaviour();
		
		m_enableRetrieval = params.isStoredProceduresRetrievalEnabled();
		m_schemaFilterPattern = resolve(tags, params.getSchemaFilterPattern());
		m_catalogFilterPattern = resolve(tags, params.getCatalogFilterPattern());
		m_procedureFilterPattern = resolve(tags, params.getProcedureFilterPattern());
		m_schemaFilterEnabled = params.isSchemaFilterEnabled();
		m_catalogFilterEnabled = params.isCatalogFilterEnabled();
		m_procedureFilterEnabled = params.isProcedureFilterEnabled();
		m_useConnectionUserName = params.isUseConnectionUserName();
		m_timestampFormattingEnabled = params.isTimestampFormattingEnabled();
		m_timestampPrecision = params.getTimestampPrecision();
		m_timestampFormatZero = params.isTimestampFormatZero();
		
		m_useProxy = params.isUseProxy();
		m_proxyDefinition = params.getProxyDefinition();
	}
	
	/**
	 * Returns null for null input, the original text when the replacer yields null or throws, and
	 * otherwise String.valueOf of the result, so a tag that resolves to a non-string object comes
	 * back in its string form. Exceptions are swallowed, which leaves the unresolved tag text in
	 * place instead of failing construction.
	 */
	protected String resolve(TagDataStoreTagReplacer replacer, String value) {
		if (value != null) {
			try {
				Object object = replacer.processTaggedString(value);
				if (object == null) {
					return value;
				}
				return String.valueOf(object);
			} catch (Exception e) {
				// Ignore
			}
		}
		return value;
	}
	
	/**
	 * Resolves the password text and wraps it in a new Password, so the caller's object is not
	 * modified; a null Password gives null.
	 */
	private Password resolve(TagDataStoreTagReplacer replacer, Password value) {
		if (value != null) {
			Password password = new Password();
			password.setPassword(resolve(replacer, value.getPassword()));
			return password;
		} else {
			return null;
		}
	}

	/**
	 * @return the driverClass
	 */
	public String getDriverClass() {
		return m_driverClass;
	}

	/**
	 * @return the (trimmed) url
	 */
	public String getURL() {
		return m_url != null ? m_url.trim() : null;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return m_user;
	}

	/**
	 * @return the password
	 */
	public Password getPassword() {
		return m_password;
	}
	
	/**
	 * @return the schema
	 */
	public String getSchema() {
		return m_schema;
	}
	
	/**
	 * @return the SSL settings
	 */
	public SslSettings getSslSettings() {
		return m_sslSettings;
	}

	/**
	 * @param driverClass the driverClass to set
	 */
	public void setDriverClass(String driverClass) {
		// Null passes through unchanged; otherwise surrounding whitespace is removed.
		m_driverClass = (driverClass != null ? driverClass.trim() : driverClass);
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		m_url = url != null ? url.trim() : url;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		m_user = user;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(Password password) {
		m_password = password;
	}

	/**
	 * @param schema the schema to set
	 */
	public void setSchema(String schema) {
		m_schema = schema;
	}
	
	/**
	 * @param sslSettings the SSL settings to set
	 */
	public void setSslSettings(SslSettings sslSettings) {
		m_sslSettings = sslSettings;
	}

	/**
	 * @return the stubUrl
	 */
	public String getStubUrl() {
		return m_stubUrl;
	}

	/**
	 * @param stubUrl the stubUrl to set
	 */
	public void setStubUrl(String stubUrl) {
		// In integrated mode the next getEffectiveStubUrl call overwrites whatever is set here.
		m_stubUrl = stubUrl;
	}

	/**
	 * @return the stubSchema
	 */
	public String getStubSchema() {
		return m_stubSchema;
	}

	/**
	 * @param stubSchema the stubSchema to set
	 */
	public void setStubSchema(String stubSchema) {
		m_stubSchema = stubSchema;
	}

	/**
	 * @return the stubSslSettings
	 */
	public SslSettings getStubSslSettings() {
		return m_stubSslSettings;
	}

	/**
	 * @param stubSslSettings the stubSslSettings to set
	 */
	public void setStubSslSettings(SslSettings stubSslSettings) {
		m_stubSslSettings = stubSslSettings;
	}

	/**
	 * @return the stubUser
	 */
	public String getStubUser() {
		return m_stubUser;
	}

	/**
	 * @param stubUser the stubUser to set
	 */
	public void setStubUser(String stubUser) {
		this.m_stubUser = stubUser;
	}

	/**
	 * @return the stubPassword
	 */
	public Password getStubPassword() {
		return m_stubPassword;
	}

	/**
	 * @param stubPassword the stubPassword to set
	 */
	public void setStubPassword(Password stubPassword) {
		this.m_stubPassword = stubPassword;
	}

	/**
	 * @return the hostAlias
	 */
	public List<String> getHostAlias() {
		return m_hostAlias;
	}

	/**
	 * @param hostAlias the hostAlias to set
	 */
	public void setHostAlias(List<String> hostAlias) {
		// saveState calls size() on this list, so it must be non-null by the time the state is
		// saved.
		m_hostAlias = hostAlias;
	}

	/**
	 * @return the subSysIds
	 */
	public List<String> getSubSysIds() {
		return m_subSysIds;
	}

	/**
	 * @param subSysIds the subSysIds to set
	 */
	public void setSubSysIds(List<String> subSysIds) {
		// Same as the host alias list: saveState calls size() on it, so it must be non-null when
		// saving.
		m_subSysIds = subSysIds;
	}

	/**
	 * @return the zosEnvOption
	 */
	public boolean isZosEnvOption() {
		return m_zosEnvOption;
	}

	/**
	 * @param m_zosEnvOption the m_zosEnvOption to set
	 */
	public void setZosEnvOption(boolean m_zosEnvOption) {
		this.m_zosEnvOption = m_zosEnvOption;
	}

	/**
	 * @return the dpsURL
	 */
	public String getDpsURL() {
		return m_dpsURL;
	}

	/**
	 * @param dpsURL the dpsURL to set
	 */
	public void setDpsURL(String dpsURL) {
		this.m_dpsURL = dpsURL;
	}

	/**
	 * @return the dpsUsername
	 */
	public String getDpsUsername() {
		return m_dpsUsername;
	}

	/**
	 * @param dpsUsername the dpsUsername to set
	 */
	public void setDpsUsername(String dpsUsername) {
		this.m_dpsUsername = dpsUsername;
	}

	/**
	 * @return the dpsOption
	 */
	public boolean isDpsOption() {
		return m_dpsOption;
	}

	/**
	 * @param dpsOption the dpsOption to set
	 */
	public void setDpsOption(boolean dpsOption) {
		this.m_dpsOption = dpsOption;
	}

	/**
	 * @return the dpsPassword
	 */
	public Password getDpsPassword() {
		return m_dpsPassword;
	}

	/**
	 * @param dpsPassword the dpsPassword to set
	 */
	public void setDpsPassword(Password dpsPassword) {
		this.m_dpsPassword = dpsPassword;
	}

	/**
	 * @return the dpsSsl
	 */
	public SslSettings getDpsSsl() {
		return m_dpsSsl;
	}

	/**
	 * @param dpsSsl the dpsSsl to set
	 */
	public void setDpsSsl(SslSettings dpsSsl) {
		this.m_dpsSsl = dpsSsl;
	}
	
	/**
	 * @return the stubMaxRowCount
	 */
	public int getStubMaxRowCount() {
		return m_stubMaxRowCount;
	}

	/**
	 * @param stubMaxRowCount the stubMaxRowCount to set
	 */
	public void setStubMaxRowCount(int stubMaxRowCount) {
		this.m_stubMaxRowCount = stubMaxRowCount;
	}

	/**
	 * @return the stubMaxProcCallCount
	 */
	public int getStubMaxProcCallCount() {
		return m_stubMaxProcCallCount;
	}

	/**
	 * @param m_stubMaxProcCallCount the stubMaxProcCallCount to set
	 */
	public void setStubMaxProcCallCount(int m_stubMaxProcCallCount) {
		this.m_stubMaxProcCallCount = m_stubMaxProcCallCount;
	}

	/**
	 * @return the stubMaxResultSetRowCount
	 */
	public int getStubMaxResultSetRowCount() {
		return m_stubMaxResultSetRowCount;
	}

	/**
	 * @param m_stubMaxResultSetRowCount the stubMaxResultSetRowCount to set
	 */
	public void setStubMaxResultSetRowCount(int m_stubMaxResultSetRowCount) {
		this.m_stubMaxResultSetRowCount = m_stubMaxResultSetRowCount;
	}

	/**
	 * @return the stored procedure learning behaviour
	 */
	public int getStubProcLearningBehaviour() {
		return m_storedProcedureLearningBehaviour;
	}

	/**
	 * @param storedProcedureLearningBehaviour the stored procedure learning behaviour to set
	 */
	public void setStubProcLearningBehaviour(int storedProcedureLearningBehaviour) {
		this.m_storedProcedureLearningBehaviour = storedProcedureLearningBehaviour;
	}

	/**
	 * This method will clean internal database if it exists
	 */
	public void cleanSimulationDatabase() {
		// The key recorded when the database name was obtained is used, since the hash code
		// may have changed since then.
		cleanSimulationDatabase(m_integratedDBKey != null ? m_integratedDBKey : "ID" + hashCode());
	}
	
	/**
	 * The key is computed from the hash before the private overload assigns
	 * m_integratedDBstubDBName and m_stubUrl, both of which feed hashCode, so the hash differs
	 * afterwards; the key is therefore kept in m_integratedDBKey. Once a name exists, later calls
	 * with a different hash reuse it.
	 */
	public String getEffectiveStubUrl() {
		// the hash code of the parameters is used as the database key
		return getEffectiveStubUrl("ID" + hashCode());
	}
	
	/**
	 * Integrated mode returns the server's schema, obtaining the server on first use; otherwise
	 * the stored stub schema.
	 */
	public String getEffectiveStubSchema() {
		String ret = null;
		if (m_useIntegratedDB){
			if (m_integratedDBServer==null){
				m_integratedDBServer = IntegratedDBServer.getInstance();
			}
			ret = m_integratedDBServer.getSchema();
		}else{
			ret = m_stubSchema;
		}
		return ret;
	}

	/**
	 * Integrated mode always yields null, so callers must handle having no SSL settings for the
	 * simulation store; otherwise the stored stub SSL settings are returned.
	 */
	public SslSettings getEffectiveSSLSettings() {
		SslSettings ret = null;
		if (m_useIntegratedDB){
			ret = null; // SSL not valid for embeded
		}else{
			ret = m_stubSslSettings;
		}
		return ret;
	}

	/**
	 * Same choice as getEffectiveStubSchema, applied to the user name.
	 */
	public String getEffectiveStubUser() {
		String ret = null;
		if (m_useIntegratedDB){
			if (m_integratedDBServer==null){
				m_integratedDBServer = IntegratedDBServer.getInstance();
			}
			ret = m_integratedDBServer.getUser();
		}else{
			ret = m_stubUser;
		}
		return ret;
	}
	
	/**
	 * Same choice again for the password; in integrated mode the Password object comes from the
	 * server, not from m_stubPassword.
	 */
	public Password getEffectiveStubPassword() {
		Password ret = null;
		if (m_useIntegratedDB){
			if (m_integratedDBServer==null){
				m_integratedDBServer = IntegratedDBServer.getInstance();
			}
			ret = m_integratedDBServer.getPassword();
		}else{
			ret = m_stubPassword;
		}
		return ret;
	}

	/**
	 * Acts only in integrated mode after a database name has been assigned and the server
	 * obtained. It deletes the database by key, then clears the name, key and stub URL so the next
	 * getEffectiveStubUrl asks the server for a fresh name.
	 */
	private void cleanSimulationDatabase(final String key) {
		if (m_useIntegratedDB && m_integratedDBServer!=null && m_integratedDBstubDBName!=null){
			m_integratedDBServer.deleteDbByKey(key);
			m_integratedDBstubDBName=null;
			m_integratedDBKey=null;
			m_stubUrl=null;
		}
	}

	/**
	 * A unique database name is requested only once; while m_integratedDBstubDBName is set, the
	 * key argument is ignored. A null or empty key falls back to "ID" plus the current hash. The
	 * URL is rebuilt from the server's bind address and port on every call.
	 */
	private String getEffectiveStubUrl(String key) {
		if (m_useIntegratedDB){
			if (m_integratedDBServer==null){
				m_integratedDBServer = IntegratedDBServer.getInstance();
			}
			if (m_integratedDBstubDBName==null){
				if (key !=null && key.length() !=0){
					m_integratedDBKey=key;
					m_integratedDBstubDBName=m_integratedDBServer.getUniqueDBName(key);
				}else{
					m_integratedDBKey="ID" + hashCode();
					m_integratedDBstubDBName=m_integratedDBServer.getUniqueDBName(m_integratedDBKey);
				}
			}
			m_stubUrl = "jdbc:derby://" + m_integratedDBServer.getBindAddr() + ":" + m_integratedDBServer.getPort() + "/" + m_integratedDBstubDBName + ";create=true";
		}
		return m_stubUrl;
	}	

	public void setStoredProceduresRetrievalEnabled(boolean bool) {
		m_enableRetrieval = bool;
	}
	
	public boolean isStoredProceduresRetrievalEnabled() {
		return m_enableRetrieval;
	}

	public String getSchemaFilterPattern() {
		return m_schemaFilterPattern;
	}

	public void setSchemaFilterPattern(final String filterPattern) {
		m_schemaFilterPattern = filterPattern;
	}

	public String getCatalogFilterPattern() {
		return m_catalogFilterPattern;
	}

	public void setCatalogFilterPattern(final String filterPattern) {
		m_catalogFilterPattern = filterPattern;
	}

	public String getProcedureFilterPattern() {
		return m_procedureFilterPattern;
	}
	
	public void setProcedureFilterPattern(final String filterPattern) {
		m_procedureFilterPattern = filterPattern;
	}

	public boolean isSchemaFilterEnabled() {
		return m_schemaFilterEnabled;
	}

	public void setSchemaFilterEnabled(final boolean filterEnabled) {
		m_schemaFilterEnabled = filterEnabled;
	}

	public boolean isCatalogFilterEnabled() {
		return m_catalogFilterEnabled;
	}
	
	public void setCatalogFilterEnabled(final boolean filterEnabled) {
		m_catalogFilterEnabled = filterEnabled;
	}

	public boolean getUseIntegratedDB() {
		return m_useIntegratedDB;
	}
	
	/**
	 * Switching this does not touch m_stubUrl, so a URL generated earlier in integrated mode
	 * remains as the stored stub URL.
	 */
	public void setUseIntegratedDB(boolean usingIntegratedDB) {
		this.m_useIntegratedDB = usingIntegratedDB;
	}

	public boolean isProcedureFilterEnabled() {
		return m_procedureFilterEnabled;
	}

	public void setProcedureFilterEnabled(final boolean filterEnabled) {
		m_procedureFilterEnabled = filterEnabled;
	}
	
	public boolean isUseConnectionUserName() {
		return m_useConnectionUserName;
	}
	
	public void setUseConnectionUserName(final boolean connectionUserName) {
		m_useConnectionUserName = connectionUserName;
	}		
	
	public void setTimestampFormattingEnabled(boolean timestampFormattingEnabled) {
		m_timestampFormattingEnabled = timestampFormattingEnabled;
	}
	
	public boolean isTimestampFormattingEnabled() {
		return m_timestampFormattingEnabled;
	}
	
	public void setTimestampPrecision(int precision) {
		m_timestampPrecision = precision;
	}
	
	public int getTimestampPrecision() {
		return m_timestampPrecision;
	}
	
	public void setTimestampFormatZero(boolean formatZero) {
		m_timestampFormatZero = formatZero;
	}
	
	public boolean isTimestampFormatZero() {
		return m_timestampFormatZero;
	}
	
	public void setUseProxy(boolean useProxy) {
		this.m_useProxy = useProxy;
	}
	
	public boolean isUseProxy() {
		return m_useProxy;
	}
	
	public void setProxyDefinition(ProxyExtension.ProxyDefinition proxyDefinition) {
		m_proxyDefinition = proxyDefinition;
	}
	
	public ProxyExtension.ProxyDefinition getProxyDefinition() {
		return m_proxyDefinition;
	}
	
	/**
	 * Writes the main connection keys at the top level, then adds children for the service SSL
	 * settings when present, stub settings, stored procedure filter, timestamp formatting and
	 * proxy. Passwords are written only through getEncryptedPassword. The integrated database
	 * name, key and server are not saved, so a reloaded instance requests a new name. Always
	 * returns true.
	 */
	public boolean saveState(Config  config) {
		config.set(DRIVER_CLASS, m_driverClass);
		config.set(URL         , m_url);
		config.set(USER        , m_user);
		config.set(PASSWORD    , m_password.getEncryptedPassword());
		config.set(SCHEMA      , m_schema);
		// Main SSL keys go straight into the top-level element, where X_setFromConfig reads them
		// back with SslSettings.fromConfig(config).
		if (m_sslSettings != null) {
			m_sslSettings.saveState(config);
		}
		// Empty lists write no key at all; with no host aliases, hostAliasList is simply left out
		// of the config.
		if (m_hostAlias.size()>0){
			config.set(HOST_ALIAS_LIST, getStringValueByList(m_hostAlias));
		}
		if (m_subSysIds.size()>0){
			config.set(SUBSYSTEM_ID_LIST, getStringValueByList(m_subSysIds));
		}
		config.set(ZOS_ENV , m_zosEnvOption);
		
		config.set(DPS_OPTION, m_dpsOption);
		config.set(DPS_USER, m_dpsUsername);
		config.set(DPS_PASS, m_dpsPassword.getEncryptedPassword());
		config.set(DPS_URL, m_dpsURL);
		// Service SSL settings get their own child because SslSettings.saveState writes the same
		// keys as for the main connection above, which would otherwise overwrite each other.
		if (m_dpsSsl != null) {
			final Config dpsSSl = new SimpleXMLConfig(DPS_SSL);
			config.addChild(dpsSSl);
			m_dpsSsl.saveState(dpsSSl);			
		}
		
		// The stub SSL settings go into this child for the same reason, keeping them apart from
		// the main connection's SSL keys.
		final Config stubConfig = new SimpleXMLConfig(STUB_SETTINGS);
		stubConfig.set(USE_INTEGRATED_DB , m_useIntegratedDB);
		// In integrated mode this may be the generated Derby URL left by getEffectiveStubUrl.
		stubConfig.set(STUB_URL , m_stubUrl);
		stubConfig.set(STUB_SCHEMA  , m_stubSchema);
		if (m_stubSslSettings != null) {
			m_stubSslSettings.saveState(stubConfig);
		}		
		stubConfig.set(STUB_USER , m_stubUser);
		stubConfig.set(STUB_PASSWORD, m_stubPassword.getEncryptedPassword());
		stubConfig.set(STUB_MAX_ROW_COUNT, m_stubMaxRowCount);
		stubConfig.set(STUB_MAX_PROC_CALL_COUNT, m_stubMaxProcCallCount);
		stubConfig.set(STUB_MAX_RESULT_SET_ROW_COUNT, m_stubMaxResultSetRowCount);
		stubConfig.set(STUB_PROC_LEARNING_BEHAVIOUR, m_storedProcedureLearningBehaviour);
		config.addChild(stubConfig);
		
		final Config spFilterConfig = new SimpleXMLConfig(STORED_PROCEDURE_FILTER);
		spFilterConfig.set(STORED_PROCEDURE_RETRIEVAL_ENABLED, m_enableRetrieval);
		spFilterConfig.set(SCHEMA_FILTER_PATTERN, m_schemaFilterPattern);
		spFilterConfig.set(CATALOG_FILTER_PATTERN, m_catalogFilterPattern);
		spFilterConfig.set(PROCEDURE_FILTER_PATTERN, m_procedureFilterPattern);
		spFilterConfig.set(SCHEMA_FILTER_ENABLED, m_schemaFilterEnabled);
		spFilterConfig.set(CATALOG_FILTER_ENABLED, m_catalogFilterEnabled);
		spFilterConfig.set(PROCEDURE_FILTER_ENABLED, m_procedureFilterEnabled);
		spFilterConfig.set(USE_CONNECTION_USERNAME, m_useConnectionUserName);
		config.addChild(spFilterConfig);
		
		final Config timestampFormattingConfig = new SimpleXMLConfig(TIMESTAMP_FORMATTING);		
		timestampFormattingConfig.set(TIMESTAMP_FORMATTING_ENABLED, m_timestampFormattingEnabled);
		timestampFormattingConfig.set(TIMESTAMP_PRECISION, m_timestampPrecision);
		timestampFormattingConfig.set(TIMESTAMP_FORMAT_ZERO, m_timestampFormatZero);
		config.addChild(timestampFormattingConfig);
		
		// The proxy child is always written, carrying only the useProxy flag when there is no
		// definition.
		final Config proxyConfig = new SimpleXMLConfig(PROXY_SETTINGS);		
		proxyConfig.set(USE_PROXY, m_useProxy);
		if (m_proxyDefinition!=null){
			m_proxyDefinition.saveState(proxyConfig);
		}
		config.addChild(proxyConfig);
		return true;
	}
	
	/**
	 * Joins with commas and no spaces, so ["A","B","C"] gives "A,B,C", and null or empty gives
	 * null. Entries are not escaped, so one that contains a comma comes back as two entries from
	 * getListByStringValue.
	 */
	private String getStringValueByList (List<String>list) {
		if (list==null || list.size()==0){
			return null;
		}
		StringBuilder sb= new StringBuilder(list.get(0));
		for (int x=1;x<list.size();x++){
			sb.append(",");
			sb.append(list.get(x));
		}
		return sb.toString();
	}
	
	/**
	 * Reverses getStringValueByList: blank or null gives a new empty list, otherwise the text is
	 * split on commas without trimming, so "A, B" yields "A" and " B". String.split drops trailing
	 * empty pieces, so "A,B," gives two entries.
	 */
	private List<String> getListByStringValue (String listValue){
		if (StringUtils.isBlankOrNull(listValue)){
			return new ArrayList<String>();
		}
		List<String> retVal = new ArrayList<String>();
		String[] lists = listValue.split(",");
		for (String curValue : lists){
			retVal.add(curValue);
		}
		return retVal;
	}
	
	/**
	 * If the driver class is a sub-class of the driver class of one of the DriverTemplates,
	 * the template's driver class is used instead; otherwise the driver class is kept as given.
	 */
	private void resolveDriverClassInTemplate (String driverClass) {
		if (driverClass == null) {
			m_driverClass = driverClass;
			return;
		}
		Class<?> driverClassName = null, templateClassName = null;
		// Class.forName loads and initializes the named class; a driver that cannot be found on
		// the classpath is kept unchanged, so configs naming unavailable drivers still load.
		try {
			driverClassName = Class.forName(driverClass);
		} catch (ClassNotFoundException e) {
			m_driverClass = driverClass;
			return;
		}
		
		// Templates are checked in the order DriverTemplate.getTemplates returns them, and the
		// first hit wins: a case-insensitive name match keeps the given name, a template whose
		// class cannot be loaded is skipped, and a template class the driver extends or implements
		// replaces the name with that template class's canonical name.
		for (DriverTemplate element : DriverTemplate.getTemplates()) {
			if (element.getDriverClass().equalsIgnoreCase(driverClass)) {
				m_driverClass = driverClass;
				return;
			}
			try {
				templateClassName = Class.forName(element.getDriverClass());
			} catch (ClassNotFoundException e) {
				continue;
			}
			if (templateClassName.isAssignableFrom(driverClassName)) {
				m_driverClass = templateClassName.getCanonicalName();
				return;
			}
		}
		
		m_driverClass = driverClass;
	}
	
	/**
	 * Reads the keys and children written by saveState. Order matters: m_url is read before the
	 * stub section because it is the default stub URL, and m_user before the filter section
	 * because it is the default schema filter pattern. A missing stub, filter or timestamp child
	 * resets that group to defaults; a missing proxy child leaves the proxy fields as they were.
	 */
	private final void X_setFromConfig(Config config) throws UnknownAlgorithmException, InvalidPasswordException {
		resolveDriverClassInTemplate(config.getString(DRIVER_CLASS));
		// Assigned directly, so unlike setUrl no trimming happens here; getURL trims on read.
		m_url           = config.getString(URL);
		m_user          = config.getString(USER);
		String pwd = config.getString(PASSWORD);
		// A value recognised as encrypted is wrapped as such and anything else is taken as plain
		// text, so a config may hold either form.
		if ( Password.isEncrypted(pwd)) {
			m_password = new Password(pwd);
		}
		else {
			m_password = new Password();
			m_password.setPassword( pwd );
		}
		m_schema        = config.getString(SCHEMA);
		m_sslSettings = SslSettings.fromConfig(config);
		
		m_hostAlias		= getListByStringValue (config.getString(HOST_ALIAS_LIST));
		m_subSysIds		= getListByStringValue (config.getString(SUBSYSTEM_ID_LIST));
		m_zosEnvOption		= config.getBoolean(ZOS_ENV, false);
		
		// Unlike the constructors, a loaded config without the flag turns the service option on,
		// and a missing URL falls back to DEFAULT_DPS_URL.
		m_dpsOption = config.getBoolean(DPS_OPTION, true);
		m_dpsURL = config.getString(DPS_URL, DEFAULT_DPS_URL);
		m_dpsUsername = config.getString(DPS_USER, null);
		// The service password is always handed to the encrypted-form constructor, without the
		// isEncrypted check used for the other passwords; when the key is absent, the empty
		// Password set by this() stays.
		pwd = config.getString(DPS_PASS);
		if (pwd != null) {
			m_dpsPassword = new Password(pwd);
		}
		
		//ssl settings for DPS
		final Config dpsSsl = config.getChild(DPS_SSL);
		if (dpsSsl != null){
			m_dpsSsl = SslSettings.fromConfig(dpsSsl);
		}
		
		final Config stubConfig = config.getChild(STUB_SETTINGS);
		// Without the child, X_setStubDefaults also turns the integrated database on.
		if(stubConfig == null) {
			X_setStubDefaults ();
		}
		else {
			// A stub section without a url key reuses the main connection URL read above.
			m_stubUrl = stubConfig.getString(STUB_URL , m_url);
			m_stubSchema  = stubConfig.getString(STUB_SCHEMA , "");
			m_stubSslSettings = SslSettings.fromConfig(stubConfig);
			m_stubUser = stubConfig.getString(STUB_USER , "");
			String stubPwd = stubConfig.getString(STUB_PASSWORD);
			if ( Password.isEncrypted(stubPwd)) {
				m_stubPassword = new Password(stubPwd);
			}
			else {
				m_stubPassword = new Password();
				m_stubPassword.setPassword( stubPwd );
			}
			m_stubMaxRowCount = stubConfig.getInt(STUB_MAX_ROW_COUNT,
												  DbConnectionParameters.STUB_DEFAULT_MAX_ROW_COUNT);
			m_stubMaxProcCallCount = stubConfig.getInt(STUB_MAX_PROC_CALL_COUNT,
					  								   DbConnectionParameters.STUB_DEFAULT_MAX_PROC_CALL_COUNT);
			m_stubMaxResultSetRowCount = stubConfig.getInt(STUB_MAX_RESULT_SET_ROW_COUNT,
					  								   DbConnectionParameters.STUB_DEFAULT_MAX_RESULT_SET_ROW_COUNT);
			m_storedProcedureLearningBehaviour = stubConfig.getInt(STUB_PROC_LEARNING_BEHAVIOUR,
					  								   			   DbConnectionParameters.STUB_DEFAULT_PROC_LEARNING_BEHAVIOUR);	

			// derby specific
			m_useIntegratedDB = stubConfig.getBoolean(USE_INTEGRATED_DB , false);

		}
		
		final Config spFilterConfig = config.getChild(STORED_PROCEDURE_FILTER);
		if (spFilterConfig == null) {
			// The defaults take the user just loaded as the schema filter pattern.
			X_setSPFilterDefaults(m_user);
		} else {
			m_enableRetrieval = spFilterConfig.getBoolean(STORED_PROCEDURE_RETRIEVAL_ENABLED, false);
			// A missing pattern likewise falls back to the loaded user, and the schema filter
			// defaults to enabled.
			m_schemaFilterPattern = spFilterConfig.getString(SCHEMA_FILTER_PATTERN, m_user);
			m_catalogFilterPattern = spFilterConfig.getString(CATALOG_FILTER_PATTERN, "");
			m_procedureFilterPattern = spFilterConfig.getString(PROCEDURE_FILTER_PATTERN, "");
			m_schemaFilterEnabled = spFilterConfig.getBoolean(SCHEMA_FILTER_ENABLED, true);
			m_catalogFilterEnabled = spFilterConfig.getBoolean(CATALOG_FILTER_ENABLED, false);
			m_procedureFilterEnabled = spFilterConfig.getBoolean(PROCEDURE_FILTER_ENABLED, false);
			m_useConnectionUserName = spFilterConfig.getBoolean(USE_CONNECTION_USERNAME, true);
		}
		
		final Config timestampFormattingConfig = config.getChild(TIMESTAMP_FORMATTING);
		if (timestampFormattingConfig == null) {
			X_setTimestampFormattingDefaults();
		} else {
			m_timestampFormattingEnabled = timestampFormattingConfig.getBoolean(TIMESTAMP_FORMATTING_ENABLED, false);
			// Precision falls back to 9, the same value X_setTimestampFormattingDefaults uses.
			m_timestampPrecision = timestampFormattingConfig.getInt(TIMESTAMP_PRECISION, 9);
			m_timestampFormatZero = timestampFormattingConfig.getBoolean(TIMESTAMP_FORMAT_ZERO, false);
		}
		
		final Config proxyConfig = config.getChild(PROXY_SETTINGS);
		if (proxyConfig != null){
			m_useProxy = proxyConfig.getBoolean(USE_PROXY, false);
			// The registry rebuilds the definition from the same child that
			// m_proxyDefinition.saveState filled.
			m_proxyDefinition = ProxyExtensionRegistry.restore(proxyConfig);
		}
	}

	/**
	 * Retrieval starts disabled, while the schema filter starts enabled with the user as its
	 * pattern, or the empty string for a null user; the catalog and procedure filters start off
	 * with empty patterns.
	 */
	private void X_setSPFilterDefaults(String username) {
		m_enableRetrieval = false;
		m_schemaFilterPattern = username != null ? username : "";
		m_catalogFilterPattern = "";
		m_procedureFilterPattern= "";
		m_schemaFilterEnabled = true;
		m_catalogFilterEnabled = false;
		m_procedureFilterEnabled = false;
		m_useConnectionUserName = true;
	}

	/**
	 * Turns the integrated database on, clears the stub connection values, sets the three limits
	 * to 10000 and learning behaviour to UNIQUE.
	 */
	private void X_setStubDefaults () {
		m_useIntegratedDB = true;
		m_stubUrl = "";
		m_stubSchema  = "";
		m_stubUser = "";
		m_stubSslSettings = new SslSettings();
		m_stubPassword = new Password();
		m_stubMaxRowCount = DbConnectionParameters.STUB_DEFAULT_MAX_ROW_COUNT;
		m_stubMaxProcCallCount = DbConnectionParameters.STUB_DEFAULT_MAX_PROC_CALL_COUNT;
		m_stubMaxResultSetRowCount = DbConnectionParameters.STUB_DEFAULT_MAX_RESULT_SET_ROW_COUNT;
		m_storedProcedureLearningBehaviour = DbConnectionParameters.STUB_DEFAULT_PROC_LEARNING_BEHAVIOUR;
	}

	/**
	 * Formatting off, precision 9, zero formatting off; X_setFromConfig uses the same values when
	 * keys are missing.
	 */
	private void X_setTimestampFormattingDefaults() {
		m_timestampFormattingEnabled = false;
		m_timestampPrecision = 9;
		m_timestampFormatZero = false;
	}
	
	/**
	 * @see #resolve(String)
	 * @return The resolved URL. Null if none.
	 */
	public String getResolvedURL() {
		// Trims first through getURL, then applies the overridable resolve(String); the base
		// version returns its input, so only a subclass changes the result.
		return resolve(getURL());
	}

	/**
	 * @see #resolve(String)
	 * @return The resolved user. Null if none.
	 */
	public String getResolvedUser() {
		// Same as getResolvedURL but without trimming, since getUser returns the field unchanged.
		return resolve(getUser());
	}

	/**
	 * Allows any tags within the string to be updated to remove any runtime inconsistencies. Note that
	 * this implementation does nothing - clients of this class should override this method.
	 * 
	 * @param string The string to resolve.
	 * @return The resolved string. Null if none.
	 */
	protected String resolve(String string) {
		return string;
	}
	
	/**
	 * Folds every field except m_integratedDBKey with the usual multiply-by-31 scheme, booleans
	 * adding 1231 or 1237 as Boolean.hashCode does. Because m_stubUrl, m_integratedDBstubDBName
	 * and m_integratedDBServer take part, the value changes once integrated-mode getters have run,
	 * and since it also serves as the database key, adding a field here changes the keys generated
	 * from then on.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (m_catalogFilterEnabled ? 1231 : 1237);
		result = prime * result + ((m_catalogFilterPattern == null) ? 0 : m_catalogFilterPattern.hashCode());
		result = prime * result + ((m_dpsPassword == null) ? 0 : m_dpsPassword.hashCode());
		result = prime * result + (m_dpsOption ? 1231 : 1237);
		result = prime * result + ((m_dpsSsl == null) ? 0 : m_dpsSsl.hashCode());
		result = prime * result + ((m_dpsURL == null) ? 0 : m_dpsURL.hashCode());
		result = prime * result + ((m_dpsUsername == null) ? 0 : m_dpsUsername.hashCode());
		result = prime * result + ((m_driverClass == null) ? 0 : m_driverClass.hashCode());
		result = prime * result + (m_enableRetrieval ? 1231 : 1237);
		result = prime * result + ((m_hostAlias == null) ? 0 : m_hostAlias.hashCode());
		result = prime * result + ((m_integratedDBServer == null) ? 0 : m_integratedDBServer.hashCode());
		result = prime * result + ((m_integratedDBstubDBName == null) ? 0 : m_integratedDBstubDBName.hashCode());
		result = prime * result + ((m_password == null) ? 0 : m_password.hashCode());
		result = prime * result + (m_procedureFilterEnabled ? 1231 : 1237);
		result = prime * result + ((m_procedureFilterPattern == null) ? 0 : m_procedureFilterPattern.hashCode());
		result = prime * result + ((m_schema == null) ? 0 : m_schema.hashCode());
		result = prime * result + (m_schemaFilterEnabled ? 1231 : 1237);
		result = prime * result + ((m_schemaFilterPattern == null) ? 0 : m_schemaFilterPattern.hashCode());
		result = prime * result + ((m_sslSettings == null) ? 0 : m_sslSettings.hashCode());
		result = prime * result + m_storedProcedureLearningBehaviour;
		result = prime * result + m_stubMaxProcCallCount;
		result = prime * result + m_stubMaxResultSetRowCount;
		result = prime * result + m_stubMaxRowCount;
		result = prime * result + ((m_stubPassword == null) ? 0 : m_stubPassword.hashCode());
		result = prime * result + ((m_stubSchema == null) ? 0 : m_stubSchema.hashCode());
		result = prime * result + ((m_stubSslSettings == null) ? 0 : m_stubSslSettings.hashCode());
		result = prime * result + ((m_stubUrl == null) ? 0 : m_stubUrl.hashCode());
		result = prime * result + ((m_stubUser == null) ? 0 : m_stubUser.hashCode());
		result = prime * result + ((m_subSysIds == null) ? 0 : m_subSysIds.hashCode());
		result = prime * result + (m_timestampFormatZero ? 1231 : 1237);
		result = prime * result + (m_timestampFormattingEnabled ? 1231 : 1237);
		result = prime * result + m_timestampPrecision;
		result = prime * result + ((m_url == null) ? 0 : m_url.hashCode());
		result = prime * result + (m_useConnectionUserName ? 1231 : 1237);
		result = prime * result + (m_useIntegratedDB ? 1231 : 1237);
		result = prime * result + ((m_user == null) ? 0 : m_user.hashCode());
		result = prime * result + (m_zosEnvOption ? 1231 : 1237);
		result = prime * result + (m_useProxy ? 1231 : 1237);
		result = prime * result + ((m_proxyDefinition == null) ? 0 : m_proxyDefinition.hashCode());
		return result;
	}

	/**
	 * Compares exactly the fields hashCode uses, with a null field equal only to null. The
	 * getClass check means an instance of a subclass, such as one overriding resolve, never equals
	 * a base-class instance even when all fields match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DbConnectionParameters other = (DbConnectionParameters) obj;
		if (m_catalogFilterEnabled != other.m_catalogFilterEnabled)
			return false;
		if (m_catalogFilterPattern == null) {
			if (other.m_catalogFilterPattern != null)
				return false;
		} else if (!m_catalogFilterPattern.equals(other.m_catalogFilterPattern))
			return false;
		if (m_dpsOption != other.m_dpsOption)
			return false;
		if (m_dpsPassword == null) {
			if (other.m_dpsPassword != null)
				return false;
		} else if (!m_dpsPassword.equals(other.m_dpsPassword))
			return false;
		if (m_dpsSsl == null) {
			if (other.m_dpsSsl != null)
				return false;
		} else if (!m_dpsSsl.equals(other.m_dpsSsl))
			return false;
		if (m_dpsURL == null) {
			if (other.m_dpsURL != null)
				return false;
		} else if (!m_dpsURL.equals(other.m_dpsURL))
			return false;
		if (m_dpsUsername == null) {
			if (other.m_dpsUsername != null)
				return false;
		} else if (!m_dpsUsername.equals(other.m_dpsUsername))
			return false;
		if (m_driverClass == null) {
			if (other.m_driverClass != null)
				return false;
		} else if (!m_driverClass.equals(other.m_driverClass))
			return false;
		if (m_enableRetrieval != other.m_enableRetrieval)
			return false;
		if (m_hostAlias == null) {
			if (other.m_hostAlias != null)
				return false;
		} else if (!m_hostAlias.equals(other.m_hostAlias))
			return false;
		if (m_integratedDBServer == null) {
			if (other.m_integratedDBServer != null)
				return false;
		} else if (!m_integratedDBServer.equals(other.m_integratedDBServer))
			return false;
		if (m_integratedDBstubDBName == null) {
			if (other.m_integratedDBstubDBName != null)
				return false;
		} else if (!m_integratedDBstubDBName.equals(other.m_integratedDBstubDBName))
			return false;
		if (m_password == null) {
			if (other.m_password != null)
				return false;
		} else if (!m_password.equals(other.m_password))
			return false;
		if (m_procedureFilterEnabled != other.m_procedureFilterEnabled)
			return false;
		if (m_procedureFilterPattern == null) {
			if (other.m_procedureFilterPattern != null)
				return false;
		} else if (!m_procedureFilterPattern.equals(other.m_procedureFilterPattern))
			return false;
		if (m_schema == null) {
			if (other.m_schema != null)
				return false;
		} else if (!m_schema.equals(other.m_schema))
			return false;
		if (m_schemaFilterEnabled != other.m_schemaFilterEnabled)
			return false;
		if (m_schemaFilterPattern == null) {
			if (other.m_schemaFilterPattern != null)
				return false;
		} else if (!m_schemaFilterPattern.equals(other.m_schemaFilterPattern))
			return false;
		if (m_sslSettings == null) {
			if (other.m_sslSettings != null)
				return false;
		} else if (!m_sslSettings.equals(other.m_sslSettings))
			return false;
		if (m_storedProcedureLearningBehaviour != other.m_storedProcedureLearningBehaviour)
			return false;
		if (m_stubMaxProcCallCount != other.m_stubMaxProcCallCount)
			return false;
		if (m_stubMaxResultSetRowCount != other.m_stubMaxResultSetRowCount)
			return false;
		if (m_stubMaxRowCount != other.m_stubMaxRowCount)
			return false;
		if (m_stubPassword == null) {
			if (other.m_stubPassword != null)
				return false;
		} else if (!m_stubPassword.equals(other.m_stubPassword))
			return false;
		if (m_stubSchema == null) {
			if (other.m_stubSchema != null)
				return false;
		} else if (!m_stubSchema.equals(other.m_stubSchema))
			return false;
		if (m_stubSslSettings == null) {
			if (other.m_stubSslSettings != null)
				return false;
		} else if (!m_stubSslSettings.equals(other.m_stubSslSettings))
			return false;
		if (m_stubUrl == null) {
			if (other.m_stubUrl != null)
				return false;
		} else if (!m_stubUrl.equals(other.m_stubUrl))
			return false;
		if (m_stubUser == null) {
			if (other.m_stubUser != null)
				return false;
		} else if (!m_stubUser.equals(other.m_stubUser))
			return false;
		if (m_subSysIds == null) {
			if (other.m_subSysIds != null)
				return false;
		} else if (!m_subSysIds.equals(other.m_subSysIds))
			return false;
		if (m_timestampFormatZero != other.m_timestampFormatZero)
			return false;
		if (m_timestampFormattingEnabled != other.m_timestampFormattingEnabled)
			return false;
		if (m_timestampPrecision != other.m_timestampPrecision)
			return false;
		// The raw field is compared, so URLs differing only in surrounding spaces are unequal even
		// though getURL returns the same text for both.
		if (m_url == null) {
			if (other.m_url != null)
				return false;
		} else if (!m_url.equals(other.m_url))
			return false;
		if (m_useConnectionUserName != other.m_useConnectionUserName)
			return false;
		if (m_useIntegratedDB != other.m_useIntegratedDB)
			return false;
		if (m_user == null) {
			if (other.m_user != null)
				return false;
		} else if (!m_user.equals(other.m_user))
			return false;
		if (m_zosEnvOption != other.m_zosEnvOption)
			return false;
		if (m_useProxy != other.m_useProxy)
			return false;
		if (m_proxyDefinition == null) {
			if (other.m_proxyDefinition != null)
				return false;
		} else if (!m_proxyDefinition.equals(other.m_proxyDefinition))
			return false;
		return true;
	}

	
}
