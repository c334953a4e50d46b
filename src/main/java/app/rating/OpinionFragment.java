/*
 * Feedback page of the rating flow. The user types an opinion, and SendClickListener starts
 * SendOpinionTask. The task posts the text with the package name through OpinionApi and parses the
 * reply as JSON. While it runs, a progress bar replaces the send button. An "ok" status thanks the
 * user and finishes the host, and anything else shows an error and restores the form. The soft
 * keyboard is requested shortly after the view appears.
 */
package app.rating;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.ellatro.indown.R;
import com.melledex.Views.AAEditText;
import com.melledex.Views.AATextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback form. The host must be an AppCompatActivity, since onCreateView and the send task read activity without
 * a null check.
 */
public class OpinionFragment extends Fragment {

  public AppCompatActivity activity;
  public Context context;
  public AAEditText input;
  public ImageView sendButton;
  public ProgressBar progressBar;
  public AATextView titleView;

  public static OpinionFragment newInstance(int state) {
    Bundle args = new Bundle();
    // Stored in the arguments bundle under "state".
    args.putInt("state", state);
    OpinionFragment fragment = new OpinionFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LayoutInflater infl = (LayoutInflater) activity.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
    return infl.inflate(R.layout.dg_rating_contact, container, false);
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    input = view.findViewById(R.id.et);
    sendButton = view.findViewById(R.id.iv_send);
    titleView = view.findViewById(R.id.tv_title);
    progressBar = view.findViewById(R.id.progress);

    sendButton.setOnClickListener(new SendClickListener(OpinionFragment.this));

    // Runs 500 ms after the view is created and does nothing once context is detached.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT makes this a non-explicit request, which the system may decline.
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
      }
    }, 500);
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


  /**
   * Inner rather than static, so it reaches the fragment's views and activity. Result 1 means sent
   * and 2 means failed.
   */
  public class SendOpinionTask extends AsyncTask<Void, Void, Integer> {

    public String text;
    public String packageName;

    public SendOpinionTask(String text) {
      this.text = text;
      // Reading the package name here, on the creating thread, keeps doInBackground from touching
      // activity, which onDetach may set to null.
      this.packageName = activity.getPackageName();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
      try {
        String answer = OpinionApi.send(text, packageName);
        JSONObject json = new JSONObject(answer);
        // Only a status exactly equal to "ok" succeeds. A missing status key throws JSONException
        // and, like a network failure or a non-JSON reply, ends in 2.
        if (json.getString("status").equals("ok")) {
          return 1;
        }
      } catch (IOException | JSONException e) {

        e.printStackTrace();
      }
      return 2;
    }

    @Override
    protected void onPostExecute(Integer result) {
      super.onPostExecute(result);

      // Success closes the activity. Failure shows the send button again, keeping the text.
      if (activity == null) return;
      if (result == 1) {
        AppUtils.showMessage(getString(R.string.thanks), activity);
        activity.finish();
      } else {
        AppUtils.showMessage(getString(R.string.unfortunately_error_occurred), activity);
        sendButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        titleView.setText(R.string.your_opinion);
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Runs on the main thread before doInBackground. Hiding the button keeps the same text from
      // being sent again while the request is in flight.
      sendButton.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
      titleView.setText(R.string.sending_msg);
    }
  }

}
