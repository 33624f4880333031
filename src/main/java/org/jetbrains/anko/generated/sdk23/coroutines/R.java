package org.jetbrains.anko.generated.sdk23.coroutines;

public final class R {
    private R() {
    }
}
