// Stand-in (Cast Companion Library (old package)): com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerActivity, not served by any registry; called members only.
package com.google.sample.castcompanionlibrary.cast.player;

public class VideoCastControllerActivity {
}
