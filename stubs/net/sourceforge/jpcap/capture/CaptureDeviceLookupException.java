/*
 * Stand-in for jpcap's CaptureDeviceLookupException (net.sourceforge.jpcap), which no registry serves:
 * thrown when the network devices cannot be listed.
 */
package net.sourceforge.jpcap.capture;

/**
 * The capture devices could not be looked up.
 */
public class CaptureDeviceLookupException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong.
     */
    public CaptureDeviceLookupException(String message) {
        super(message);
    }
}
