package com.talnoro.a3.a3core;

import java.util.Objects;

/**
 * A port specification that is not a valid port number; it keeps the text it was given.
 */
public class InvalidPort extends Port {
    private final String text;

    public InvalidPort(String text) {
        this.text = text;
    }

    @Override
    public int hashCode() {
        return text == null ? 0 : text.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(text, ((InvalidPort) obj).text);
    }

    @Override
    public String toString() {
        return text;
    }
}
