package com.talnoro.a3.a3core;

import java.util.Objects;

/**
 * A fixed port that was chosen for a named future port, and keeps that name.
 */
public class NamedFixedPort extends FixedPort {
    private final String name;

    public NamedFixedPort(IpProtocol protocol, int num, String name) {
        super(protocol, num);
        this.name = name;
    }

    /**
     * Returns the name of the future port that this port was chosen for.
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean isNamed() {
        return true;
    }

    @Override
    public NamedFixedPort toNamedFixedPort() {
        return this;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (name == null ? 0 : name.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        return super.equals(obj) && Objects.equals(name, ((NamedFixedPort) obj).name);
    }
}
