package com.whl.quickjs.wrapper;

/** Stand-in for the host's JS function; the host implements it. */
public interface JSFunction extends JSObject {
    Object call(Object... args);
}
