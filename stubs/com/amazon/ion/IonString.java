// Stand-in for the Ion library's string value.
package com.amazon.ion;

public interface IonString extends IonValue {

    String stringValue();
}
