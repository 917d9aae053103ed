package com.supersonic.mediationsdk.sdk;

/** Stand-in for the Supersonic SDK (not served): the one SDK instance. */
public class SupersonicFactory {
    private static final Supersonic INSTANCE = new Supersonic();

    public static Supersonic getInstance() {
        return INSTANCE;
    }
}
