// Stand-in for the device print service's page: a file that holds the page (or the whole
// document).
package com.amazon.device.print;

import java.io.File;

public final class PageInfo {

    private final File file;

    public PageInfo(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
