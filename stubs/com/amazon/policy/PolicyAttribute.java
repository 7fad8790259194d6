// Stand-in for the device policy service's policy attribute: a named list of values.
package com.amazon.policy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolicyAttribute {

    private final List<String> values;

    PolicyAttribute(String[] values) {
        this.values = new ArrayList<>(Arrays.asList(values));
    }

    public boolean contains(String value) {
        return values.contains(value);
    }
}
