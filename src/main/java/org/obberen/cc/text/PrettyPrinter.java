package org.obberen.cc.text;

/** Collects printed text; each new line inside it is indented. */
public class PrettyPrinter {
    public static final String INDENT = "  ";

    protected final StringBuilder sb = new StringBuilder();

    public PrettyPrinter print(String s) {
        sb.append(String.valueOf(s).replace("\n", "\n" + INDENT));
        return this;
    }

    public PrettyPrinter print(Object o) {
        return print(String.valueOf(o));
    }

    public String toString() {
        return sb.toString();
    }
}
