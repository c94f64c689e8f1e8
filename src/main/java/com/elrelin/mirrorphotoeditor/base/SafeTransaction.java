/*
 * Defers fragment work until the owning lifecycle is resumed. enqueue adds a PendingTransaction
 * and drains the queue at once when the state is at least RESUMED. Otherwise the work waits for
 * ON_RESUME, which the hook below receives once the instance is registered with addObserver. Each
 * queued action receives the shared fragment manager.
 */
package com.elrelin.mirrorphotoeditor.base;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Stack;

public class SafeTransaction implements LifecycleObserver {
    public final Lifecycle lifecycle;
    public final FragmentManager fragmentManager;

    @FunctionalInterface
    public interface PendingTransaction {
        void run(FragmentManager fragmentManager);
    }

    /**
     * Used as a first-in-first-out queue; schedule is only an alias for enqueue.
     */
    public final Stack<PendingTransaction> pendingTransactions;

    public SafeTransaction(Lifecycle lifecycle, FragmentManager fragmentManager) {
        this.lifecycle = lifecycle;
        this.fragmentManager = fragmentManager;
        pendingTransactions = new Stack<>();
    }

    public static SafeTransaction of(Lifecycle lifecycle, FragmentManager fragmentManager) {
        return new SafeTransaction(lifecycle, fragmentManager);
    }

    /**
     * Synchronized so two drains cannot interleave.
     */
    public final synchronized void executePending() {
        // Items are taken from the bottom of the Stack, so they run in the order they were queued.
        while (pendingTransactions.size() != 0) {
            pendingTransactions.remove(0).run(fragmentManager);
        }
    }

    public final void enqueue(PendingTransaction pendingTransaction) {
        pendingTransactions.add(pendingTransaction);
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            executePending();
        }
    }

    public void schedule(PendingTransaction pendingTransaction) {
        enqueue(pendingTransaction);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onReadyToDoPendingTransactions() {
        executePending();
    }
}
