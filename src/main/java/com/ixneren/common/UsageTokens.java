/*
 * Keeps an ordered list of per-key usage allowances and reads and writes them as text. parse
 * accepts the "@v1" comma list or an older form where each character is a key. serialize always
 * writes "@v1". consume spends one use of a key, and mark makes a key unlimited. Every lookup goes
 * through indexOfToken.
 */
package com.ixneren.common;

import java.util.ArrayList;
import java.util.List;

public class UsageTokens {

    private List<UsageToken> tokens;

    public UsageTokens() {
        this.tokens = new ArrayList<UsageToken>();
    }

    public static UsageTokens parse(String usage) {
        UsageTokens usageTokens = new UsageTokens();
        // entries[0] is the "@v1" header itself, so the loop starts at 1. Example: "@v1,a:2,b"
        // gives a with count 2 and b unlimited, and serialize writes the same text back.
        if (usage.startsWith("@v1")) {
            String[] entries = usage.split(",");
            for (int i = 1; i < entries.length; i++) {
                String entry = entries[i];
                if (entry.indexOf(':') >= 0) {
                    String[] parts = entry.split(":", -1);
                    UsageToken token = new UsageToken(parts[0]);
                    try {
                        // If the count is not a number it stays 0, so that key cannot be consumed
                        // until it is marked.
                        token.count = Integer.parseInt(parts[1]);
                    } catch (NumberFormatException e) {
                    }
                    usageTokens.tokens.add(token);
                } else {
                    UsageToken token = new UsageToken(entry);
                    token.unlimited = true;
                    usageTokens.tokens.add(token);

                }
            }


        } else {
            // old format.
            for (int i = 0; i < usage.length(); i++) {
                String key = Character.toString(usage.charAt(i));
                UsageToken token = new UsageToken(key);
                token.unlimited = true;
                usageTokens.tokens.add(token);
            }
        }


        return usageTokens;
    }

    public String serialize() {
        StringBuilder sb = new StringBuilder();
        sb.append("@v1");
        for (UsageToken token : tokens) {
            if (token.unlimited) {
                sb.append(',').append(token.key);
            } else {
                sb.append(',').append(token.key).append(':').append(token.count);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return serialize();
    }

    public boolean consumeChar(char c) {
        return consume(Character.toString(c));
    }

    /**
     * Returns true on failure, not on success. A key that is unknown, or counted and at zero, is
     * an error. An unlimited key never uses anything up.
     */
    public boolean consume(String key) {
        int index = indexOfToken(key);
        boolean error = false;
        if (index < 0) {
            error = true;
        } else {
            UsageToken token = tokens.get(index);
            if (token.unlimited) {
                // all good
            } else if (token.count > 0) {
                token.count--;
            } else {
                error = true;
            }
        }

        return error;

    }

    public void markChar(char c) {
        mark(Character.toString(c));
    }

    /**
     * Adds the key if it is absent. Either way the key then becomes unlimited, and any count it
     * had no longer matters.
     */
    public void mark(String key) {
        UsageToken token;
        int index = indexOfToken(key);
        if (index == -1) {
            token = new UsageToken(key);
            tokens.add(token);
        } else {
            token = tokens.get(index);
        }

        token.unlimited = true;
    }

    /**
     * A linear scan that returns the first match, so if parse made duplicate keys only the first
     * of them is ever used.
     */
    private int indexOfToken(String key) {
        for (int i = 0; i < tokens.size(); i++) {
            if (tokens.get(i).key.equals(key)) {
                return i;
            }
        }

        return -1;

    }

}
