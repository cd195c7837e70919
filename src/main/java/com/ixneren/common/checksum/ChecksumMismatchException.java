/*
 * Signals that a stored checksum differs from the computed one, with both values in the message;
 * callers that catch IOException also catch it.
 */
package com.ixneren.common.checksum;

import java.io.IOException;

public class ChecksumMismatchException extends IOException {
    public ChecksumMismatchException(String expectedChecksum, String actualChecksum) {
        super("Checksum mismatch. Expected [" + expectedChecksum + "]. Actual [" + actualChecksum + "].");
    }
}
