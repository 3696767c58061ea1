package com.whl.quickjs.wrapper;

/** Stand-in for the host's JS object handed to module methods; the host implements it. */
public interface JSObject {
    String getString(String key);

    JSFunction getJSFunction(String key);

    /** Keeps the value alive past the call that received it, until release(). */
    void hold();

    void release();
}
