/*
 * Star page of the rating flow. The five stars fill one after another in a chained animation, and
 * the submit view sends the user to the app's store listing. fillStar shrinks a star, swaps in the
 * full image and passes it to pulseStar. pulseStar's end callback advances currentStar and fills
 * the next star, so the chain runs from star1 to star5 and stops there. openStore tries the market
 * scheme first and falls back to the web store page.
 */
package app.rating;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ellatro.indown.R;
import com.melledex.Views.AATextView;

import androidx.appcompat.app.AppCompatActivity;

import app.text.Strings;

public class StarsFragment extends Fragment {

  public AppCompatActivity activity;
  public Context context;
  /**
   * Number of the star last filled. It starts at 1 because onViewCreated fills star1 first, and
   * pulseStar raises it before choosing the next star.
   */
  public int currentStar = 1;
  public ImageView star1;
  public ImageView star2;
  public ImageView star3;
  public ImageView star4;
  public ImageView star5;
  public AATextView submitView;

  public static void pulseStarOf(StarsFragment fragment, View view) {
    fragment.pulseStar(view);
  }

  public static StarsFragment newInstance() {
    Bundle args = new Bundle();
    StarsFragment fragment = new StarsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
    return layoutInflater.inflate(R.layout.dg_rating_stars, container, false);
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    star1 = view.findViewById(R.id.star_1);
    star2 = view.findViewById(R.id.star_2);
    star3 = view.findViewById(R.id.star_3);
    star4 = view.findViewById(R.id.star_4);
    star5 = view.findViewById(R.id.star_5);
    submitView = view.findViewById(R.id.tv_submit);

    // Starts the chain. Each star takes 300 ms to shrink and 500 ms to grow back, so all five are
    // full after about 4 seconds.
    fillStar(star1);

    submitView.setOnClickListener(new SubmitClickListener(StarsFragment.this));

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;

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

  public final void pulseStar(final View view) {
    // Grows the star back to normal size from the 0.6 that fillStar left.
    ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 1f);
    ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 1f);
    scaleUpX.setDuration(500);
    scaleUpY.setDuration(500);


    AnimatorSet scaleUp = new AnimatorSet();
    scaleUp.play(scaleUpX).with(scaleUpY);
    scaleUp.start();

    scaleUp.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {

        // Moves on to fill the next star, up to the fifth
        currentStar++;

        ImageView nextStar = null;
        // Case 1 is never reached, since the counter is raised before the switch. After star5 the
        // counter reaches 6, the default leaves nextStar null, and the chain ends.
        switch (currentStar) {
          case 1: {
            break;
          }
          case 2: {
            nextStar = star2;
            break;
          }
          case 3: {
            nextStar = star3;
            break;
          }
          case 4: {
            nextStar = star4;
            break;
          }
          case 5: {
            nextStar = star5;
            break;
          }
          default: {
            nextStar = null;
            break;
          }
        }

        if (nextStar != null) {
          fillStar(nextStar);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });

  }

  public final void fillStar(final ImageView imageView) {
    // Shrinks to 0.6 over 300 ms. The full-star image replaces the current one only after that
    // finishes, so the swap happens while the star is small.
    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.6f);
    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.6f);
    scaleDownX.setDuration(300);
    scaleDownY.setDuration(300);
    scaleDownX.start();
    scaleDownY.start();

    AnimatorSet scaleDown = new AnimatorSet();
    scaleDown.play(scaleDownX).with(scaleDownY);
    scaleDown.start();

    scaleDown.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {


        imageView.setImageResource(R.drawable.ic_rating_star_full);
        pulseStarOf(StarsFragment.this, imageView);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
  }

  public final void openStore() {

    Uri uri = Uri.parse(Strings.builder("market://details?id=")
            .append(context.getPackageName())
            .toString());
    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    int flags;
    // NO_HISTORY keeps the store screen out of the back stack once the user leaves it. The third
    // flag differs by version: NEW_DOCUMENT on Lollipop and later, the deprecated
    // CLEAR_WHEN_TASK_RESET before.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
              Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
              Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
    } else {
      //noinspection deprecation
      flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
              Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
              Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
    }
    goToMarket.addFlags(flags);
    try {
      startActivity(goToMarket);
    } catch (ActivityNotFoundException e) {
      startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse(Strings.builder("http://play.google.com/store/apps/details?id=")
                      .append(context.getPackageName())
                      .toString())));
    }
  }
}
