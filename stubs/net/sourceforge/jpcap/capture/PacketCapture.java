/*
 * Stand-in for jpcap's PacketCapture (net.sourceforge.jpcap), which no registry serves. It captures
 * nothing: it only lists this machine's network interfaces through java.net.NetworkInterface, in the
 * "device path, new line, description" form that jpcap's device look-up gives.
 */
package net.sourceforge.jpcap.capture;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the capture devices of this machine.
 */
public class PacketCapture {

    /**
     * @return one entry a network interface: its name, a new line, a tab and its display name.
     * @throws CaptureDeviceLookupException if the interfaces cannot be listed or there are none.
     */
    public static String[] lookupDevices() throws CaptureDeviceLookupException {
        final List<String> devices = new ArrayList<String>();
        try {
            for (final NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                devices.add(ni.getName() + "\n\t" + ni.getDisplayName());
            }
        } catch (final SocketException e) {
            throw new CaptureDeviceLookupException(e.getMessage());
        }
        if (devices.isEmpty()) {
            throw new CaptureDeviceLookupException("No network devices found");
        }
        return devices.toArray(new String[devices.size()]);
    }
}
