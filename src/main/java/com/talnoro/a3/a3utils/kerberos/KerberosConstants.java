/*
 * Holds the two credential-style values, which are localized GHMessages strings used both as combo
 * items and as the stored style, along with the short keys that KerberosSettings uses to read and
 * write each value in a Config.
 */
package com.talnoro.a3.a3utils.kerberos;

import com.talnoro.a3.nls.GHMessages;

public class KerberosConstants {
	public static final String USERPASS = GHMessages.KerberosConstants_userNamePwd;
	public static final String URI = GHMessages.KerberosConstants_enternalConfig;
	/**
	 * Used by KerberosSettings as the Config key for the custom flag, not as a credential style.
	 */
	public static final String CUSTOM = "Custom";
	
	public static final String KERBEROS_CONFIG = "Kerberos";
	public static final String CredentialsStyle = "CStyle";
	public static final String Anonymity = "Anon";
	public static final String Confidentiality = "Conf";
	public static final String Integrity = "Integ";
	public static final String MutualAuthentication = "MutAuth";
	public static final String ReplayDetection = "RepDet";
	public static final String SequenceChecking = "SeqCheck";
	public static final String Username = "User";
	public static final String Password = "Pwd";
	public static final String Location = "Loc";
	public static final String Enabled = "Enabled";
	public static final String Principal = "Principal";
	public static final String Realm = "Realm";
	public static final String KDC = "KDC";
	public static final String SSO = "SSO";
}
