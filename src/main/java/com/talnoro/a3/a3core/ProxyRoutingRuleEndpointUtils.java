/*
 * Resolves the host and port that a routing rule should advertise inside a container. The values
 * come from environment variables read at class load and, optionally, from a rule endpoint file
 * written while the process runs. The host and a container-port to host-port map live in static
 * fields shared by every caller. If a file is named, waitForRuleEndpointProcessing must run before
 * the getters, because it blocks until a background poller has parsed the file into those fields.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.licence.ContainerUtils;
import com.talnoro.utils.systemproperties.InstallLocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Utilities to support container configuration scenarios for routing rule endpoints. The cases are:
 * <p>
 * <ol>
 * <li>Default<br>
 * No additional config required so no action taken here.</li>
 * <li>Rule endpoint file<br>
 * The endpoint file named by the environment is written externally and read here.</li>
 * <li>Environment values<br>
 * The host and port mappings are passed in explicitly and have been extracted using static properties.</li>
 * </ol>
 *
 */
public class ProxyRoutingRuleEndpointUtils {
	public interface ConsoleWriter {
		void write(String text);
	}

	private static final Logger LOGGER = Logger.getLogger(ProxyRoutingRuleEndpointUtils.class.getName());

	private static final String RULE_FILE_ENV_VAR = "RULE_ENDPOINT_FILE";
	private static final String RULE_HOST_ENV_VAR = "RULE_HOST";
	private static final String RULE_PORTS_ENV_VAR = "RULE_PORTS";

	public static final String RULE_SERVER_ENV_VAR = "RULE_SERVER";
	public static final String RULE_SECURITY_TOKEN_ENV_VAR = "RULE_SECURITY_TOKEN";
	public static final String RULE_DOMAIN_ENV_VAR = "RULE_DOMAIN";

	private static final String HOST_PORT_CONTAINER_PORT_SEPERATOR = ":";

	/**
	 * Path of the rule endpoint file; null means no file is expected and
	 * waitForRuleEndpointProcessing returns at once.
	 */
	private static String file = System.getenv(RULE_FILE_ENV_VAR);
	/**
	 * Advertised host; an empty environment value is turned into null below, and a hostname= line
	 * in the rule file may replace it later.
	 */
	private static String host = System.getenv(RULE_HOST_ENV_VAR);
	/**
	 * Keyed by container port with the host port as value, whichever source filled it; a later
	 * entry for the same container port overwrites an earlier one.
	 */
	private static Map<Integer, Integer> portMappings = new HashMap<>();
	private static final File LAST_MOFIFIED_CONFIG_FILE = new File(InstallLocation.getConfigDirectory(), "rflm.dat");

	static {
		// Runs after the fields above are initialised, so portMappings already exists when
		// addPortMapping fills it.
		if (file != null) {
			LOGGER.finest("Routing file set to " + file);
		}

		if ("".equals(host)) {
			host = null;
		}

		if (host != null) {
			LOGGER.finest("Routing host set to " + host);
		}

		// comma separated port mappings in the form
		// HOST_PORT:CONTAINER_PORT
		// 51112:51112
		// 51111:51111
		final String environmentProvidedPortMappings = System.getenv(RULE_PORTS_ENV_VAR);
		if (environmentProvidedPortMappings != null) {
			// Each entry is parsed on its own; a malformed one, such as "abc" or "8080" with no
			// colon, is logged at finest and skipped without stopping the rest.
			for (final String mapping : environmentProvidedPortMappings.split(",")) {
				try {
					addPortMapping(mapping);
				} catch (final Exception e) {
					LOGGER.finest("Invalid port mapping: " + mapping);
				}
			}
		}
	}

	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private static ScheduledFuture<?> future;
	private static boolean fileProcessed = false;
	private static Object notifier = new Object();
	private static Set<Long> badFiles = new HashSet<>();

	private static boolean isDockerRunTests = ContainerUtils.isDockerRunTests();

	public static boolean preventContainerRulePublish() {
		// True only in docker-run test mode when no file, host or port mapping was supplied at
		// all.
		return isDockerRunTests && file == null && host == null && portMappings.isEmpty();
	}

	/**
	 * Returns the identified host for exposing to a remote for a virtual service. If no host has been detected via the container environment within this JVM,
	 * a given {@code otherwise} is returned.
	 *
	 * @param otherwise the host to use if no host has been detected.
	 * @return a non-{@code null} host name providing the caller has supplied a non-null as the {@code otherwise} argument.
	 */
	public static String getSystemEnvironmentRuleHost(final String otherwise) {
		return getSystemEnvironmentRuleHost( Providers.of( otherwise ) );
	}

