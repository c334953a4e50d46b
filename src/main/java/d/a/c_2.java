package d.a;

import androidx.activity.OnBackPressedDispatcher;

import d.o.h_2;

public interface c_2 extends h_2 {
    /**
     * Implementers hand out their OnBackPressedDispatcher here, in addition to whatever h_2
     * requires.
     */
    OnBackPressedDispatcher a();
}
