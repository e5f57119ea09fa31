package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;

import java.util.Collection;

/**
 * Transport builders that wish to support the late binding of subscriber filtering should implement this interface. A caller will call {@link #addFiltersToSubcriberConfig(Config, Collection)} specifying the defined
 * user provided field filters.
 * <b>It is expected</b> that the transport will add and/or override the filtering config as required to filter the indicated events.
 */
public interface SubscribeFilterCompiler {
	/**
	 * Add the filtering required by the UI to the given filter config.
	 *
	 * @param subscriberConfig the subscriber config to add the filtering to.
	 *
	 * @param fields
	 *            The list of envelopes for the conditional nodes.
	 * @return the config with the filtering added.
	 */
	Config addFiltersToSubcriberConfig(Config subscriberConfig, Collection<Envelope<MessageFieldNode>> fields);
}
