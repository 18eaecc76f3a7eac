package com.appnext.appnextsdk;

public interface Listener {
}
