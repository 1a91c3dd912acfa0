package com.ralvovio.demo.ui

// Appends the path to the host, dropping one trailing slash from the host
val JoinUrlFunction: (String, String) -> String = { host, url ->
    val hostFix = if (host.endsWith("/")) {
        // Only one slash is dropped, so "h//" still keeps "h/".
        host.subSequence(0, host.length - 1)
    }
    else {
        host
    }
    "$hostFix$url"
}
