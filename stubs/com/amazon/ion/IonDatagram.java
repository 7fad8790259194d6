// Stand-in for the Ion library's datagram: the top-level values of a loaded document, in order.
package com.amazon.ion;

public interface IonDatagram extends IonValue {

    /**
     * Only get is declared here. The Ion library's datagram is also a java.util.List of its
     * values, with size, iteration and the rest.
     */
    IonValue get(int index);
}
