package com.welletec.fatappframework.billing;

/**
 * Empty abstract marker class with no state or behaviour.
 */
public abstract class BillingBaseMarker {
}
