package com.belralia.tools_base;

public final class R {
    private R() {
    }
}
