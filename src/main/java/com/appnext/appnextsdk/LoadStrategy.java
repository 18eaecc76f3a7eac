/*
 * Declares three load modes, whose ordinals run 0 to 2 in this order.
 */
package com.appnext.appnextsdk;

/** How ImageLoader loads an image into its view. */
enum LoadStrategy {
    CORRECT, NO_DOWNLOADED_DRAWABLE, NO_ASYNC_TASK
}
