// Stand-in for Google Play services tasks (absent here): an already completed task whose listeners run on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) {
            handler.post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        // The activity is ignored here, so the listener is not removed when the activity stops, as
        // Play services does.
        return addOnSuccessListener(listener);
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            handler.post(() -> listener.onFailure(exception));
        }
        return this;
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }
}
