package com.talnoro.licence;

/**
 * Tells whether the application runs as a container's test run: the container sets the
 * environment variable {@value #DOCKER_RUN_TESTS_ENV_VAR} to "true" (any case).
 */
public final class ContainerUtils {

    /** The environment variable that marks a container's test run. */
    public static final String DOCKER_RUN_TESTS_ENV_VAR = "DOCKER_RUN_TESTS"; //$NON-NLS-1$

    private ContainerUtils() {
    }

    /**
     * @return true when the environment marks this run as a container's test run
     */
    public static boolean isDockerRunTests() {
        return Boolean.parseBoolean(System.getenv(DOCKER_RUN_TESTS_ENV_VAR));
    }
}
