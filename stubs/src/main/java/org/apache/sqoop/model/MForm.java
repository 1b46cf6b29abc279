/* Stand-in for the Sqoop client library's MForm (outside code that can't be had). */
package org.apache.sqoop.model;

import java.util.List;

public class MForm {
    private final String name;
    private final List<MInput<?>> inputs;

    public MForm(String name, List<MInput<?>> inputs) {
        this.name = name;
        this.inputs = inputs;
    }

    public String getName() {
        return name;
    }

    public List<MInput<?>> getInputs() {
        return inputs;
    }
}
