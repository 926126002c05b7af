/*
 * Mutable ordering settings: an EnumOrderBy key plus four boolean flags, each with a plain getter
 * and setter. Nothing is checked, and the no-argument constructor leaves by null and every flag
 * false.
 */
package com.lanladex.roof.fileio;

public class Order {
    private EnumOrderBy by;
    private boolean asc;
    private boolean kind;
    private boolean sensitive;
    private boolean natural;

    public Order() {
    }

    /**
     * The four booleans follow by in the order asc, kind, sensitive, natural; passing them out of
     * order still compiles, so match the declared sequence.
     */
    public Order(EnumOrderBy by, boolean asc, boolean kind, boolean sensitive, boolean natural) {
        this.by = by;
        this.asc = asc;
        this.kind = kind;
        this.sensitive = sensitive;
        this.natural = natural;
    }

    public EnumOrderBy getBy() {
        return by;
    }

    public void setBy(EnumOrderBy by) {
        this.by = by;
    }

    public boolean getAsc() {
        return asc;
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }

    public boolean getKind() {
        return kind;
    }

    public void setKind(boolean kind) {
        this.kind = kind;
    }

    public boolean getSensitive() {
        return sensitive;
    }

    public void setSensitive(boolean sensitive) {
        this.sensitive = sensitive;
    }

    public boolean getNatural() {
        return natural;
    }

    public void setNatural(boolean natural) {
        this.natural = natural;
    }
}
