// Stand-in for the Ion library's loader. It reads Ion text (UTF-8) made of structs and strings.
package com.amazon.ion;

public interface IonLoader {

    IonDatagram load(byte[] ionData);
}
