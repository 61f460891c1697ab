/*
 * Empty abstract class; it declares no fields, methods or constructors.
 */
package com.welletec.fatappframework;

public abstract class BaseMarkerOne {
}
