/*
 * Registers the packetisers of this plug-in (length, token, delimiter, split token and all
 * available bytes) under the PacketiserPlugin extension point, where A3PacketiserUtils finds them.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.a3.packetiser.Length.LengthPacketiserPlugin;
import com.talnoro.a3.packetiser.Token.TokenPacketiserPlugin;
import com.talnoro.a3.packetiser.allbytes.AllAvailableBytesPacketiserPlugin;
import com.talnoro.a3.packetiser.delim.DelimPacketiserPlugin;
import com.talnoro.a3.packetiser.split.SplitTokenPacketiserPlugin;
import com.talnoro.a3.plugins.A3Plugin;

/**
 * Plugin entry point for the core packetisers.
 */
public class PacketiserSupportPlugin extends A3Plugin {

    public PacketiserSupportPlugin() {
        registerExtension(PacketiserPlugin.EXTENSION_POINT_ID, new LengthPacketiserPlugin());
        registerExtension(PacketiserPlugin.EXTENSION_POINT_ID, new TokenPacketiserPlugin());
        registerExtension(PacketiserPlugin.EXTENSION_POINT_ID, new DelimPacketiserPlugin());
        registerExtension(PacketiserPlugin.EXTENSION_POINT_ID, new SplitTokenPacketiserPlugin());
        registerExtension(PacketiserPlugin.EXTENSION_POINT_ID, new AllAvailableBytesPacketiserPlugin());
    }
}
