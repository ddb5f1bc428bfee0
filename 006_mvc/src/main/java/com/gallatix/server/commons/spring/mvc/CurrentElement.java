package com.gallatix.server.commons.spring.mvc;

import java.io.Serializable;

/**
 * The element the console shows, such as a domain: its name and its index in the console's lists.
 */
public class CurrentElement implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final int index;

    /**
     * @param name the name
     * @param index the index
     */
    public CurrentElement(String name, int index) {
        this.name = name;
        // Both values are fixed once here. The index is not checked against any list.
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
