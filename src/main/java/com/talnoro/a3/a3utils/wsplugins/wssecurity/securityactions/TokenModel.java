package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;

/**
 * Implementations of this interface will allow its subclass to persist its state.
 *
 */
public interface TokenModel {

    /**
	 * Save's model's state to this config instance.
	 * 
	 * @param config
	 *            The config instance to save state to.
	 */
    void saveState(Config config);

    /**
	 * Restore's model's state from this config instance.
	 * 
	 * @param config
	 *            The config instance to restore state from.
	 */
    void restoreState(Config config);
}
