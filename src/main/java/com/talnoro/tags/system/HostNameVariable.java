package com.talnoro.tags.system;

import com.talnoro.a3.nls.GHMessages;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Provides the variable for get host name information.
 *
 */
public class HostNameVariable extends SystemVariable {
	/** The ID for the host name variable. */
	public static final String ID = "SYSTEM/HOST_NAME";
	/** The host name description. */
	public static final String HOST_NAME_DESC = GHMessages.HostNameVariable_hostname;
	/**
	 * Shared by all instances: the lookup runs only while this is still null, and a failed lookup
	 * stores an empty string, which is never retried.
	 */
	private static String m_localMachine = null;

	/**
	 * Constructs a Host Name Variable object.
	 */
	public HostNameVariable() {
		super(ID, HOST_NAME_DESC);
		try {
			if (m_localMachine == null) {
				m_localMachine = InetAddress.getLocalHost().getHostName();
			}
		}
		catch (UnknownHostException e) {
			m_localMachine = ""; //$NON-NLS-1$
		}
	}

	@Override
	public String getValue() {
		return m_localMachine;
	}
}
