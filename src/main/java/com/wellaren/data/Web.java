/*
 * An immutable Web row for one module, whose type says whether its data is a URL to load or HTML
 * to show.
 */
package com.wellaren.data;

public final class Web {
    private final String type;
    private final String data;

    public Web(String type, String data) {
        this.type = type;
        this.data = data;
    }

    /** "Link" for a URL to load; any other type is HTML. */
    public String getType() {
        return type;
    }

    /** The URL of a Link, else the HTML. */
    public String getData() {
        return data;
    }
}
