/*
 * Empty interface that declares no methods and serves as a listener type.
 */
package com.appnext.appnextsdk;

public interface PopupListener {
}
