package com.ixvitec.icare.app.asynctask;

import android.os.AsyncTask;
import android.util.Log;

/**
 * An {@link AsyncTask} that receives a {@link BackgroundWork} object that does the actual work in {@link BackgroundWork#doInBackground()} and reports the result to
 * {@link #onSuccess(Object)} and, if an exception was thrown, to {@link #onError(Exception)}.
 */
public abstract class AbstractTask<T> extends AsyncTask<Void, Void, T> {

  private static final String TAG = "AbstractTask";

  private BackgroundWork<T> backgroundWork;
  private Exception        exception;

  public AbstractTask(BackgroundWork<T> backgroundWork) {
    this.backgroundWork = backgroundWork;
  }

  /**
   * The exception is kept for onPostExecute rather than escaping the worker thread, and the result
   * is then null.
   */
  @Override
  protected final T doInBackground(Void... params) {
    T result = null;
    try {
      result = backgroundWork.doInBackground();
    } catch (Exception e) {
      this.exception = e;
    }
    return result;
  }

  @Override
  protected final void onPostExecute(T result) {
    // Cancelled tasks report nothing. onSuccess always runs first, with null on failure. onError
    // follows only if the work threw.
    if (!isCancelled()) {
      onSuccess(result);
      if (exception != null) {
        Log.w(TAG, exception);
        onError(exception);
      }
    }
  }

  protected abstract void onSuccess(T result);

  protected abstract void onError(Exception e);
}
