// Stand-in (Cast Companion Library (old package)): com.google.sample.castcompanionlibrary.utils.Utils, not served by any registry; called members only.
package com.google.sample.castcompanionlibrary.utils;

public class Utils {
}
