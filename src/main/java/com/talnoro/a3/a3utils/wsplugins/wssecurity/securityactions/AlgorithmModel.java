/*
 * Holds an algorithm name and a Usage. It maps the name to its position in the SecurityUtils
 * algorithm lists and persists only the name, under the Config key "algorithm". Usage is set only
 * by the two-argument restoreState; setAlgorithm and the one-argument restoreState leave it
 * unchanged, and it is never saved.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.SignatureKeySourceType;
import com.talnoro.config.Config;
import com.talnoro.wsSecurity.SecurityUtils;
import com.talnoro.wsSecurity.SecurityUtils.Usage;

public class AlgorithmModel implements TokenModel {
	
	private String algorithm;
	private Usage usage;

	public String getAlgorithm() {
		return algorithm;
	}
	
	/**
	 * Searches for the index in <code>SecurityUtils.ENCRYPTION_ALGORITHMS</code> with the algorithm specified.
	 * @return the index in <code>SecurityUtils.ENCRYPTION_ALGORITHMS</code> with the algorithm specified
	 */
	public int getEncryptionAlgorithmIndex() {
		// Returns -1 when the name is not in the list.
		return SecurityUtils.ENCRYPTION_ALGORITHMS.indexOf(algorithm);
	}
	/**
	 * Searches for the index in <code>SecurityUtils.ASYMMETRIC_SIGNATURE_ALGORITHMS</code> or 
	 * <code>SecurityUtils.SYMMETRIC_SIGNATURE_ALGORITHMS</code> <b>depending on</b> the <code>signatureKeySourceType</code> 
	 * with the algorithm specified.
	 * @return the index in <code>SecurityUtils.ASYMMETRIC_SIGNATURE_ALGORITHMS</code> or 
	 * <code>SecurityUtils.SYMMETRIC_SIGNATURE_ALGORITHMS</code> with the algorithm specified
	 */
	public int getSignatureAlgorithmIndex(SignatureKeySourceType signatureKeySourceType){
		// SYMMETRIC_KEY selects the symmetric list and every other key source type selects the
		// asymmetric one; a null argument throws NullPointerException.
		return signatureKeySourceType.equals(SignatureKeySourceType.SYMMETRIC_KEY)?SecurityUtils.SYMMETRIC_SIGNATURE_ALGORITHMS.indexOf(algorithm):SecurityUtils.ASYMMETRIC_SIGNATURE_ALGORITHMS.indexOf(algorithm);
		
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	
	@Override
	public void saveState(Config config) {
		// Only the name is written; usage must be supplied again through restoreState(Usage,
		// Config).
		config.set("algorithm", getAlgorithm());
	}

	@Override
	public void restoreState(Config config) {
		setAlgorithm(config.getString("algorithm"));
	}

	public void restoreState(Usage usage, Config config) {
		setAlgorithm(config.getString("algorithm"));
		this.usage = usage;
	}

	public Usage getUsage() {
		return usage;
	}
}
