/*
 * Holds one set of Kerberos options and moves it to and from Config under the keys in
 * KerberosConstants. The password is kept twice: krbPasswordConfig is the form written to Config
 * and handed to the panel's password field, while m_password is the plain form that
 * getDecryptedPassword derives and getKerberosCredentials uses. The panel builds settings with the
 * field-by-field constructor. The Config constructor fills defaults for absent values, and
 * saveState replaces the Config's whole content with the current values.
 */
package com.talnoro.a3.a3utils.kerberos;

import com.talnoro.config.Config;
import com.talnoro.jaas.KerberosCredentials;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.password.InvalidPasswordException;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

public class KerberosSettings {
	
	/**
	 * Expected to be KerberosConstants.USERPASS or URI; getKerberosCredentials picks the
	 * credential kind from it.
	 */
	private String m_credentialsStyle;
	private String m_location;
	private String m_username;
	/**
	 * Plain password; the constructors set it to "" when the password config is null.
	 */
	private String m_password;
	/**
	 * Password as stored in Config, encrypted or not; saveState writes this one, never m_password.
	 */
	private String krbPasswordConfig;
	private boolean m_useAnonymity;
	private boolean m_useConfidentiality;
	private boolean m_useIntegrity;
	private boolean m_useMutualAuthentication;
	private boolean m_useReplayDetection;
	private boolean m_useSequenceChecking;
	private boolean m_isEnabled;
	private String m_principal;
	private String m_kdc;
	private String m_realm;
	private boolean m_sso;
	/**
	 * The Config constructor leaves this true when the config is null, the only path that does not
	 * assign it.
	 */
	private boolean m_isCustom = true;

	public KerberosSettings(boolean isEnabled, String principal, String credentialsStyle, String location, String username, String password, String realm, String kdc, 
							boolean useAnonymity, boolean useConfidentiality, boolean useIntegrity, 
							boolean useMutualAuthentication, boolean useReplayDetection, boolean useSequenceChecking, boolean sso, boolean isCustom) {
		m_isEnabled = isEnabled;
		m_principal = principal;
		m_credentialsStyle = credentialsStyle;
		m_location = location;
		m_username = username;
		krbPasswordConfig = password;
		// Derived once here; later calls to setKrbPasswordConfig do not update it.
		m_password = getDecryptedPassword(password);
		
		m_realm = realm;
		m_kdc = kdc;
		m_sso = sso;
		m_isCustom = isCustom;
		m_useAnonymity = useAnonymity;
		m_useConfidentiality = useConfidentiality;
		m_useIntegrity = useIntegrity;
		m_useMutualAuthentication = useMutualAuthentication;
		m_useReplayDetection = useReplayDetection;
		m_useSequenceChecking = useSequenceChecking;
	}

	public KerberosSettings(Config config) {
		if (config != null) {
			// Absent keys give disabled Kerberos with all six protection options on, SSO off and
			// custom on.
			m_isEnabled = config.getBoolean(KerberosConstants.Enabled, false);
			m_useAnonymity = config.getBoolean(KerberosConstants.Anonymity, true);
			m_useConfidentiality = config.getBoolean(KerberosConstants.Confidentiality, true);
			m_useIntegrity = config.getBoolean(KerberosConstants.Integrity, true);
			m_useMutualAuthentication = config.getBoolean(KerberosConstants.MutualAuthentication, true);
			m_useReplayDetection = config.getBoolean(KerberosConstants.ReplayDetection, true);
			m_useSequenceChecking = config.getBoolean(KerberosConstants.SequenceChecking, true);

			// Only the style has a default, USERPASS; the other strings are read without one.
			m_credentialsStyle = config.getString(KerberosConstants.CredentialsStyle, KerberosConstants.USERPASS);
			m_username = config.getString(KerberosConstants.Username);
			krbPasswordConfig = config.getString(KerberosConstants.Password);
			m_location = config.getString(KerberosConstants.Location);
			m_principal = config.getString(KerberosConstants.Principal);
			m_realm = config.getString(KerberosConstants.Realm);
			m_kdc = config.getString(KerberosConstants.KDC);
			m_sso = config.getBoolean(KerberosConstants.SSO, false);
			m_isCustom = config.getBoolean(KerberosConstants.CUSTOM, true);

			// If the stored string decrypts to text that Password.isEncrypted still reports as
			// encrypted, that text is decrypted again for m_password and becomes the config value,
			// so the next saveState writes it with one layer fewer.
			String singleDecrypted=getDecryptedPassword(krbPasswordConfig);
			if (singleDecrypted != null &&  Password.isEncrypted(singleDecrypted)){
				setPassword(getDecryptedPassword(singleDecrypted));
				setKrbPasswordConfig(singleDecrypted);
			}
			else{
				// Otherwise the config value stays as read, and the plain password is the single
				// decryption, or "" when the value read is null.
				setPassword(singleDecrypted);
			}
		} else {
			// With no Config, only enabled and style are set; the options stay false and the other
			// strings stay null.
			m_isEnabled = false;
			m_credentialsStyle = KerberosConstants.USERPASS;
		}
	}
	
	// methods
	
