package com.qihoo.http.multipart;

/**
 * One header line of a multipart body part: a name and its raw value.
 */
public class MinimalField {
    private final String name;
    private final String value;

    public MinimalField(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.name + ": " + this.value;
    }
}
