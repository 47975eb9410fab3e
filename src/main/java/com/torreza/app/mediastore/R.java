package com.torreza.app.mediastore;

public final class R {
    private R() {}
}
