/*
 * Gives the whole app one shared Otto Bus, created when the class loads.
 */
package com.pelrirex.mansinthe.utils;

public final class EventBus {
    private final static com.squareup.otto.Bus client = new com.squareup.otto.Bus();

    public static com.squareup.otto.Bus getInstance() {
        return client;
    }
}
