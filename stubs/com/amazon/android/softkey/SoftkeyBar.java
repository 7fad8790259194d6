// Stand-in for the device's soft-key bar: it keeps the list of keys set on it.
package com.amazon.android.softkey;

import java.util.ArrayList;
import java.util.List;

public class SoftkeyBar {

    private final List<Integer> softkeys = new ArrayList<>();

    public synchronized void removeAll() {
        softkeys.clear();
    }

    public synchronized void addSoftkey(int softkey) {
        softkeys.add(softkey);
    }

    /** Host side: the keys on the bar, in the order they were added. */
    public synchronized List<Integer> getSoftkeys() {
        return new ArrayList<>(softkeys);
    }
}
