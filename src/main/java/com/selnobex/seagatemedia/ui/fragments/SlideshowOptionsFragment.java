/*
 * Presents the slideshow settings (transition, slide timing, photo loop, photo shuffle and music)
 * as tappable rows, loading the saved values from AppPreferences when the view is created and
 * writing each change back at once. Transition and timing are chosen in a
 * SlideShowTimingsOrTransitionsDialog that calls back onSlideshowOptionSelected, whose boolean
 * tells which list the index belongs to. The music row shows the current track title, refreshed
 * when the music service connects (listener added in onStart, removed in onStop) and when message
 * 73 reaches the handler registered in onCreateView and unregistered in onDestroyView. Cast
 * connection state and the host activity's slideshow support enable or disable the music row and
 * the start button.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.business.service.MusicServiceConnector;
import com.selnobex.seagatemedia.business.service.ServiceListener2;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.ui.activities.SlideShowActivity;
import com.selnobex.seagatemedia.ui.activities.SlideshowMusicActivity;
import com.selnobex.seagatemedia.ui.dialogs.SlideShowTimingsOrTransitionsDialog;
import com.selnobex.seagatemedia.ui.views.SlideShowContentLayout;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class SlideshowOptionsFragment extends BaseFragment implements Handler.Callback, View.OnClickListener, SlideShowTimingsOrTransitionsDialog.SlideShowOptionListener
{

    public static String KEY_START_SLIDE_SHOW = "start_slide_show";

    /**
     * Display labels from R.array.transition_effect; pickedTransition is an index into this array.
     */
    private String[] transitionStrings;
    private TextView transitionsText;
    private TextView photoLoopText;
    private TextView photoShuffleText;
    /**
     * One label per SlideShowContentLayout.TIMING_VALUES entry, in the same order, so a stored
     * timing index picks the matching label.
     */
    private String[] slideTimmings;
    private TextView slideTimingText;
    private TextView musicText;
    /**
     * Kept so onResume can reattach this fragment as the listener of a dialog that is still
     * showing.
     */
    private SlideShowTimingsOrTransitionsDialog dialog;
    private RelativeLayout music;

    /**
     * Indices read from preferences are used directly as array positions, so they must stay within
     * the label arrays or setText lookups throw.
     */
    private int pickedTransition = 0, pickedSlideTiming = 0;
    private boolean photoLoopFlag = false, photoShuffleFlag = false;
    private Button startSlideshow;

    private MusicServiceConnector mServiceConnection;
    private MusicPlaybackService mPlaybackService;

    /**
     * Handler(Callback) binds to the creating thread's Looper and routes messages to handleMessage
     * below.
     */
    private final Handler handler = new Handler(this);

    /**
     * Holds the service only while it is connected, so updateSongName can skip its work when the
     * field is null.
     */
    private ServiceListener2<MusicPlaybackService> mServiceConsumer = new ServiceListener2<MusicPlaybackService>()
    {
        @Override
        public void onServiceConnected(MusicPlaybackService service)
        {
            mPlaybackService = service;
            // The service can connect before onViewCreated runs, which is why updateSongName also
            // checks musicText.
            updateSongName();
        }

        @Override
        public void onServiceDisconnected()
        {
            mPlaybackService = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // Paired with the unregister in onDestroyView, so message 73 reaches the handler only
        // while the view exists.
        ServiceLocator.get(EventDispatcher.class).register(73, handler);
        return inflater.inflate(R.layout.slideshow_options_layout, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);
        RelativeLayout transitionsLayout = rootView.findViewById(R.id.transitions);
        RelativeLayout slideTimingLayout = rootView.findViewById(R.id.slideTiming);
        music = rootView.findViewById(R.id.music);
        RelativeLayout photoLoopLayout = rootView.findViewById(R.id.photoLoop);
        RelativeLayout photoShuffleLayout = rootView.findViewById(R.id.photoShuffle);

        startSlideshow = rootView.findViewById(R.id.startSlideshow);

        transitionsText = rootView.findViewById(R.id.transitionText);
        slideTimingText = rootView.findViewById(R.id.slideTimingText);
        musicText = rootView.findViewById(R.id.musicText);
        photoLoopText = rootView.findViewById(R.id.photoLoopText);
        photoShuffleText = rootView.findViewById(R.id.photoShuffleText);

        transitionsLayout.setOnClickListener(this);
        slideTimingLayout.setOnClickListener(this);
        music.setOnClickListener(this);
        photoShuffleLayout.setOnClickListener(this);
        photoLoopLayout.setOnClickListener(this);
        startSlideshow.setOnClickListener(this);

        transitionStrings = getResources().getStringArray(R.array.transition_effect);
        slideTimmings = buildTimingValues();
        pickedTransition = ServiceLocator.get(AppPreferences.class).getTransitionType();
        pickedSlideTiming = ServiceLocator.get(AppPreferences.class).getSlideTiming();
        photoLoopFlag = ServiceLocator.get(AppPreferences.class).isPhotoLoop();
        photoShuffleFlag = ServiceLocator.get(AppPreferences.class).isPhotoShuffle();
        transitionsText.setText(transitionStrings[pickedTransition]);
        slideTimingText.setText(slideTimmings[pickedSlideTiming]);
        photoLoopText.setText(photoLoopFlag ? R.string.on : R.string.off);
        photoShuffleText.setText(photoShuffleFlag ? R.string.on : R.string.off);

        // Applies cast and host-activity state once at creation; the public refresh methods let
        // later changes be pushed in.
        refreshCastOptions(CastLaunchManager.getInstance().isConnected());
        if (getActivity() != null && getActivity() instanceof SlideShowActivity)
        {
            refreshStartOptions(((SlideShowActivity) getActivity()).supportsSlideShow());
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ServiceLocator.get(EventDispatcher.class).unregister(73, handler);
    }

    @Override
    protected void onTemplateChanged(Bundle data)
    {
        super.onTemplateChanged(data);
        // If no Device2 is stored under this key, the music row is hidden; music must already be
        // set by onViewCreated.
        Device2 obj = (Device2) data.getSerializable(
                getResources().getString(R.string.param_template_active_device));
        music.setVisibility(obj != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mServiceConnection = ServiceLocator.get(MusicServiceConnector.class);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        mServiceConnection.addListener(mServiceConsumer, false);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mServiceConnection.removeListener(mServiceConsumer);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A shown dialog survives in the fragment manager, but after recreation this field is
        // null, so the dialog is looked up by tag and its callback is pointed at this instance.
        if (dialog != null)
        {
            dialog.setListener(this);
        }
        else
        {
            dialog = (SlideShowTimingsOrTransitionsDialog) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(SlideShowTimingsOrTransitionsDialog.TAG);
            if (dialog != null)
            {
                dialog.setListener(this);
            }
        }
    }

    /**
     * Builds one label per timing value from the number and the seconds string; for example, a
     * value of 5 gives "5 " followed by that string.
     */
    private String[] buildTimingValues()
    {
        String[] titles = new String[SlideShowContentLayout.TIMING_VALUES.length];
        String sec = getResources().getString(R.string.seconds);
        for (int i = 0; i < SlideShowContentLayout.TIMING_VALUES.length; i++)
        {
            long value = SlideShowContentLayout.TIMING_VALUES[i];
            titles[i] = value + " " + sec;
        }
        return titles;
    }

    @Override
    public void onClick(View view)
    {
        // A new dialog is built on every click before the switch, but only the transition and
        // timing cases show it. The Answers event records the clicked view's resource entry name,
        // truncated.
        dialog = SlideShowTimingsOrTransitionsDialog.newInstance("", "", getString(R.string.cancel));
        Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                .putCustomAttribute("Slide Show Options", MediaUtils2.truncateText(view.getResources().getResourceEntryName(view.getId()))));
        switch (view.getId())
        {
            case R.id.transitions:
                //show dialog
                dialog.setOptions(transitionStrings, pickedTransition, false);
                dialog.setListener(this);
                dialog.show(getActivity().getSupportFragmentManager(), SlideShowTimingsOrTransitionsDialog.TAG);
                break;
            case R.id.slideTiming:
                //show dialog
                dialog.setOptions(slideTimmings, pickedSlideTiming, true);
                dialog.setListener(this);
                dialog.show(getActivity().getSupportFragmentManager(), SlideShowTimingsOrTransitionsDialog.TAG);
                break;
            case R.id.music:
                // Without phone permission, the permission is requested instead of opening the
                // music screen, and a preference records that the request was made; after
                // granting, the user has to tap again.
                if (PermissionManager.isPhoneGranted())
                {
                    SlideshowMusicActivity.show(getActivity());
                }
                else
                {
                    ServiceLocator.get(PermissionManager.class).requestPermissions((AppCompatActivity) getActivity(), PermissionGroup.getPhoneOnly(), getView());
                    ServiceLocator.get(AppPreferences.class).setPhonePermissionForSlideshowMusicRequestOnce(true);
                }
                break;
            case R.id.photoLoop:
                // The field, the label and the preference are updated together so that all three
                // stay in step.
                photoLoopFlag = !photoLoopFlag;
                photoLoopText.setText(photoLoopFlag ? R.string.on : R.string.off);
                ServiceLocator.get(AppPreferences.class).setPhotoLoop(photoLoopFlag);
                break;
            case R.id.photoShuffle:
                photoShuffleFlag = !photoShuffleFlag;
                photoShuffleText.setText(photoShuffleFlag ? R.string.on : R.string.off);
                ServiceLocator.get(AppPreferences.class).setPhotoShuffle(photoShuffleFlag);
                break;

            case R.id.startSlideshow:
                // Starting works only when hosted by SlideShowActivity; otherwise the tap does
                // nothing.
                if (getActivity() != null && getActivity() instanceof SlideShowActivity)
                {
                    ((SlideShowActivity) getActivity()).startSlideShow();
                }
                break;
            default:
                break;
        }
    }

    private void updateSongName()
    {
        // The service is null before it connects and after it disconnects, and musicText is null
        // before onViewCreated. A null or empty title shows as blank.
        if (mPlaybackService != null && musicText != null)
        {
            String title = mPlaybackService.getCurrentTrackInfo().getTitle();
            musicText.setText(TextUtils.isEmpty(title) ? "" : title);

        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        if (msg.what == 73)
        {
            updateSongName();
        }
        // Returning false means the Handler's own handleMessage also runs, per the
        // Handler.Callback contract.
        return false;
    }

    public void refreshCastOptions(boolean connected)
    {
        // Disables the music row while a cast connection is active; the null check covers calls
        // made before the view exists.
        if (music != null)
        {
            music.setEnabled(!connected);
        }
    }

    public void refreshStartOptions(boolean supported)
    {
        if (startSlideshow != null)
        {
            startSlideshow.setEnabled(supported);
        }
    }

    @Override
    public void onSlideshowOptionSelected(int idx, boolean slidetimings)
    {
        // The flag chooses the array that idx indexes: true means timing labels, false means
        // transitions. The stored pick is updated so reopening the dialog preselects the new
        // choice.
        if (slidetimings)
        {
            slideTimingText.setText(slideTimmings[idx]);
            pickedSlideTiming = idx;
            ServiceLocator.get(AppPreferences.class).setSlideTiming(idx);
        }
        else
        {
            transitionsText.setText(transitionStrings[idx]);
            pickedTransition = idx;
            ServiceLocator.get(AppPreferences.class).setTransitionType(idx);
        }
    }
}
