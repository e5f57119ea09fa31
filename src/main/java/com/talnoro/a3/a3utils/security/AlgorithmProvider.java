/*
 * Supplies the algorithm names offered for one security usage.
 */
package com.talnoro.a3.a3utils.security;

import com.talnoro.wsSecurity.SecurityUtils;

import java.util.Collection;

public interface AlgorithmProvider {
	Collection<String> getAlgorithms(SecurityUtils.Usage usage);
}
