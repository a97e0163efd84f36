/*
 * Typed-value element rendered as set-payload, carrying a value, a MIME type and an encoding.
 */
package org.mule.apikit.model;

public class SetPayload extends TypedValueElement {

    public SetPayload(String value, String mimeType, String encoding) {
        super(value, mimeType, encoding);
    }

    @Override
    protected String getElementName() {
        return "set-payload";
    }
}
