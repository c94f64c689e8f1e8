package com.elrelin.mirrorphotoeditor.ui.mirrorView;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Receives the handle of MirrorView's pending filter work, so that its owner can dispose it.
 */
public interface ResultConsumer {
    void accept(Disposable d);
}
