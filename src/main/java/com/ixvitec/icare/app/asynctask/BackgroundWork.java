package com.ixvitec.icare.app.asynctask;

/**
 * Describes the work that should be done before reporting it's completion to {@link CompletionListener} 
 */
public interface BackgroundWork<T> {
  /**
   * The method that is executed in a background process
   * 
   * @return the result of the background processing or null if there was an exception. Note that the result can be null normally, you should use
   *         {@link CompletionListener#onError(Exception)} to find out if there was an exception.
   * 
   * @throws Exception if the background work fails
   */
  T doInBackground() throws Exception;
}
