// Stand-in for an API descriptor of Google Play services (play-services-base), which no registry
// serves: names an API a client can be built with, and the type of its options.
package com.google.android.gms.common.api;

public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
