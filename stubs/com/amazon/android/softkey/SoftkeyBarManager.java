// Stand-in for the device's soft-key bar service, which the host registers as the system service
// "softkeybar". It holds one bar.
package com.amazon.android.softkey;

public class SoftkeyBarManager {

    private final SoftkeyBar softkeyBar = new SoftkeyBar();

    public SoftkeyBar getSoftkeyBar() {
        return softkeyBar;
    }
}