	public Config saveState(Config config) {
		// Clearing first drops any key that was present before and is not written below.
		config.clear();
		
		config.set(KerberosConstants.Enabled, m_isEnabled);
		config.set(KerberosConstants.Anonymity, m_useAnonymity);
		config.set(KerberosConstants.Confidentiality, m_useConfidentiality);
		config.set(KerberosConstants.Integrity, m_useIntegrity);
		config.set(KerberosConstants.MutualAuthentication, m_useMutualAuthentication);
		config.set(KerberosConstants.ReplayDetection, m_useReplayDetection);
		config.set(KerberosConstants.SequenceChecking, m_useSequenceChecking);
		
		config.set(KerberosConstants.Principal, m_principal);
		config.set(KerberosConstants.CredentialsStyle, m_credentialsStyle);
		config.set(KerberosConstants.Username, m_username);				

		// The config form of the password is written, so a value read encrypted is saved
		// encrypted.
		config.set(KerberosConstants.Password, getKrbPasswordConfig());
		
		config.set(KerberosConstants.Location, m_location);
		config.set(KerberosConstants.Realm, m_realm);
		config.set(KerberosConstants.KDC, m_kdc);

		config.set(KerberosConstants.SSO, m_sso);
		config.set(KerberosConstants.CUSTOM, m_isCustom);
		
		return config;
	}
	
	public String getCredentialsStyle() {
		return m_credentialsStyle;
	}

	public void setCredentialsStyle(String credentialsStyle) {
		m_credentialsStyle = credentialsStyle;
	}

	public boolean isUseAnonymity() {
		return m_useAnonymity;
	}

	public void setUseAnonymity(boolean useAnonymity) {
		m_useAnonymity = useAnonymity;
	}

	public boolean isUseConfidentiality() {
		return m_useConfidentiality;
	}

	public void setUseConfidentiality(boolean useConfidentiality) {
		m_useConfidentiality = useConfidentiality;
	}

	public boolean isUseIntegrity() {
		return m_useIntegrity;
	}

	public void setUseIntegrity(boolean useIntegrity) {
		m_useIntegrity = useIntegrity;
	}

	public boolean isUseMutualAuthentication() {
		return m_useMutualAuthentication;
	}

	public void setUseMutualAuthentication(boolean useMutualAuthentication) {
		m_useMutualAuthentication = useMutualAuthentication;
	}

	public boolean isUseReplayDetection() {
		return m_useReplayDetection;
	}

	public void setUseReplayDetection(boolean useReplayDetection) {
		m_useReplayDetection = useReplayDetection;
	}

	public boolean isUseSequenceChecking() {
		return m_useSequenceChecking;
	}

	public void setUseSequenceChecking(boolean useSequenceChecking) {
		m_useSequenceChecking = useSequenceChecking;
	}

	public String getUsername() {
		return m_username;
	}

	public void setUsername(String username) {
		m_username = username;
	}

	public String getPassword() {
		return m_password;
	}

	public void setPassword(String password) {
		m_password = password;
	}
	




	public String getKrbPasswordConfig() {
		return krbPasswordConfig;
	}

	public void setKrbPasswordConfig(String krbPasswordConfig) {
		this.krbPasswordConfig = krbPasswordConfig;
	}


	public String getLocation() {
		return m_location;
	}

	public void setLocation(String location) {
		m_location = location;
	}
	
	public KerberosCredentials getKerberosCredentials() {
		// Calling equals on the constant means a null style does not throw and falls through to
		// user/password credentials.
		if (KerberosConstants.URI.equals(m_credentialsStyle)) {
			return KerberosCredentials.forUri(m_location);
		}
		return KerberosCredentials.forUserPassword(m_username, m_password);
	}

	public boolean isEnabled() {
		return m_isEnabled;
	}

	public void setEnabled(boolean enabled) {
		m_isEnabled = enabled;
	}

	public String getPrincipal() {
		return m_principal;

	}

	public void setPrincipal(String principal) {
		m_principal = principal;

	}
	
	private String X_getEncryptedPassword(String password) {
		String pass = password;
		if (TagUtils.containsTags(password) == false) {
			try {
				Password passObj = new Password();
				passObj.setPassword(password);
				pass = passObj.getEncryptedPassword();
			}
			catch (Throwable e) {
			}
		}
		return pass;
	}

	/**
	 * Returns "" for null, the decrypted text when Password.isEncrypted says the input is
	 * encrypted, and otherwise the input as given; if decryption throws either checked exception,
	 * the stack trace is printed and the input comes back unchanged.
	 */
	private String getDecryptedPassword(String encryptedPassword) {
		String password=encryptedPassword;
		if (encryptedPassword==null){
			return "";
		}
		if (Password.isEncrypted(encryptedPassword)){
			try {
				Password passObj = new Password(encryptedPassword);
				password = passObj.getPassword();
			} catch (UnknownAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidPasswordException e) {
				e.printStackTrace();
			}
		}
		else{
			password=encryptedPassword;
		}
		return password;
	}
	
	public String getKDC() {
		return m_kdc;
	}

	public void setKDC(String kdc) {
		m_kdc = kdc;

	}	
	
	public String getRealm() {
		return m_realm;
	}

	public void setRealm(String realm) {
		m_realm = realm;
	}	
	

	public boolean isSSO() {
		return m_sso;
	}

	public void setSSO(boolean sso) {
		m_sso = sso;
	}	
	
	public boolean isCustom() {
		return m_isCustom;
	}

	public void setCustom(boolean isCustom) {
		m_isCustom = isCustom;
	}

}
