package com.elrelin.mirrorphotoeditor;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host's part for a task stack: a device starts the activities of a TaskStackBuilder
 * (Context.startActivitiesAsUser), Robolectric drops them. This hands them on as started
 * activities, in order, as Robolectric does for Activity.startActivities.
 */
@Implements(Instrumentation.class)
public class ShadowTaskStackInstrumentation extends ShadowInstrumentation {
    @Implementation
    protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent[] intents, Bundle options, int userId) {
        execStartActivities(who, contextThread, token, target, intents, options);
        return 0;
    }
}
