/*
 * DataWeave element rendered as set-payload, taking either an inline script string or a resource
 * file.
 */
package org.mule.apikit.model;

import java.io.File;

public class SetPayloadEE extends DwlElement {

    public SetPayloadEE(String payload) {
        super(payload);
    }

    public SetPayloadEE(File resource) {
        super(resource);
    }

    @Override
    protected String getElementName() {
        return "set-payload";
    }
}
