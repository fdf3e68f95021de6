// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.application;

/**
 * Name, version and copyright of an application, as its banner prints them.
 */
public class ApplicationModel {
    private final String name;
    private final String version;
    private final String copyright;

    public ApplicationModel(String name, String version, String copyright) {
        this.name = name;
        this.version = version;
        this.copyright = copyright;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The banner prints this between "Copyright (c) " and the holder's name, so it is the year.
     */
    public String getCopyright() {
        return copyright;
    }
}
