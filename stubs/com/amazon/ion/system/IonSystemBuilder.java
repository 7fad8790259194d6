// Stand-in for the Ion library's system builder; the system it builds reads Ion text only.
package com.amazon.ion.system;

import com.amazon.ion.IonLoader;
import com.amazon.ion.IonSystem;

public final class IonSystemBuilder {

    private IonSystemBuilder() {
    }

    public static IonSystemBuilder standard() {
        return new IonSystemBuilder();
    }

    public IonSystem build() {
        return new IonSystem() {
            @Override
            public IonLoader getLoader() {
                return new IonTextLoader();
            }
        };
    }
}
