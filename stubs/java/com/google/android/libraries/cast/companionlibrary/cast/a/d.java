// Stand-in for the Cast Companion Library's VideoCastConsumerImpl under its obfuscated name a.d (not served).
package com.google.android.libraries.cast.companionlibrary.cast.a;

public class d extends a_2 {
}
