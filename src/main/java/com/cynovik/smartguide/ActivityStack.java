/*
 * Keeps one shared last-in-first-out stack of the intents that launched catalog activities: push
 * saves an activity's intent and pop hands back the newest one.
 */
package com.cynovik.smartguide;

import android.content.Intent;

import com.cynovik.smartguide.activity.CatalogBaseActivity;

import java.util.Stack;

public final class ActivityStack {
    private static ActivityStack instance = new ActivityStack();
    private Stack intentStack = new Stack();

    public static ActivityStack getInstance() {
        return instance;
    }

    public final Intent pop() {
        // An empty stack makes Stack.pop throw EmptyStackException, so each pop must follow a
        // matching push.
        Intent i = (Intent)intentStack.pop();
        AppLog.logDebug("ActivityStack", "pop activity intent: " + i + " size: " + intentStack.size());
        return i;
    }

    public final void push(CatalogBaseActivity activity) {
        intentStack.push(activity.getIntent());
        AppLog.logDebug("ActivityStack", "push activity " + activity + " " + intentStack.size());
    }
}
