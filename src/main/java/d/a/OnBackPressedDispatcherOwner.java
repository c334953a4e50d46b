/*
 * Joins LifecycleOwner with access to an OnBackPressedDispatcher, so back callbacks can be
 * registered together with the owner's lifecycle.
 */
package d.a;

import androidx.activity.OnBackPressedDispatcher;

import androidx.lifecycle.LifecycleOwner;

public interface OnBackPressedDispatcherOwner extends LifecycleOwner {
    /**
     * Implementers hand out their OnBackPressedDispatcher here, in addition to whatever
     * LifecycleOwner requires.
     */
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
