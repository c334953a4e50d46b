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
public class c_2Test {
    static class Owner implements c_2 {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        final OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher();

        public Lifecycle getLifecycle() { return lifecycle; }

        public OnBackPressedDispatcher a() { return dispatcher; }
    }

    @Test
    public void backCallbacksFollowTheOwnersLifecycle() {
        Owner owner = new Owner();
        int[] calls = {0};
        owner.a().addCallback(owner, new OnBackPressedCallback(true) {
            public void handleOnBackPressed() { calls[0]++; }
        });
        assertFalse(owner.a().hasEnabledCallbacks());
        owner.lifecycle.setCurrentState(Lifecycle.State.STARTED);
        owner.a().onBackPressed();
        assertEquals(1, calls[0]);
        owner.lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        assertFalse(owner.a().hasEnabledCallbacks());
    }
}
