// Stand-in for the device print service's document: a MIME type, a kind and its pages in order.
package com.amazon.device.print;

import java.util.ArrayList;
import java.util.List;

public final class DocumentInfo {

    public enum Type {
        DOCUMENT
    }

    private final String mimeType;
    private final Type type;
    private final List<PageInfo> pages = new ArrayList<>();

    public DocumentInfo(String mimeType, Type type) {
        this.mimeType = mimeType;
        this.type = type;
    }

    public void appendPage(PageInfo page) {
        pages.add(page);
    }

    public String getMimeType() {
        return mimeType;
    }

    public Type getType() {
        return type;
    }

    public List<PageInfo> getPages() {
        return new ArrayList<>(pages);
    }
}
