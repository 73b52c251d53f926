/*
 * Adapts AbstractTask's two outcome hooks to a caller's listener, passing on either the result or
 * the exception unchanged.
 */
package com.ixvitec.icare.app.asynctask;

/**
 * An {@link AbstractTask} that hands its outcome to a {@link CompletionListener}; the listener may
 * be null when nobody waits for the outcome.
 */
public class CommonTask<T> extends AbstractTask<T> {

  private final CompletionListener<T> completionListener;

  /**
   * The work is handed to AbstractTask; only the listener is kept here.
   */
  public CommonTask(BackgroundWork<T> backgroundWork, CompletionListener<T> completionListener) {
    super(backgroundWork);
    this.completionListener = completionListener;
  }

  @Override
  protected void onSuccess(T result) {
    // Without a listener, both outcomes are dropped quietly.
    if (completionListener != null) {
      completionListener.onSuccess(result);
    }
  }

  @Override
  protected void onError(Exception e) {
    if (completionListener != null) {
      completionListener.onError(e);
    }
  }
}
