/*
 * DataWeave element rendered as set-attributes, built from either an inline script string or a
 * resource file.
 */
package org.mule.apikit.model;

import java.io.File;

public class SetAttributesEE extends DwlElement {

    public SetAttributesEE(String payload) {
        super(payload);
    }

    public SetAttributesEE(File resource) {
        super(resource);
    }

    @Override
    protected String getElementName() {
        return "set-attributes";
    }
}
