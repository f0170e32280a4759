/*
 * Pairs a display name with an int id, and shows only the name through toString.
 */
package com.melnolin.model;

public class NamedIdValue {
    public final String name;
    public final int id;
    /**
     * A null id throws NullPointerException when it is unboxed into the int field.
     */
    public NamedIdValue(String name, Integer id) {
        this.name = name;
        this.id = id;
    }
    @Override
    public String toString() {
        return name;
    }
}
