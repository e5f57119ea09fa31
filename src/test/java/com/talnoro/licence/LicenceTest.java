/*
 * Checks that the three product flags answer false, and that container test runs are not detected
 * while their environment variable is unset.
 */
package com.talnoro.licence;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.junit.jupiter.api.Test;

class LicenceTest {

    @Test
    void licenceQuestionsAreRefused() {
        assertFalse(ApplicationFeatures.isFullVersion());
        assertFalse(Product.getProduct().isHCL());
        assertFalse(Product.getProduct().isAgent());
    }

    @Test
    void notAContainerTestRunWithoutTheEnvironmentVariable() {
        // Skips the check when the variable is set.
        assumeTrue(System.getenv(ContainerUtils.DOCKER_RUN_TESTS_ENV_VAR) == null);
        assertFalse(ContainerUtils.isDockerRunTests());
    }
}