	/**
	 * Returns the identified host for exposing to a remote for a virtual service. If no host has been detected via the container environment within this JVM,
	 * a given {@code otherwise} is returned.
	 *
	 * @param otherwise a provider of the host to use if no host has been detected.
	 * @return a non-{@code null} host name providing the caller has supplied a non-null as the {@code otherwise} argument.
	 */
	public static String getSystemEnvironmentRuleHost(final Provider<String> otherwise) {
		// The provider is asked only when no host is set, so its lookup is skipped whenever the
		// environment or rule file supplied one.
		return (host != null) ? host : otherwise.get();
	}

	public static int getSystemEnvironmentRulePortMapping(final int rulePort) {
		// With RULE_PORTS=8080:51112, a rule port of 51112 returns 8080; an unmapped port is
		// returned unchanged after a possible one-time warning.
		final Integer mapped = portMappings.get(rulePort);
		if (mapped != null) {
			return mapped;
		}

		// no mapping found so return the original and just warn if necessary
		warnAboutPortsIfNecessary();
		return rulePort;
	}

	private static boolean hostWarningIssued = false;

	public static synchronized void warnAboutHostIfNecessary(final String resolvedHost) {
		// Warns once per JVM, and only when some container config exists but none of it gave a
		// host; the ports warning below follows the same rule for missing mappings.
		if (isDockerRunTests && !preventContainerRulePublish() && !hostWarningIssued && host == null) {
			LOGGER.warning(MessageFormat.format(GHMessages.ProxyRoutingRuleEndpointUtils_noRuleHost, resolvedHost));
			hostWarningIssued = true;
		}
	}

	private static boolean portsWarningIssued = false;

	public static synchronized void warnAboutPortsIfNecessary() {
		if (isDockerRunTests && !preventContainerRulePublish() && !portsWarningIssued && portMappings.isEmpty()) {
			LOGGER.warning(GHMessages.ProxyRoutingRuleEndpointUtils_noRulePorts);
			portsWarningIssued = true;
		}
	}

