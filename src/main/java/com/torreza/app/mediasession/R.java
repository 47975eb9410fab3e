package com.torreza.app.mediasession;

public final class R {
    private R() {}
}
