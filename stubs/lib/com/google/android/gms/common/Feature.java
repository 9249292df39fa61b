package com.google.android.gms.common;

/**
 * Stand-in for Play services' Feature (a named API feature and its version): the real class comes
 * with Play services, which are not served here. It keeps the two values it is built from.
 */
public final class Feature {
    /**
     * No getName or getVersion reads these back, unlike Play services' Feature.
     */
    private final String name;
    private final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
