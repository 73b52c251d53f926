package com.norrira.proto.runtime;

import java.io.IOException;

/**
 * Thrown when bytes are not a well-formed message.
 */
public class MessageParseException extends IOException {

    public MessageParseException(Throwable cause) {
        super(cause);
    }
}
