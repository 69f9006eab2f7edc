/*
 * Runs the open broker call, which starts SCUICamera as a camera or a gallery picker depending on
 * the configuration literal passed in, blocks the caller until that activity reports back, and
 * returns the chosen file as an SCMediaFile. execute stores the configuration and itself as the
 * ICamera callback through SCUICamera's static setters, launches the activity, and waits on
 * waitObj; cameraFinish sets the flag and wakes it, after which execute reads the cancel flag,
 * file path and photo flag from SCUICamera. It does not extend BrokerService and registers no
 * signature, so it checks the argument count and type itself.
 */
package com.calsavio.matrcore.extension.media;

import android.content.Context;
import android.content.Intent;

import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaCameraConfigure;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaFile;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaGalleryConfigure;
import com.calsavio.matrui.media.SCUICamera;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.ICamera;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;
import com.calsavio.matrutil.MatrUtils;

public class OpenCameraService implements ISCBrokerService, ICamera {

	/**
	 * Monitor shared by execute and cameraFinish; it is public, so other code can also synchronize
	 * on it.
	 */
	public final Object waitObj = new Object();
	private Context context;
	/**
	 * Set false at the start of each execute and true by cameraFinish; the wait loops end only
	 * once it is true.
	 */
	private boolean cameraFinish;

	public OpenCameraService(Context context) {
		this.context = context;
	}
	
	@Override
	public SCLiteral execute(Object[] parameterList) throws MatrException {
		
		// Exactly one argument is accepted; zero or two raise the call error before any activity
		// starts.
		if (parameterList.length != 1)
			throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of method '%s'.", Enums.BrokerService.open.toString());
		
		// Reset before taking the monitor, so a finish signal left from an earlier call does not
		// end this wait at once.
		this.cameraFinish = false;
		// The monitor is held across the launch and released only inside wait, so cameraFinish
		// cannot set the flag before this thread begins waiting.
		synchronized (this.waitObj) {
				if (parameterList[0] instanceof SCMediaCameraConfigure) {
					// execute camera
					if (!MatrNavigationStack.hasActivityInStack())
						throw new MatrException.MatrNavigateException("Error when trying to execute '%s' action outside application navigation stack.", Enums.BrokerService.open.toString());
					SCUICamera.setScMediaCameraConfigure((SCMediaCameraConfigure)parameterList[0]);

					SCUICamera.setiCamera(this);
					Intent intent = new Intent(context, SCUICamera.class);
			        // bundle for passing information. Gallery or Camera activity is initiated.
					intent.putExtra("Camera", true);
					intent.putExtra("Gallery", false);

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					// An interrupt only prints the trace and loops back, so the thread keeps
					// waiting until cameraFinish runs.
					while(!this.cameraFinish) {
                    	try {
							this.waitObj.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// A cancelled action yields SCNull instead of a media file.
					if(SCUICamera.isMediaActionCancel())
						return new SCNull();
					SCMediaFile scMedia = new SCMediaFile();
					scMedia.setTEMP_URL(SCUICamera.getSelectedFilePath());
                	scMedia.setPhoto(SCUICamera.isPhoto());
                	scMedia.setVideo(!SCUICamera.isPhoto()); // if not a photo, it is a video file.
                    // return the media file to script as a SCMediaFile.
			        return scMedia;
					
				} else if (parameterList[0] instanceof SCMediaGalleryConfigure) {
					// execute gallery
					if (!MatrNavigationStack.hasActivityInStack())
						throw new MatrException.MatrNavigateException("Error when trying to execute '%s' action outside application navigation stack.", Enums.BrokerService.open.toString());
					// Same sequence as the camera branch, with the gallery configuration and the
					// two extras swapped.
					SCUICamera.setScMediaGalleryConfigure((SCMediaGalleryConfigure)parameterList[0]);
							SCUICamera.setiCamera(this);
							Intent intent = new Intent(context, SCUICamera.class);
							// bundle for passing information. Gallery or Camera activity is initiated.
							intent.putExtra("Camera", false);
							intent.putExtra("Gallery", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
		                    // freeze the thread until the user selects or cancels the media.
		                    //wait until the user ends. (select a picture or cancel)
		                    while(!this.cameraFinish) {
		                    	try {
									this.waitObj.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
		                    
	                       if(SCUICamera.isMediaActionCancel())
		                	return new SCNull();
		                    
		                    // return the media file to script as a SCMediaFile.
		                    SCMediaFile scMedia = new SCMediaFile();
		                    
		    				scMedia.setTEMP_URL(SCUICamera.getSelectedFilePath());
		                	scMedia.setPhoto(SCUICamera.isPhoto());
		                	scMedia.setVideo(!SCUICamera.isPhoto()); // if not a photo, it is a video file.
		                    
				        return scMedia;
						
					}
				else if (parameterList[0] instanceof SCNull && 
							(((SCNull)parameterList[0]).getType().equals(Enums.LiteralType.Null.toString()) ||
							((SCSimpleLiteral)parameterList[0]).getType().equals(Enums.LiteralType.MediaCameraConfigure.toString()) ||
							((SCSimpleLiteral)parameterList[0]).getType().equals(Enums.LiteralType.MediaGalleryConfigure.toString())))
					throw new MatrException.MatrNullException("Unsupported null value in '%s' argument of method '%s'.", MatrUtils.ordinal(1), Enums.BrokerService.open.toString());
				else
					throw new MatrException.MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.",
					MatrUtils.ordinal(1), ((SCLiteral)parameterList[0]).getType(), Enums.LiteralType.MediaCameraConfigure.toString(), Enums.BrokerService.open.toString());
		}
	}

	/**
	 * Callback registered through setiCamera; notifyAll wakes every thread waiting on waitObj, and
	 * the flag lets each wait loop exit.
	 */
	@Override
	public void cameraFinish() {
		synchronized (this.waitObj) {
			this.cameraFinish = true;
			this.waitObj.notifyAll();
		}
	}	
}
