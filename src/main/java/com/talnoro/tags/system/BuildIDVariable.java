package com.talnoro.tags.system;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.common.BuildProperties;

/**
 * Provides the variable for get Build Id information.
 */
public class BuildIDVariable extends SystemVariable {
    /** The ID for the Build Id variable. */
    public static final String ID = "SYSTEM/BUILD_ID";
    /** The Build Id description. */
    public static final String BUILD_ID_DESC = GHMessages.BuildIDVariable_BuildIdDescription;

    /**
     * Static and overwritten by every constructor call, so it stays null until the first
     * BuildIDVariable is built.
     */
    public static String buildId = null;

    /**
     * Constructs a Build Id Variable object.
     */
    public BuildIDVariable() {
        super(ID, BUILD_ID_DESC);
        buildId = BuildProperties.getProperty("buildID");
    }

    @Override
    public String getValue() {
        return buildId;
    }
}
