/*
 * Enumerates the two store values, GOOGLE and AMAZON.
 */
package com.ixneren.talkingfriends;

public enum StoreType {
    GOOGLE, AMAZON
}
