package com.amazon.clouddrive.task;

/**
 * Base cloud task that requires running code that might throw an exception.
 */
public abstract class ExceptionTask<Params, Progress> extends CloudDriveTask<Params, Progress, Exception> {

	protected void onComplete() {
		
	}
	
	protected void onSuccess() {
		
	}

	protected void onFail(Exception exception) {
		
	}

	@Override
	protected final Exception doInBackground(Params ... params) {
		try {
			doOrDoNot(params);
			return null;
		} catch (Exception e) {
			return e;
		}
	}
	
	@Override
	protected final void onPostExecute(Exception result) {
		super.onPostExecute(result);
		// onComplete always runs first, then exactly one of onSuccess or onFail.
		onComplete();
		if (result == null) {
			onSuccess();
		} else {
			onFail(result);
		}
	}

	/**
	 * Basically doInBackground but call it whatever the heck you want.
	 * @param params
	 * @throws Exception
	 */
	protected abstract void doOrDoNot(Params ... params) throws Exception;
}
