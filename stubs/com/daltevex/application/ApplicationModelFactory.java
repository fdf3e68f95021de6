// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.application;

public final class ApplicationModelFactory {

    public static final ApplicationModel MOLAP_V1 = new ApplicationModel("MOLAP", "1.0", "2026");

    private ApplicationModelFactory() {
    }
}
