package com.pelrirex.mansinthe.utils;

public final class EventBus {
    private final static com.f.a.b_2 client = new com.f.a.b_2();

    public static com.f.a.b_2 getClient() {
        return client;
    }
}
