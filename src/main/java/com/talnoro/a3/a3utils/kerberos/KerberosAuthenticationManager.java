/*
 * Extends the identity AuthenticationManager by handing it the certificate generator, and keeps
 * the JAAS logon module provider singleton, fetched once at construction, for callers.
 */
package com.talnoro.a3.a3utils.kerberos;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.jaas.JAASLogonModuleProvider;
import com.talnoro.security.utils.X509CertificateGenerator;

public class KerberosAuthenticationManager extends AuthenticationManager
{
	private final JAASLogonModuleProvider m_krbIM;

	public KerberosAuthenticationManager(X509CertificateGenerator certificateGenerator)
	{
		super(certificateGenerator);
		m_krbIM = JAASLogonModuleProvider.getInstance();
	}

	public JAASLogonModuleProvider getKerberosIdentityManager()
	{
		return m_krbIM;
	}
}
