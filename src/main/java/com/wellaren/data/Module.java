/*
 * An immutable row of the Module table: id, guid, display name and type. toString returns the
 * name, so an ArrayAdapter can list modules directly.
 */
package com.wellaren.data;

public final class Module {
    private final long id;
    private final String guid;
    private final String name;
    private final String type;

    public Module(long id, String guid, String name, String type) {
        this.id = id;
        this.guid = guid;
        this.name = name;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    /** "Web" or "Forum". */
    public String getType() {
        return type;
    }

    /** The name that the navigation list shows. */
    @Override
    public String toString() {
        return name;
    }
}
