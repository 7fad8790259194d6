// Stand-in for the Ion library's struct value.
package com.amazon.ion;

public interface IonStruct extends IonValue {

    /**
     * @return the field's value, or null when the struct has no such field
     */
    IonValue get(String fieldName);
}
