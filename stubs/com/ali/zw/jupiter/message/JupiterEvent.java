package com.ali.zw.jupiter.message;

/**
 * Stand-in for the H5 container's event with a code and a message.
 */
public class JupiterEvent {

    public final int code;
    public final String message;

    public JupiterEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
