/*
 * Send button handler for OpinionFragment. It checks connectivity first, then that the text is not
 * empty. Only then does it log the action on the host ActivityRating and start a new
 * SendOpinionTask.
 */
package app.rating;

import android.view.View;

import com.ellatro.indown.R;
import com.ellatro.indown.rating.ActivityRating;

import app.util.AppUtils;

public class SendClickListener implements View.OnClickListener {

  public final OpinionFragment fragment;

  public SendClickListener(OpinionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    if (fragment.input.getText() == null) {
      return;
    }

    String text = fragment.input.getText().toString();
    // The offline message comes first, so an empty field while offline still reports no internet.
    if (!AppUtils.isOnline(fragment.context)) {
      AppUtils.showMessage(fragment.getString(R.string.internet_is_not_connected), fragment.activity);

    } else if (text.length() != 0) {
      ((ActivityRating) fragment.activity).logAction("دکمه ارسال پیشنهاد");
      fragment.new SendOpinionTask(text).execute();
    } else {
      AppUtils.showMessage(fragment.getString(R.string.please_enter_your_opinion), fragment.activity);
    }
  }
}
