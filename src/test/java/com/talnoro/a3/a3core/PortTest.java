/*
 * Checks how Port.valueOf parses port text, and how a future port resolves against ports in use
 * into a named fixed port.
 */
package com.talnoro.a3.a3core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.Port.IpProtocol;

import java.util.Set;

import org.junit.jupiter.api.Test;

class PortTest {

    @Test
    void valueOfGivesFixedOrInvalidPorts() {
        assertEquals(new FixedPort(IpProtocol.TCP, 8080), Port.valueOf(IpProtocol.TCP, "8080"));
        // Out of range at either end, a non-digit, and a leading space: each gives an InvalidPort
        // that keeps the text as given.
        for (String bad : new String[] {"0", "70000", "80a", " 80"}) {
            Port p = Port.valueOf(IpProtocol.TCP, bad);
            assertTrue(p instanceof InvalidPort, bad);
            assertFalse(p.isFixed());
            assertEquals(bad, p.toString());
            assertThrows(IllegalStateException.class, p::toFixedPort);
        }
        // Invalid ports with the same text are equal even across protocols.
        assertEquals(Port.valueOf(IpProtocol.UDP, "x"), Port.valueOf(IpProtocol.TCP, "x"));
    }

    @Test
    void futurePortResolvesToANamedFixedPort() {
        FuturePort future = new FuturePort(IpProtocol.TCP, 8080, "web");
        // 8080 and 8081 are taken, so the port resolves to 8082 and keeps the name "web".
        FixedPort fixed = future.toFixedPort(Set.of(8080, 8081));
        assertEquals(8082, fixed.getNumber());
        assertTrue(fixed.isNamed());
        assertEquals("web", fixed.toNamedFixedPort().getName());
        assertEquals(new NamedFixedPort(IpProtocol.TCP, 8082, "web"), fixed);
        assertNotEquals(new NamedFixedPort(IpProtocol.TCP, 8082, "db"), fixed);
        // the plain copy drops the name and no longer equals the named port
        assertNotEquals(fixed, fixed.toNewNonNamedFixedPort());
        assertThrows(IllegalStateException.class, () -> fixed.toNewNonNamedFixedPort().toNamedFixedPort());
    }
}
