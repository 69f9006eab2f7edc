/*
 * Handles the removeTemporaryFiles broker call by deleting the files inside the app's MyImages
 * folder under its external pictures directory and MyVideos under its external movies directory.
 * It takes no arguments, refuses to run when external storage is mounted read-only, and returns
 * SCNull.
 */
package com.calsavio.matrcore.extension.media;

import android.content.Context;
import android.os.Environment;

import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

import java.io.File;

public class RemoveTemporaryFilesService implements ISCBrokerService {
	private Context context;

	public RemoveTemporaryFilesService(Context context) {
		this.context = context;
	}
	
	@Override
	public SCLiteral execute(Object[] parameterList) throws MatrException {
		if (parameterList.length != 0)
			throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of method '%s'.", Enums.BrokerService.removeTemporaryFiles.toString());
		
		// mounted_ro is the external storage state Android reports for a read-only mount, where
		// deletes could not succeed.
		if("mounted_ro".equals(Environment.getExternalStorageState()))
			throw new MatrException.MatrMediaException("Has been an exception when trying to remove temporary media files.");
		
		File myImages = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + Enums.CameraPathFolder.MyImages.toString());
        // Only direct children are deleted and each delete result is ignored; a missing folder is
        // skipped.
        if (myImages.exists() && myImages.isDirectory()) {
            String[] children = myImages.list();
            for (int i = 0; i < children.length; i++)
                new File(myImages, children[i]).delete();
        }
        
        // Same pass over the MyVideos folder under the movies directory.
        File myVideos = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/" + Enums.CameraPathFolder.MyVideos.toString());
        if (myVideos.exists() && myVideos.isDirectory()) {
            String[] children = myVideos.list();
            for (int i = 0; i < children.length; i++)
                new File(myVideos, children[i]).delete();
        }
        
		return new SCNull();
	}
}
