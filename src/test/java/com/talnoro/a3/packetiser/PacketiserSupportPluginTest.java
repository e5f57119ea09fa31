/*
 * Loads the plugin.xml registry once, then checks that the factory for all packetiser types lists
 * the five core types, "Length" given as a literal and the other four through their TYPE
 * constants.
 */
package com.talnoro.a3.packetiser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.tags.PluginXmlRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The packetisers registered through plugin.xml are offered by the packetiser factory.
 */
class PacketiserSupportPluginTest {

    @BeforeAll
    static void registry() throws Exception {
        // The factory is only asked for its types after the registry is loaded, since the types
        // come from plugin.xml.
        PluginXmlRegistry.load();
    }

    @Test
    void allCorePacketiserTypesAreOffered() {
        List<String> types = new ArrayList<>();
        for (Iterator<String> it = A3PacketiserUtils.getFactoryForAllTypes().getTypes(); it.hasNext();) {
            types.add(it.next());
        }
        // containsAll lets the factory offer further types; the full list is the failure message.
        assertTrue(types.containsAll(List.of("Length", com.talnoro.a3.packetiser.Token.TokenPacketiser.TYPE,
                com.talnoro.a3.packetiser.delim.DelimPacketiser.TYPE, com.talnoro.a3.packetiser.split.SplitTokenPacketiser.TYPE,
                com.talnoro.a3.packetiser.allbytes.AllAvailableBytesPacketiser.TYPE)), types.toString());
    }
}
