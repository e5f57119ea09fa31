/*
 * Names the ini files, by filename, that LibraryConfigWriter updates from the application config,
 * handled in declaration order.
 */
package com.talnoro.a3.a3utils.configurator;

public enum LibraryConfigFile {
    AGENT_INI("Agent.ini"),
    INTEGRATIONTESTER_INI("IntegrationTester.ini"),
    INTEGRATIONTESTERCMD_INI("IntegrationTesterCmd.ini"),
    PROBE("Probe.ini"),
    RQMAGENT("RQMAgent.ini"),
    RUNTESTS_INI("RunTests.ini"),
    TESTENGINE_INI("TestEngine.ini");

    private final String filename;

    private LibraryConfigFile(final String filename) {
        this.filename = filename;
    }

    public String getIniFilename() {
        return filename;
    }

}
