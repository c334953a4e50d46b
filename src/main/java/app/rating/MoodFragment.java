/*
 * First page of the rating flow. A text fades in and back out, then three mood faces appear. Each
 * face has a MoodTouchListener that enlarges it while pressed and, on release, reports the choice
 * to the host ActivityRating. The host reference is set in onAttach and cleared in onDetach, so
 * view setup and touch handling depend on the fragment being attached to an AppCompatActivity.
 * MoodAnimationListener and MoodTouchListener read and write this fragment's public fields
 * directly.
 */
package app.rating;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.ellatro.indown.R;
import com.ellatro.indown.rating.ActivityRating;
import com.melledex.Views.AATextView;

import androidx.appcompat.app.AppCompatActivity;

import app.receiver.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class MoodFragment extends Fragment {

  public AppCompatActivity activity;
  public Context context;
  /**
   * Filled in onViewCreated in happy, neutral, sad order, and each added view gets its own touch
   * listener.
   */
  public List<View> moodViews = new ArrayList<>();
  public boolean canSelect = true;
  /**
   * Raised by MoodAnimationListener. The faces are shown only once it is above zero.
   */
  public int animationRepeats = 0;
  public AATextView vipText;
  public ConstraintLayout moodsLayout;
  public ImageView happyView;
  public ImageView neutralView;
  public ImageView sadView;

  public PreferenceStore preferences;

  /**
   * Casts the host to ActivityRating, so the fragment must be hosted there and still attached.
   */
  public static void sendMood(MoodFragment fragment, String mood) {
    ((ActivityRating) fragment.activity).logMood(mood);
  }

  public static void enlarge(MoodFragment moodFragment, View view) {
    moodFragment.scaleUp(view);
  }

  public static void restore(MoodFragment moodFragment, View view) {
    moodFragment.resetScale(view);
  }

  public static MoodFragment newInstance() {
    Bundle args = new Bundle();
    MoodFragment fragment = new MoodFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Uses the attached activity's inflater service, so onAttach must already have set activity.
    LayoutInflater infl = (LayoutInflater) activity.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
    return infl.inflate(R.layout.dg_rating_main, container, false);
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    moodsLayout = view.findViewById(R.id.cl_moods);
    vipText = view.findViewById(R.id.tv_you_are_vip);
    happyView = view.findViewById(R.id.iv_happy);
    neutralView = view.findViewById(R.id.iv_neutral);
    sadView = view.findViewById(R.id.iv_sad);
    moodViews.add(happyView);
    moodViews.add(neutralView);
    moodViews.add(sadView);

    for (int i = 0; i < moodViews.size(); i++) {
      View moodView = moodViews.get(i);
      moodViews.get(i).setOnTouchListener(new MoodTouchListener(this, moodView));
    }

    vipText.setVisibility(View.VISIBLE);
    // Fade timeline: a 500 ms delay, 1500 ms fading in, then one reversed repeat of 1500 ms fading
    // out. The repeat raises animationRepeats, so when the animation ends about 3.5 s in, the text
    // is hidden and the faces are shown.
    AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
    fadeIn.setDuration(1500);
    fadeIn.setStartOffset(500);
    fadeIn.setRepeatCount(1);
    fadeIn.setRepeatMode(Animation.REVERSE);
    fadeIn.setAnimationListener(new MoodAnimationListener(this));
    vipText.startAnimation(fadeIn);

    // Built from the attached context. MoodTouchListener writes the dialog flag through it.
    preferences = new PreferenceStore(context);

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;

    // A host that is not an AppCompatActivity leaves activity null.
    if (context instanceof AppCompatActivity) {
      this.activity = (AppCompatActivity) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    context = null;
    activity = null;
  }


  /**
   * Scales to 1.2 on both axes over 150 ms. resetScale animates back to 1 with the same timing, so
   * a tap grows and then shrinks the face.
   */
  public final void scaleUp(View image) {
    ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(image, "scaleX", 1.2f);
    ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(image, "scaleY", 1.2f);
    scaleXUp.setDuration(150);
    scaleYUp.setDuration(150);
    scaleXUp.start();
    scaleYUp.start();
  }

  public final void resetScale(View image) {
    ObjectAnimator scaleXDown = ObjectAnimator.ofFloat(image, "scaleX", 1f);
    ObjectAnimator scaleYDown = ObjectAnimator.ofFloat(image, "scaleY", 1f);
    scaleXDown.setDuration(150);
    scaleYDown.setDuration(150);
    scaleXDown.start();
    scaleYDown.start();
  }
}
