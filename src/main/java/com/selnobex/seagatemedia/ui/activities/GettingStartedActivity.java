/*
 * Shows a swipeable set of intro slides chosen by the NotificationType passed in the launching
 * Intent, with one empty page appended after them. Swiping toward that empty page fades the layout
 * out so the screen underneath shows through. Selecting the empty page finishes the activity with
 * RESULT_OK after a short delay, and finish then routes some types on to SettingsActivity or posts
 * a showcase event. The close, done and next buttons and the rating callback drive the pager and
 * the result code. The current page index is saved on each selection and restored for
 * GETTING_STARTED.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.analytics.CustomDimension;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.transfer.TransferRegistry;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.ui.adapters.FragmentListPagerAdapter;
import com.selnobex.seagatemedia.ui.fragments.GsFragment;
import com.selnobex.seagatemedia.ui.views.CustomViewPager;
import com.selnobex.seagatemedia.ui.views.MovingImageLayout;
import com.selnobex.seagatemedia.ui.views.RateAppDialogLayout;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;

import java.util.ArrayList;
import java.util.List;

public class GettingStartedActivity extends BaseActivity implements View.OnClickListener,
    RateAppDialogLayout.RateListener {

  private FragmentListPagerAdapter mAdapter;
  private ViewGroup mBaseView;
  private ImageView mImageViewBackground;
  private MovingImageLayout mMovingImageLayout;
  private ViewGroup mLayoutDots;
  private CustomViewPager mViewPager;
  private Handler mHandler = new Handler();

  private boolean isTransparentLayout;
  private NotificationType gsType;

  /**
   * Custom result codes; onRate picks between the first two by rating.
   */
  public static final int RESULT_RATE_APP = 70001;
  public static final int RESULT_REPORT_PROBLEM = 70002;
  public static final int RESULT_ENABLE_AUTO_UPLOAD = 70003;

  /**
   * Builds the launch Intent. The type must be non-null because onCreate switches on it to pick
   * the slides. Transparent mode drops the background art so the calling screen shows behind the
   * slides.
   */
  public static Intent getIntentByType(Context context,
      NotificationType type, boolean transparent) {
    Intent intent = new Intent(context, GettingStartedActivity.class);
    intent.putExtra("extra_transparent", transparent);
    intent.putExtra("extra_type", type);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setContentView(R.layout.activity_getting_started);
    this.mBaseView = (ViewGroup) findViewById(R.id.baseLayout);
    this.mImageViewBackground = (ImageView) findViewById(R.id.imageViewBackground);
    this.mMovingImageLayout = (MovingImageLayout) findViewById(R.id.movingImageLayout);
    this.mLayoutDots = (ViewGroup) findViewById(R.id.dotsLayout);

    this.isTransparentLayout = getIntent().getBooleanExtra("extra_transparent", false);
    this.gsType = (NotificationType) getIntent().getSerializableExtra("extra_type");

    // Transparent mode replaces the background image with a translucent colour and clears the base
    // background. Otherwise, phones are locked to portrait except on Android O.
    if (this.isTransparentLayout) {
      this.mImageViewBackground.setImageResource(R.color.black_transparent);
      this.mBaseView.setBackgroundResource(0);
      this.mMovingImageLayout.setVisibility(View.GONE);
    } else if (!MediaUtils2.isTablet(getApplicationContext())
        && Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    this.mMovingImageLayout.setVisibility(View.GONE);

    // The pager must be found before getDataFragments runs, since the RATE_APP case turns off
    // swiping on it.
    this.mViewPager = (CustomViewPager) this.findViewById(R.id.view_pager_content);

    this.mAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
    List<Fragment> fragments = getDataFragments(gsType);

    //Add empty fragment in the end. This fragment will be used as transparent layout to show the existing screen
    fragments.add(new Fragment());

    this.mAdapter.setFragments(fragments);
    this.mViewPager.setAdapter(mAdapter);
    // Only the first-run tour resumes at the page index that onPageSelected last stored.
    if (this.gsType == NotificationType.GETTING_STARTED) {
      this.mViewPager.setCurrentItem(gsManager.getSortOrder());
    }
    this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i2) {
        // Marks the dot for page i, the page at the left of the scroll, as selected. With no dots
        // added the loop does nothing.
        for (int j = 0; j < GettingStartedActivity.this.mLayoutDots.getChildCount(); j++) {
          if (j == i) {
            GettingStartedActivity.this.mLayoutDots.getChildAt(j).setSelected(true);
          } else {
            GettingStartedActivity.this.mLayoutDots.getChildAt(j).setSelected(false);
          }
        }
            // Pages are counted with the appended empty page, so count - 2 is the last real slide.
            // Example with three slides (count 4): at i = 2 scrolled halfway (v = 0.5) the layout
            // is at alpha 0.5, reaching 0 as the empty page arrives. Scrolling back to an earlier
            // page restores alpha 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (GettingStartedActivity.this.mAdapter.getCount() - 2 == i) {
                    mBaseView.setAlpha(1 - v);
                } else if (mBaseView.getAlpha() != 1
                        && i < (GettingStartedActivity.this.mAdapter.getCount() - 2)) {
                    mBaseView.setAlpha(1f);
                }
                // The background fades stepwise across the real slides: alphaPositionPart is the
                // share already faded at page i, and the offset term adds the rest of this step.
                // With count 4, i = 0 and v = 0.5 gives 1 - 0.5/2 - 0 = 0.75, and i = 1, v = 0
                // gives 1 - 0 - 0.5 = 0.5. A tour with one slide (count 2) never enters here, so
                // the divisor is never zero.
                if (!isTransparentLayout
                        && i < (GettingStartedActivity.this.mAdapter.getCount() - 2)) {
                    float alphaPositionPart = 1.0f / (GettingStartedActivity.this.mAdapter.getCount() - 2) * i;
                    Log.d("", "1: " + i + " " + v + " " + i2 + " " + alphaPositionPart);
                    Log.d("",
                        "2: " + (1 - v / (GettingStartedActivity.this.mAdapter.getCount() - 2 - i)) + " ap:" + alphaPositionPart);
                    mImageViewBackground.setAlpha(1 - v / (GettingStartedActivity.this.mAdapter.getCount() - 2 - i) - alphaPositionPart);
                    Log.d("", "3: " + mImageViewBackground.getAlpha());
                }
            }
      }

      @Override
      public void onPageSelected(int i) {
        // Stores each selected index for the GETTING_STARTED restore in onCreate. Landing on the
        // last page, the empty one, counts as completion: push is enabled and the activity
        // finishes after a 200 ms delay with RESULT_OK and a fade transition.
        gsManager.setSortOrder(i);
        if (i == GettingStartedActivity.this.mAdapter.getCount() - 1) {

          gsManager.setPushEnabled();

          GettingStartedActivity.this.mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

              GettingStartedActivity.this.setResult(RESULT_OK);
              GettingStartedActivity.this.finish();
              GettingStartedActivity.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
          }, 200);
        }
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    });
  }

  private void initDotIndicator(int size, boolean isEnable) {
    if (this.mLayoutDots.getChildCount() == 0) {
      for (int k = 0; k < size; k++) {
        ImageView imageView = new ImageView(this);
        int padding = 10;
        imageView.setPadding(padding, 0, padding, 0);
        imageView.setImageResource(R.drawable.dot_selector);
        imageView.setBackgroundColor(ContextCompat.getColor(getBaseContext(), android.R.color.transparent));
        this.mLayoutDots.addView(imageView);
        if (k == 0) imageView.setSelected(true);
      }
    }
    if (!isEnable) this.mLayoutDots.setVisibility(View.INVISIBLE);
    else this.mLayoutDots.setVisibility(View.VISIBLE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes the anonymous listener, which holds a reference to this activity, from the pager.
    mViewPager.clearOnPageChangeListeners();
  }

  @Override
  public void finish() {
    // Follow-up actions run only when the pager rests on the empty last page, that is, after the
    // tour was completed by swiping or the done button; closing earlier skips them. The switch has
    // no default, so other types just finish.
    super.finish();
    if (this.mViewPager.getCurrentItem() == this.mAdapter.getCount() - 1) {
      switch (gsType) {
        case SETUP_CLOUDS:
        case GETTING_STARTED_AUTO_UPLOAD:
        case SETUP_REMOTE_ACCESS:
          Intent intent = new Intent(this, SettingsActivity.class).putExtra("extra_type", gsType);
          startActivity(intent);
          break;
        case ONBOARDING_FILE_BROWSER_AND_SHARED_PRIVATE_FOLDER:
          requestBrowseContentShowcase();
          break;
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // The file browser onboarding posts the showcase event even when backed out of early. Other
    // types report RESULT_CANCELED.
    if (gsType == NotificationType.ONBOARDING_FILE_BROWSER_AND_SHARED_PRIVATE_FOLDER) {
      requestBrowseContentShowcase();
    } else {
      setResult(Activity.RESULT_CANCELED);
    }
  }

  /**
   * Closes the slides for SETUP_CLOUDS and DEVICE_SECURITY with whatever result is currently set.
   * Every other type is left open.
   */
  public void hideGsSlides() {
    switch (gsType) {
      case GETTING_STARTED:
      case ONBOARDING_FILE_BROWSER_AND_SHARED_PRIVATE_FOLDER:
        break;
      case SETUP_CLOUDS:
      case DEVICE_SECURITY:
        finish();
        break;
    }
  }

  /**
   * Builds one GsFragment per slide, each told which layout to inflate through the
   * bundle_layout_res argument. Types not listed yield an empty list, leaving only the empty page
   * that onCreate appends. A null type throws NullPointerException at the switch.
   */
  private List<Fragment> getDataFragments(NotificationType type) {
    List<Fragment> dataFragments = new ArrayList<>();
    switch (type) {
      case GETTING_STARTED: {
        Fragment item = new GsFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_layout_res", R.layout.fragment_gs_1);
        item.setArguments(args);
        dataFragments.add(item);

        item = new GsFragment();
        args = new Bundle();
        args.putInt("bundle_layout_res", MediaUtils2.isAmazonKindle() ? R.layout.fragment_gs_cast_fire : R.layout.fragment_gs_cast);
        item.setArguments(args);
        dataFragments.add(item);

        item = new GsFragment();
        args = new Bundle();
        args.putInt("bundle_layout_res", R.layout.fragment_gs_auto_upload_fresh_install);
        item.setArguments(args);
        dataFragments.add(item);
      }
      break;
      case GETTING_STARTED_CHROMECAST: {
        Fragment item = new GsFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_layout_res", MediaUtils2.isAmazonKindle() ? R.layout.fragment_gs_cast_fire : R.layout.fragment_gs_cast);
        item.setArguments(args);
        dataFragments.add(item);

        item = new GsFragment();
        args = new Bundle();
        args.putInt("bundle_layout_res", R.layout.fragment_gs_auto_upload);
        item.setArguments(args);
        dataFragments.add(item);
      }
      break;
      case SETUP_CLOUDS: {
        Fragment item = new GsFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_layout_res", R.layout.fragment_gs_clouds);
        item.setArguments(args);
        dataFragments.add(item);
      }
      break;
      case GETTING_STARTED_AUTO_UPLOAD: {
        Fragment item = new GsFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_layout_res", R.layout.fragment_gs_auto_upload_enable);
        item.setArguments(args);
        dataFragments.add(item);
      }
      break;
      case GETTING_STARTED_AUTO_UPLOAD_SLIDE: {
        Fragment item = new GsFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_layout_res", R.layout.fragment_gs_auto_upload);
        item.setArguments(args);
        dataFragments.add(item);
      }
      break;
      case SETUP_REMOTE_ACCESS: {
        Fragment item = new GsFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_layout_res", R.layout.fragment_gs_remote_access);
        item.setArguments(args);
        dataFragments.add(item);
      }
      break;
      case FEATURES_TOUR: {
        Fragment item = new GsFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_layout_res", R.layout.fragment_gs_security);
        item.setArguments(args);
        dataFragments.add(item);

        item = new GsFragment();
        args = new Bundle();
        args.putInt("bundle_layout_res", R.layout.fragment_gs_clouds);
        item.setArguments(args);
        dataFragments.add(item);

        item = new GsFragment();
        args = new Bundle();
        args.putInt("bundle_layout_res", R.layout.fragment_gs_remote_access);
        item.setArguments(args);
        dataFragments.add(item);
      }
      break;
      case DEVICE_SECURITY: {
        Fragment item = new GsFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_layout_res", R.layout.fragment_gs_security);
        item.setArguments(args);
        dataFragments.add(item);
      }
      break;
      case RATE_APP: {
        Fragment item = new GsFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_layout_res", R.layout.fragment_gs_rate);
        item.setArguments(args);
        dataFragments.add(item);
        // The rating slide cannot be swiped away, so it is left only through onRate or the
        // buttons.
        mViewPager.setSwipingEnabled(false);
      }
      break;
      case ONBOARDING_FILE_BROWSER_AND_SHARED_PRIVATE_FOLDER: {
        Fragment item = new GsFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_layout_res", R.layout.fragment_gs_file_browser);
        item.setArguments(args);
        dataFragments.add(item);

        item = new GsFragment();
        args = new Bundle();
        args.putInt("bundle_layout_res", R.layout.fragment_gs_private_folder);
        item.setArguments(args);
        dataFragments.add(item);
      }
      break;
    }

    return dataFragments;
  }

  @Override
  public void onClick(View view) {
    // Done sets RESULT_OK, then asks for an index one past the last. ViewPager clamps it to the
    // empty last page, and selecting that page finishes the activity. The tap time is stored under
    // laterTimeTapping in PreferenceStore.
    switch (view.getId()) {
      case R.id.gs_close_button:
        setResult(Activity.RESULT_CANCELED);
        finish();
        break;
      case R.id.gs_done_button:
        setResult(Activity.RESULT_OK);
        mViewPager.setCurrentItem(mAdapter.getCount(), true);

        long fromTapping = System.currentTimeMillis();
        PreferenceStore preferenceStore = ServiceLocator.get(PreferenceStore.class);
        preferenceStore.putLong("laterTimeTapping", fromTapping);
        break;
      case R.id.gs_right_button:
        // Next advances by one page. On the last real slide this reaches the empty page and
        // finishes.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        break;
    }
  }

  @Override
  public void onRate(int rating) {
    // Ratings of 4 and up map to RESULT_RATE_APP and lower ones to RESULT_REPORT_PROBLEM; for
    // example, 3 gives 70002. The rating is also sent to Google Analytics as a custom dimension
    // and to Answers before closing.
    if (rating >= 4) this.setResult(RESULT_RATE_APP);
    else this.setResult(RESULT_REPORT_PROBLEM);
    this.gaTracker.send(new HitBuilders.EventBuilder()
        .setCustomDimension(CustomDimension.RATING.getValue(), String.valueOf(rating)).build());
    Answers.getInstance()
        .logCustom(new CustomEvent("Rate App").putCustomAttribute("Rate", String.valueOf(rating)));
    finish();
  }

  /**
   * Posts a new TransferRegistry on the default EventBus for its subscribers to act on.
   */
  private void requestBrowseContentShowcase() {
    de.greenrobot.event.EventBus.getDefault().post(new TransferRegistry());
  }

  private static final boolean ENABLE_PARALAX = false;
  private static final boolean ENABLE_INDICATOR = false;
}
