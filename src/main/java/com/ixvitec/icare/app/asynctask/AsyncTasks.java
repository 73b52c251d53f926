/*
 * Runs a BackgroundWork through a CommonTask that reports its outcome to a CompletionListener. On
 * Honeycomb and later, tasks go to the given executor, or to the shared thread pool if none is
 * given; on older releases only a plain execute is possible.
 */
package com.ixvitec.icare.app.asynctask;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

public final class AsyncTasks {
  private AsyncTasks() {
    // Throwing here stops the class from being created even through reflection.
    throw new UnsupportedOperationException();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static <T> void executeInBackground(BackgroundWork<T> backgroundWork,
                                             CompletionListener<T> completionListener) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // The shared pool lets several tasks run at once, where a plain execute could run them one
      // at a time.
      executeInBackground(backgroundWork, completionListener, AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      CommonTask<T> asyncTask = new CommonTask<T>(backgroundWork, completionListener);
      asyncTask.execute();
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static <T> void executeInBackground(BackgroundWork<T> backgroundWork,
                                             CompletionListener<T> completionListener, Executor executor) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      CommonTask<T> asyncTask = new CommonTask<T>(backgroundWork, completionListener);
      asyncTask.executeOnExecutor(executor);
    } else {
      // executeOnExecutor does not exist before Honeycomb, so a custom executor cannot be honoured
      // there.
      throw new RuntimeException("you cannot use a custom executor on pre honeycomb devices");
    }
  }

}
