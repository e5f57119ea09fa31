/*
 * A concrete port number paired with an IP protocol. Both are checked at construction, and value
 * equality on the pair lets the port serve as a map or set key. It reports itself as fixed and not
 * named, returns itself from toFixedPort, and prints as "number/protocol".
 */
package com.talnoro.a3.a3core;

import com.google.common.base.Preconditions;

public class FixedPort extends Port {
    private final int num;
    private final IpProtocol protocol;
    
    public FixedPort(IpProtocol protocol, int num) {
        // A rejected number throws IllegalArgumentException with the number as its message; a null
        // protocol throws NullPointerException.
        Preconditions.checkArgument(isValidIpPort(num), Integer.toString(num));

        this.num = num;
        this.protocol = Preconditions.checkNotNull(protocol);
    }
    
    public int getNumber() {
        return num;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + num;
        result = prime * result + (protocol == null ? 0 : protocol.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return Integer.toString(num) + "/" + protocol;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FixedPort other = (FixedPort) obj;
        if (num != other.num) {
            return false;
        }
        if (protocol == null) {
            if (other.protocol != null) {
                return false;
            }
        } else if (!protocol.equals(other.protocol)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isFixed() {
        return true;
    }

	@Override
	public FixedPort toFixedPort() {
		return this;
	}

    public boolean isNamed() {
        return false;
    }

    public IpProtocol getProtocol() {
        return protocol;
    }

    /**
     * TCP gives the bare number, so 8080/TCP becomes "8080"; any other protocol appends "/" and
     * that protocol's own expose text.
     */
    public String toExposeString() {
        if (IpProtocol.TCP.equals(protocol)) {
            return Integer.toString(num);
        }
        
        return Integer.toString(num) + "/" + protocol.toExposeString();
    }

    /**
     * Copies into a plain FixedPort; because equals compares classes, the copy never equals a
     * NamedFixedPort that holds the same values.
     */
    public FixedPort toNewNonNamedFixedPort() {
        return new FixedPort(protocol, num);
    }

    public NamedFixedPort toNamedFixedPort() {
        // A plain fixed port has no name, so this conversion always throws.
        throw new IllegalStateException();
    }
}
