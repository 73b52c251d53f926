package com.ixvitec.icare.app.asynctask;

/**
 * An object that handles the outcome of a {@link BackgroundWork#doInBackground()} operation.
 */
public interface CompletionListener<T> {

		/**
		 * Called on the UI thread if the background operation was successful.
		 * 
		 * @param result the result of the operation
		 * @see BackgroundWork#doInBackground()
		 */
		void onSuccess(T result);

		/**
		 * Called on the UI thread if there was an exception thrown by the background operation.
		 * 
		 * @param e the {@link Exception} thrown by {@link BackgroundWork#doInBackground()}
		 * @see BackgroundWork#doInBackground()
		 */
		void onError(Exception e);
	}
