// Stand-in for the terminal system SDK com.android.pinpad (part of a payment terminal's firmware,
// not served): a UI lock request (locked system controls and the touch areas left to the pinpad).
package com.android.pinpad;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UiLock {
    public final boolean powerButtonLocked;
    public final boolean gesturesLocked;
    public final boolean notificationsLocked;
    public final List<Rect> touchAreas;

    private UiLock(Builder b) {
        powerButtonLocked = b.powerButtonLocked;
        gesturesLocked = b.gesturesLocked;
        notificationsLocked = b.notificationsLocked;
        touchAreas = Collections.unmodifiableList(new ArrayList<>(b.touchAreas));
    }

    public static final class Builder {
        private boolean powerButtonLocked;
        private boolean gesturesLocked;
        private boolean notificationsLocked;
        private final List<Rect> touchAreas = new ArrayList<>();

        public Builder setPowerButtonLocked(boolean locked) { powerButtonLocked = locked; return this; }

        public Builder setGesturesLocked(boolean locked) { gesturesLocked = locked; return this; }

        public Builder setNotificationsLocked(boolean locked) { notificationsLocked = locked; return this; }

        public Builder addTouchArea(int left, int top, int right, int bottom) {
            touchAreas.add(new Rect(left, top, right, bottom));
            return this;
        }

        public UiLock build() { return new UiLock(this); }
    }
}
