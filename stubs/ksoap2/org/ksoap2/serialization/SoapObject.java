/*
 * Stand-in for ksoap2's SoapObject (no registry serves ksoap2): the call that WSHelper builds,
 * a method name in a namespace with its named parameters, in the order they were added.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
    final String namespace;
    final String name;
    final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // A repeated name overwrites here; ksoap2 keeps both.
        properties.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return name + properties;
    }
}
