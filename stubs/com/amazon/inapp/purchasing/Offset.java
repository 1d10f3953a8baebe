/*
 * Stand-in for the store's in-app purchasing SDK (a billing service), which a game supplies; it is
 * not packaged in the jar. Where a page of purchase updates starts.
 */
package com.amazon.inapp.purchasing;

public class Offset {

    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String offset;

    public Offset(String offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return offset;
    }
}
