/*
 * Base for named Mule configuration elements; the name is fixed at construction and returned by
 * getName.
 */
package org.mule.apikit.model;

import org.mule.apikit.xml.MuleElement;

public abstract class Configuration implements MuleElement, Named {

    protected final String name;

    public Configuration(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

}
