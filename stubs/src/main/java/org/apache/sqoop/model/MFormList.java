/* Stand-in for the Sqoop client library's MFormList (outside code that can't be had). */
package org.apache.sqoop.model;

import java.util.List;

public class MFormList {
    private final List<MForm> forms;

    public MFormList(List<MForm> forms) {
        this.forms = forms;
    }

    public List<MForm> getForms() {
        return forms;
    }

    /**
     * @return the input of that name, or null when no form has it
     */
    public MInput<?> getInput(String name) {
        for (MForm form : forms) {
            for (MInput<?> input : form.getInputs()) {
                if (input.getName().equals(name)) {
                    return input;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public MInput<String> getStringInput(String name) {
        return (MInput<String>) getInput(name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (MForm form : forms) {
            sb.append(form.getInputs());
        }
        return sb.toString();
    }
}
