// Stand-in for the Ion library's system.
package com.amazon.ion;

public interface IonSystem {

    /**
     * Only the loader is declared here. The Ion library's system also makes readers, writers and
     * new values.
     */
    IonLoader getLoader();
}
