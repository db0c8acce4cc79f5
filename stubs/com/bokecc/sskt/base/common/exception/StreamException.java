/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.common.exception.StreamException (outside
 * code that no registry serves): a stream call that cannot be carried out.
 */
package com.bokecc.sskt.base.common.exception;

public class StreamException extends Exception {

    public StreamException(String message) {
        super(message);
    }
}
