/*
 * Per-key usage entry: a remaining count, or unlimited when flagged.
 */
package com.ixneren.common;

class UsageToken {
    String key;
    int count;
    boolean unlimited = false;

    UsageToken(String key) {
        this.key = key;
    }

}
