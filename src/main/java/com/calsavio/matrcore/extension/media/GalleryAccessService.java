/*
 * Answers the hasGalleryAccess broker call, requesting read access to external storage when
 * SCUICamera reports no gallery access. On Android 6.0 or later, execute clears the static
 * answered flag, registers itself as the PermissionActivity callback, launches that activity in a
 * new task with the storage request, and waits on the static lock; permissionGranted or
 * permissionDenied then stores the outcome, sets the flag and wakes it. Any exception in that
 * path, including a failure to start the activity, surfaces as a MatrMediaException.
 */
package com.calsavio.matrcore.extension.media;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrui.media.SCUICamera;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.IPermission;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.PermissionActivity;

import java.util.ArrayList;

public class GalleryAccessService extends BrokerService implements ISCBrokerService, IPermission{
	private Context context;
	private boolean isPermissionGranted;
	private static Object lock = new Object();
	private static boolean answered = true;

	public GalleryAccessService(Context context) {
		this.context = context;
		registerMethods();
	}

	private void registerMethods() {
		Class<?>[] _classNames = new Class<?>[]{};
		Object[] _temp = new Object[]{Enums.BrokerService.hasGalleryAccess.toString(), _classNames};

		this.registerMethodToSignatureName(_temp, Enums.BrokerService.hasGalleryAccess.toString());
	}

	@Override
	public SCLiteral execute(Object[] parameterList) throws MatrException {
		boolean retVal = SCUICamera.hasGalleryAccess(context);

		try{
			if(!retVal){
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					return new SCBoolean(true);
				} else {
					// Cleared before the activity starts, so a reply that comes back quickly still
					// sets the flag and the loop below exits without waiting.
					synchronized(lock) {
						answered = false;
					}
					PermissionActivity.setIPermission(this);

					Intent permissionIntent = new Intent(MatrApp.getContext(), PermissionActivity.class);
					ArrayList<Integer> permissionArray = new ArrayList<>();
					permissionArray.add(PermissionActivity.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
					permissionIntent.putIntegerArrayListExtra("permissions", permissionArray);
					permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MatrCurrentActivity.getActivity().startActivity(permissionIntent);


					// block until the permission activity reports the result
					synchronized(lock) {
						try {
							// An interruption returns whatever the flag currently holds.
							while (!answered) {
								lock.wait();
							}
						} catch (InterruptedException e) {
							if (!Configuration.isStandaLoneMode())
								Log.e(this.getClass().getName(), e.getMessage(), e);
						}
					}

					return new SCBoolean(isPermissionGranted);
				}
			}
		}
		catch(Exception exp){

			throw new MatrException.MatrMediaException("Error trying to access media gallery without permission.");

		}

		// Reached only when access already existed, so the request path is skipped and true is
		// returned.
		return new SCBoolean(retVal);
	}

	@Override
	public void permissionGranted() {
		synchronized(lock) {
			this.isPermissionGranted = true;
			answered = true;
			lock.notify();
		}
	}

	@Override
	public void permissionDenied() {
		synchronized(lock) {
			// Records a refusal and sets the flag, so the waiting execute returns false.
			this.isPermissionGranted = false;
			answered = true;
			lock.notify();
		}
	}
}
