package com.gallatix.server.commons.spring.mvc;

import java.io.Serializable;

/**
 * An MBean attribute as the console shows it: name, description, type and value, and for an
 * attribute naming another MBean, the console link to that MBean. Attributes sort by name.
 */
public class AttributeModel implements Comparable<AttributeModel>, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String description;
    private final String type;
    private final String value;
    /**
     * The link fields are set after construction. They default to false and null.
     */
    private boolean link;
    private String linkUri;

    /**
     * @param name the attribute name
     * @param description the attribute description
     * @param type the short type name
     * @param value the value as text
     */
    public AttributeModel(String name, String description, String type, String value) {
        this.name = name;
        this.description = description;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return true if the value names another MBean that {@link #getLinkUri()} opens
     */
    public boolean isLink() {
        return link;
    }

    public void setLink(boolean link) {
        this.link = link;
    }

    /**
     * @return the console path of the MBean the value names, such as /jmx/2/5
     */
    public String getLinkUri() {
        return linkUri;
    }

    public void setLinkUri(String linkUri) {
        this.linkUri = linkUri;
    }

    @Override
    public int compareTo(AttributeModel other) {
        // Ordering uses only the name. A null name throws NullPointerException here.
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash use only the name, matching compareTo. A set therefore keeps one
        // attribute per name, and value and link are ignored.
        return obj instanceof AttributeModel && name.equals(((AttributeModel) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        // For example, name "Port" and value "8080" give "Port=8080".
        return name + "=" + value;
    }
}
