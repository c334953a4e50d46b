/*
 * Shows queued dialogs on an activity one at a time, and moves on only when the previous dialog
 * reports a successful close. showNext removes the head of the queue, registers this queue as the
 * dialog's close listener and shows it. onDialogClosed unregisters the queue, stores a flag
 * through the listener's preferences, raises the shown count in the tracker and calls showNext
 * again. An unsuccessful close ends the chain.
 */
package app.animation;

import android.app.Activity;

import app.torvavan.ui.ActivityHolder;
import app.receiver.PreferenceStore;

import java.util.LinkedList;
import java.util.Queue;

public class DialogQueue implements DetachedListener {
    public Queue<QueuedDialog> queue;
    public Activity activity;
    public boolean finishWhenEmpty = false;
    public DialogTracker counter;
    public int shownCount = 0 ;
    public QueueListener listener = null;
    public DialogSlot slot;
    public interface QueueListener{
    }
    public DialogQueue(Activity activity,String dialogName) {
        this.activity = activity;
        this.queue = new LinkedList<QueuedDialog>();
        // Replaces the field's default of false, so an empty queue always reports -1 to the
        // tracker unless a caller clears this flag later.
        this.finishWhenEmpty = true;
        counter = new DialogTracker(this.activity,dialogName);

    }
    public final void showNext() {
        // A finishing activity counts as an empty queue, so no dialog is ever attached to it.
        if (queue.size() > 0 && !activity.isFinishing()) {
            QueuedDialog current = queue.remove();
            current.setDetachedListener(this);
            current.show(this.activity);
        } else if (finishWhenEmpty) {
            // -1 signals that the queue has run out
            counter.update(-1);

        }
    }

    public void onDialogClosed(QueuedDialog queuedDialog, boolean success) {
        queuedDialog.setDetachedListener(null);
        if (success) {
            if(listener !=null){
                // The listener must be an ActivityHolder, or this cast throws ClassCastException.
                PreferenceStore prefs = ((ActivityHolder) listener).fragment.prefs;
                if(prefs != null){
                    prefs.putBoolean("QW2",true);
                }
            }
            if(counter != null) {
                shownCount++;
                counter.update(shownCount);
            }
            showNext();
        }

    }
}
