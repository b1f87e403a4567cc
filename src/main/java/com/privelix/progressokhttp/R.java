package com.privelix.progressokhttp;

public final class R {
}
