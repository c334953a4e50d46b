/*
 * Checks that a back callback added with a lifecycle owner only counts while that owner is
 * started, and is gone once it is destroyed.
 */
package d.a;

import static org.junit.Assert.*;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnBackPressedDispatcherOwnerTest {
    /**
     * A bare owner whose lifecycle the test moves by hand through its registry.
     */
    static class Owner implements OnBackPressedDispatcherOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        final OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher();

        public Lifecycle getLifecycle() { return lifecycle; }

        public OnBackPressedDispatcher getOnBackPressedDispatcher() { return dispatcher; }
    }

    @Test
    public void backCallbacksFollowTheOwnersLifecycle() {
        Owner owner = new Owner();
        // An array, so the anonymous callback can count into a local.
        int[] calls = {0};
        owner.getOnBackPressedDispatcher().addCallback(owner, new OnBackPressedCallback(true) {
            public void handleOnBackPressed() { calls[0]++; }
        });
        // The registry starts INITIALIZED, so the callback is not active yet.
        assertFalse(owner.getOnBackPressedDispatcher().hasEnabledCallbacks());
        owner.lifecycle.setCurrentState(Lifecycle.State.STARTED);
        owner.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, calls[0]);
        // Destroying the owner removes the callback from the dispatcher.
        owner.lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        assertFalse(owner.getOnBackPressedDispatcher().hasEnabledCallbacks());
    }
}