	public static synchronized void waitForRuleEndpointProcessing(final ConsoleWriter cw) {
		// Runs at most once: the first call assigns future, so later calls skip past it. Because
		// the method is synchronized, the class lock is held during the wait, and the other
		// synchronized methods block until it ends.
		if (file != null && future == null) {
			if (cw != null) {
				cw.write(MessageFormat.format(GHMessages.ProxyRoutingRuleEndpointUtils_waitForNewRuleFile, file));
			} else if (isDockerRunTests) {
				System.out.print(MessageFormat.format(GHMessages.ProxyRoutingRuleEndpointUtils_waitForNewRuleFile, file));
			} else {
				LOGGER.info(MessageFormat.format(GHMessages.ProxyRoutingRuleEndpointUtils_waitForNewRuleFile, file));
			}

			// if there is a previously processed file, get its last modified
			// time. A file with the same modification time has already been
			// processed, so only a rewritten file is processed.
			final long lmForProcessedFile = getLastModifiedForProcessedRuleFile();

			// Polls every 5 seconds, starting after 5; a missing file, or one whose modification
			// time matches the saved value, is left for the next poll.
			future = scheduler.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					if (!fileProcessed) {
						final File f = new File(file);
						if (f.exists()) {
							final long lastModified = f.lastModified();
							// A negative saved value means none was read, so any existing file is
							// processed.
							if (lmForProcessedFile >= 0 && lmForProcessedFile == lastModified) {
								return;
							}

							try {
								processRuleEndpointsFile(f);
								// Polling is cancelled only after a complete read. On IOException
								// the task stays scheduled, the file is retried on each poll, and
								// each failing modification time is logged only once via badFiles.
								future.cancel(false);
								scheduler.shutdown();
								return;
							} catch (final IOException e) {
								if (!badFiles.contains(Long.valueOf(lastModified))) {
									LOGGER.severe("IOException processing rule file: " + e);
									badFiles.add(Long.valueOf(lastModified));
								}
							}
						}
					}
				}
			}, 5, 5, TimeUnit.SECONDS);

			// and wait...
			synchronized (notifier) {
				try {
					// Woken by the notify at the end of processRuleEndpointsFile; an interrupt
					// also ends the wait, possibly before the file is processed.
					while (!fileProcessed) {
						notifier.wait();
					}
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Returns the long on the first line of the saved file, or -1 when the file is missing, empty
	 * or not a number.
	 */
	private static long getLastModifiedForProcessedRuleFile() {
		if (LAST_MOFIFIED_CONFIG_FILE.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(LAST_MOFIFIED_CONFIG_FILE));
				final String line = br.readLine();
				final long l = Long.parseLong(line);
				return l;
			} catch (final Exception e) {
				// don't worry..
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (final Exception e) {
					}
				}
			}
		}

		return -1L;
	}

	/**
	 * Overwrites the file with the value as decimal text; a failure is only logged, so the same
	 * rule file is processed again on the next start.
	 */
	private static void saveLastModifiedForProcessedRuleFile(final long l) {
		BufferedWriter bw = null;
		try {
			if (!LAST_MOFIFIED_CONFIG_FILE.exists()) {
				LAST_MOFIFIED_CONFIG_FILE.createNewFile();
			}

			bw = new BufferedWriter(new FileWriter(LAST_MOFIFIED_CONFIG_FILE));
			bw.write(l + "");
		} catch (final Exception e) {
			// don't worry..
			LOGGER.warning("IOException writing " + LAST_MOFIFIED_CONFIG_FILE.getName() + " " + e);
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (final Exception e) {
				}
			}
		}
	}

	/**
	 * Each line is tested in order for a hostname= prefix, then a " -> " arrow, then any colon, so
	 * "hostname=a:b" sets the host and the arrow format wins over its embedded colon.
	 */
	private static void processRuleEndpointsFile(final File f) throws IOException {
		LOGGER.info("Processing rule file: " + file);

		final BufferedReader br = new BufferedReader(new FileReader(f));
		try {
			String line = br.readLine();
			while (line != null) {
				boolean error = false;
				// a "hostname=" line sets the rule host
				if (line.startsWith("hostname=")) {
					final String h = line.substring("hostname=".length()).trim();
					// A blank hostname= value clears the host back to null.
					host = h.isEmpty() ? null : h;
				} else if (line.indexOf(" -> ") > 0) {
					// port mappings file, value is 51111/tcp ->
					// 0.0.0.0:51111
					// which is containerPort -> hostPort
					final String[] parts = line.trim().split(" ");
					if (parts.length == 3) {
						String container = parts[0];
						int i = container.indexOf("/");
						if (i > 0) {
							container = container.substring(0, i);
						}

						String outside = parts[2];
						i = outside.indexOf(":");
						if (i > 0) {
							outside = outside.substring(i + 1);
						}

						try {
							final Integer p = Integer.valueOf(container);
							final Integer p2 = Integer.valueOf(outside);
							LOGGER.finest("Mapping routing port from " + p + " to " + p2);
							portMappings.put(p, p2);
						} catch (final Exception e) {
							error = true;
						}
					} else {
						error = true;
					}
				} else if (line.contains(":")) {
					// hostPort:containerPort mapping
					try {
						addPortMapping(line.trim());
					} catch (final Exception e) {
						error = true;
					}
				} else {
					// unrecognized line / unsupported format
					error = true;
				}

				if (error) {
					LOGGER.warning("Unsupported line found in rule file: " + line);
				}

				line = br.readLine();
			}

			// Saving, flagging and notifying happen only after every line is read; an IOException
			// from readLine skips all three and leaves the poller retrying.
			saveLastModifiedForProcessedRuleFile(f.lastModified());
			fileProcessed = true;

			synchronized (notifier) {
				notifier.notify();
			}
		} finally {
			try {
				br.close();
			} catch (final Exception e) {
			}
		}
	}

	private static void addPortMapping(final String line) throws Exception {
		// Limit 2 splits at the first colon only: "8080:51112" gives host 8080 and container
		// 51112, stored as 51112 to 8080. A missing colon throws ArrayIndexOutOfBoundsException
		// and a non-number throws NumberFormatException, both left to the caller.
		final String[] ports = line.split(HOST_PORT_CONTAINER_PORT_SEPERATOR, 2);
		final Integer hostPort = Integer.valueOf(ports[0]);
		final Integer containerPort = Integer.valueOf(ports[1]);
		LOGGER.finest("Mapping routing port from " + hostPort + " to " + containerPort);
		portMappings.put(containerPort, hostPort);
	}
}
