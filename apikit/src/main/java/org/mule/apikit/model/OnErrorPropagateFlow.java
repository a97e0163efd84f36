/*
 * On-error flow variant whose element name is on-error-propagate; every setting passes unchanged
 * to the OnErrorFlow constructor.
 */
package org.mule.apikit.model;

public class OnErrorPropagateFlow extends OnErrorFlow {
    public OnErrorPropagateFlow(String name, boolean enableNotifications, boolean logException, String type){
        super(name, enableNotifications, logException, type);
    }

    @Override
    protected String getElementName() {
        return "on-error-propagate";
    }
}
