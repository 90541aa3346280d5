// Working replacement of the PatternLockView library's listener, written for this project from its
// callers (the app-lock screens).
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/** Told what happens on a {@link PatternLockView} while the user draws. */
public interface PatternLockViewListener {

    /** The first dot of a new pattern was touched. */
    void onStarted();

    /** A dot was added; the list holds the pattern so far. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger was lifted with at least one dot; the list holds the whole pattern. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The pattern was cleared. */
    void onCleared();
}
