/*
 * Base Transport that gives every operation a default: messaging operations it does not support
 * throw UnsupportedOperationException, lifecycle hooks do nothing, and testTransport reports
 * availability. At class load it parses the process environment into one static table that maps
 * environment name to transport id to port. An instance looks up its own id in that table using
 * the environment-id supplier. getTransportPortOverride therefore returns the default until both
 * setID and setEnvironmentIdSupplier have been called. The public Wait-based receive checks the
 * remaining time and passes it to the protected timeout receive.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public abstract class DefaultTransport implements Transport {

    private final static Logger LOGGER = Logger.getLogger(DefaultTransport.class.getName());
    /**
     * Shared by every instance and filled once by the static initialiser. It is keyed first by
     * environment name (the second half of each IT_ENVIRONMENTS pair), then by transport id. It is
     * left empty when any part of the variables is malformed.
     */
    private static Map<String, Map<String, Integer>> environmentTransportPorts = new HashMap<>();
    /**
     * Stays empty until setAvailabilityError is called; testTransport uses it to choose between
     * the plain failure message and the one that carries a reason.
     */
    private String m_availabilityError = "";
    private String m_id;
    private String m_type = "";
    private String m_displayName;

    /**
     * Queried on every override lookup rather than cached, so the port always follows whichever
     * environment the supplier reports at that moment.
     */
    private Supplier<String> environmentIdSupplier;

    static {

        // Runs once, when the class loads, so environment changes made after that are never seen.
        processTransportPortsVariable(System.getenv(), environmentTransportPorts);
    }

    /**
     * Takes the environment and the target map as arguments, so it works on any map.
     * IT_ENVIRONMENTS holds identifier;name pairs, and each IT_TRANSPORT_PORTS_<identifier>
     * variable holds transportId;port pairs. Example: IT_ENVIRONMENTS="e1;Dev" with
     * IT_TRANSPORT_PORTS_e1="t1;8080;t2;9090" gives {Dev={t1=8080, t2=9090}}. Any of these clears
     * the whole map so that no partial overrides survive: an odd pair count, an unknown
     * identifier, or a port that is not a number.
     */
    static void processTransportPortsVariable(Map<String, String> systemEnv, Map<String, Map<String, Integer>> mapToPopulate) {

        if(systemEnv == null) {
            return;
        }

        String environmentsVar = systemEnv.get("IT_ENVIRONMENTS");
        // Removes the prefix from each matching variable name, leaving the identifier that is
        // looked up among the IT_ENVIRONMENTS pairs.
        Map<String, String> transportVars = systemEnv.entrySet()
            .stream()
            .filter(e -> e.getKey().startsWith("IT_TRANSPORT_PORTS_"))
            .collect(Collectors.toMap(e -> e.getKey().replace("IT_TRANSPORT_PORTS_", ""), e -> e.getValue()));

        // When IT_ENVIRONMENTS is missing or there are no port variables, the target map is left
        // as it was rather than cleared.
        if(environmentsVar == null || transportVars == null || transportVars.isEmpty() || mapToPopulate == null) {
            return;
        }

        Map<String, String> environments = new HashMap<>();
        String[] envParts = environmentsVar.split(";");

        // An odd count means an identifier has no name, as in "e1;Dev;e2". split drops trailing
        // empty strings, so "e1;Dev;" still yields two parts and passes.
        if(envParts.length % 2 != 0) {
            LOGGER.severe("Invalid environments identifier value: " + environmentsVar);
            mapToPopulate.clear();
            return;
        }

        // Even positions hold identifiers and the next position holds the environment name; when
        // an identifier repeats, its last name wins.
        for (int i = 1; i < envParts.length; i+=2) {
            environments.put(envParts[i-1], envParts[i]);
        }

        for(Map.Entry<String, String> entry : transportVars.entrySet()) {
            String environment = environments.get(entry.getKey());
            if(environment == null) {
                LOGGER.severe("No environment matching identifier: " + entry.getKey());
                mapToPopulate.clear();
                return;
            }
            // Identifiers that map to the same environment name share one inner map, and when a
            // transport id repeats only one of its ports is kept.
            Map<String, Integer> transportPorts = mapToPopulate.computeIfAbsent(environment, v -> new HashMap<>());

            String[] parts = entry.getValue().split(";");

            if(parts.length % 2 != 0) {
                LOGGER.severe("Invalid transport ports value: " + entry.getValue());
                mapToPopulate.clear();
                return;
            }

            for(int i = 1; i < parts.length; i+=2) {

                String transportId = parts[i-1];
                try {
                    // Any int is stored without a range check; text that parseInt rejects, such as
                    // "80a", reaches the catch below and clears everything.
                    int port = Integer.parseInt(parts[i]);
                    transportPorts.put(transportId, port);
                } catch(NumberFormatException e) {
                    LOGGER.severe("Invalid transport ports value: " + entry.getValue());
                    mapToPopulate.clear();
                    return;
                }
            }
        }

    }

    /**
     * -1 is the result when no override applies.
     */
    public int getTransportPortOverride() {
        return getTransportPortOverride(-1);
    }

    /**
     * Returns valueIfNotSet unless all of these hold: the id and supplier are set, the supplier
     * reports an environment, and that environment's map holds this transport's id.
     */
    public int getTransportPortOverride(int valueIfNotSet) {

        if(m_id != null && environmentIdSupplier != null) {
            String envId = environmentIdSupplier.get();
            if(envId == null) {
                return valueIfNotSet;
            }
            Map<String, Integer> transportPorts = environmentTransportPorts.get(envId);
            if(transportPorts == null) {
                return valueIfNotSet;
            }
            return transportPorts.getOrDefault(m_id, valueIfNotSet);
        }
        return valueIfNotSet;
    }

    /**
     * Follows the same lookup chain as the int version but returns the port as decimal text, so
     * 8080 becomes "8080"; in every other case it returns valueIfNotSet unchanged.
     */
    public String getTransportPortOverrideString(String valueIfNotSet) {

        if(m_id != null && environmentIdSupplier != null) {
            String envId = environmentIdSupplier.get();
            if(envId == null) {
                return valueIfNotSet;
            }
            Map<String, Integer> transportPorts = environmentTransportPorts.get(envId);
            if(transportPorts == null) {
                return valueIfNotSet;
            }
            Integer port = transportPorts.get(m_id);
            return port != null ? String.valueOf(port) : valueIfNotSet;
        }
        return valueIfNotSet;
    }

    @Override
    public void reinitialise() {
        delete();
    }

    @Override
    public String getAvailabilityError() {
        return m_availabilityError;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getDescription() {
        // getType is final, so the description is whatever setType stored, initially "".
        return getType();
    }

    @Override
    public void setID(String id) {
        m_id = id;
    }

    @Override
    public String getID() {
        return m_id;
    }

    @Override
    public String getDisplayName() {
        // Never returns null, so saveState always has a name string to write.
        if (m_displayName == null) {
            return "";
        }
        return m_displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        m_displayName = displayName;
    }

    @Override
    public void setType(String type) {
        m_type = type;
    }

    @Override
    public final String getType() {
        return m_type;
    }

    public void setEnvironmentIdSupplier(Supplier<String> environmentIdSupplier) {
        this.environmentIdSupplier = environmentIdSupplier;
    }

    @Override
    public void addRequestMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException {
        // Request listeners are registered as ordinary message listeners, so this throws unless
        // addMessageListener is overridden.
        addMessageListener(context, listener, configuration, formatter);
    }

    @Override
    public void addMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException {
        throw new UnsupportedOperationException("CONSUME semantics not supported by this Transport");
    }

    @Override
    public void delete() {
    }

    @Override
    public boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message trigger) throws GHException {
        throw new UnsupportedOperationException("PUBLISH semantics not supported by this Transport");
    }

    @Override
    public A3Message receive(CallingContext context, Config configuration, MessageFormatter formatter, Wait waitMax) throws GHException, InterruptedException {
        // The remaining time is read once, so the delegate receives the same figure the check
        // used.
        final long remaining = waitMax.remaining();
        // Only call sub-classes if either a non-zero wait has been specified or if we are waiting forever. In other
        // words if a zero or negative wait has been specified, we simply return here with a null.
        return remaining > 0 || waitMax.isForever() ? receive( context, configuration, formatter, remaining ) : null;
    }

    /**
     * For a forever Wait this receives whatever remaining() reported, which may not be positive,
     * because the caller lets forever waits through regardless.
     */
    protected A3Message receive(CallingContext context, Config configuration, MessageFormatter formatter, long timeout) throws GHException, InterruptedException {
        throw new UnsupportedOperationException("RECEIVE semantics not supported by this Transport");
    }

    @Override
    public void removeMessageListener(CallingContext context, TransportListener listener) throws GHException {

    }

    @Override
    public void removeRequestMessageListener(CallingContext context, TransportListener listener) throws GHException {
        // Mirrors addRequestMessageListener; the removal it delegates to does nothing here.
        removeMessageListener(context, listener);
    }

    @Override
    public boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage, MessageFormatter formatter) throws GHException {
        throw new UnsupportedOperationException("REQ_REPLY semantics not supported by this Transport");
    }

    @Override
    public boolean sendRequest(CallingContext context, A3Message message, MessageFormatter requestFormatter, TransportListener listener, MessageFormatter replyFormatter, Wait maxWait) throws GHException {
        throw new UnsupportedOperationException("REQ_REPLY semantics not supported by this Transport");
    }

    protected void setAvailabilityError(String error) {
        m_availabilityError = error;
    }

    @Override
    public TransportContext createTransportContext(TransportContext.Mode mode) throws GHException {
        return null;
    }

    @Override
    public boolean hasQueueSemantics(TransportContext context, Config subscribeConfig) {
        return false;
    }

    @Override
    public boolean messageListenersAreEqual(TransportContext context1, Config listenerConfig1, TransportContext context2, Config listenerConfig2) {
        // Compares references, not equals, so two distinct but equal Config objects count as
        // different listeners.
        return context1 == context2 && listenerConfig1 == listenerConfig2;
    }

    @Override
    public void unsubscribeDurable(String durableSubscriptionName, String destination) throws GHException {
        throw new UnsupportedOperationException("DURABLE semantics not supported by this Transport");
    }

    @Override
    public boolean testTransport(StringBuilder buffer) {

        // Both branches call reinitialise, so a test always ends in a teardown whether it passes
        // or fails; only a failure appends text to the buffer.
        if (isAvailable()) {
            reinitialise();
            return true;
        } else {
            String availabilityError = getAvailabilityError();
            if (StringUtils.isEmptyOrNull(availabilityError)) {
                buffer.append(GHMessages.DefaultTransport_transportTestUnSuccessful);
            } else {
                buffer.append(MessageFormat.format(GHMessages.DefaultTransport_transportTestUnSuccessfulWithReason, availabilityError));
            }
            reinitialise();
            return false;
        }
    }

    @Override
    public boolean isTestable() {
        return true;
    }

    @Override
    public Config saveState(Config config) {
        // Writes only the display name, and restoreState reads nothing back.
        config.setName(getDisplayName());
        return config;
    }

    @Override
    public void restoreState(Config config) throws ConfigException {
    }

    @Override
    public void finishUpStub(CallingContext transportContext, A3Message message, MessageFormatter formatter) throws GHException {
    }

    @Override
    public PassThroughConfiguration supportsPassThrough() throws GHException {
        return PassThroughConfiguration.PASS_THROUGH_NOT_SUPPORTED;
    }

    @Override
    public Supervisor getSupervisor() {
        // Each call returns a new supervisor whose passThrough does nothing, in line with
        // supportsPassThrough reporting no support.
        return new Supervisor() {
            @Override
            public void passThrough(CallingContext transportContext, A3Message sent, MessageFormatter formatter,
                    PassThroughProperties config) throws GHException {
            }
        };
    }
}
