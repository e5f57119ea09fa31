package com.talnoro.utils.systemproperties;

import java.io.File;

/**
 * The folder the product works in, which holds its {@code bin} resources: the install folder (see
 * {@link InstallLocation}).
 */
public final class GreenHatWorkingDirectory {

    private GreenHatWorkingDirectory() {
    }

    /**
     * @return the working folder of the product
     */
    public static File getDirectory() {
        return InstallLocation.getInstallLocationFile();
    }
}
