// Stand-in for mediarouter-v7's MediaControlIntent (mediarouter-v7 is not served): the category constants the app uses.
package android.support.v7.media;

public final class MediaControlIntent {
    public static final String CATEGORY_LIVE_AUDIO = "android.media.intent.category.LIVE_AUDIO";
    public static final String CATEGORY_LIVE_VIDEO = "android.media.intent.category.LIVE_VIDEO";
    public static final String CATEGORY_REMOTE_PLAYBACK = "android.media.intent.category.REMOTE_PLAYBACK";
    public static final String ACTION_PLAY = "android.media.intent.action.PLAY";

    private MediaControlIntent() {
    }
}
