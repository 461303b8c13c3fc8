// Stand-in for Fetch's per-download extras (com.tonyodev.fetch2core.Extras). Requests here carry no
// extras, so every download answers the empty set.
package com.tonyodev.fetch2core;

public final class Extras {
    public static final Extras EMPTY = new Extras();

    private Extras() {
    }
}
