package com.gallatix.server.commons.spring.mvc;

import java.io.Serializable;
import java.util.List;

/**
 * An MBean as the console shows it: its object name, class, description and attributes.
 */
public class MBeanModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String className;
    private final String description;
    private final List<AttributeModel> attributes;

    /**
     * @param name the object name
     * @param className the MBean class
     * @param description the MBean description
     * @param attributes the attributes, in display order
     */
    public MBeanModel(String name, String className, String description, List<AttributeModel> attributes) {
        this.name = name;
        this.className = className;
        this.description = description;
        // The list is stored as given, not copied. Later changes by the caller show in the model,
        // and getAttributes returns this same list.
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String getDescription() {
        return description;
    }

    public List<AttributeModel> getAttributes() {
        return attributes;
    }
}
