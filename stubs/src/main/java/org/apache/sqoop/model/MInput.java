/*
 * Stand-in for the Sqoop client library's MInput (outside code that can't be had): one named,
 * typed input; a sensitive one (a password) is never sent back by the server.
 */
package org.apache.sqoop.model;

public class MInput<T> {
    private final String name;
    private final MInputType type;
    private final boolean sensitive;
    private T value;

    public MInput(String name, MInputType type, boolean sensitive) {
        this.name = name;
        this.type = type;
        this.sensitive = sensitive;
    }

    public String getName() {
        return name;
    }

    public MInputType getType() {
        return type;
    }

    public boolean isSensitive() {
        return sensitive;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + (sensitive ? "******" : value);
    }
}
