package com.appnext.appnextsdk;

public interface CallbackMarker {
    // MARKER
}
