/*
 * Android helpers that resolve a resource id by name and type, classify the device as phone or
 * tablet by its physical screen diagonal, and pick a camera folder under DCIM for a timestamped
 * JPEG path.
 */
package common.android.url;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

import common.android.Application;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AndroidHelper
{
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	
    public static int getResourceId(Context context, String name, String defType)
    {
    	String packageName = context.getPackageName();
    	// Builds a qualified name such as package:drawable/icon, so getIdentifier needs no other
    	// arguments; it returns 0 when nothing matches.
    	String identifier  = packageName + ':' + defType + '/' + name;
    	
        return context.getResources().getIdentifier(identifier, null, null);
    }

    public static DeviceType getDeviceType(Context context)
    {
    	DeviceType deviceType = DeviceType.SMARTPHONE;
    	
    	// initialize resources
    	if (context == null)
    	{
    		context = Application.getInstance();
    	}
    	Resources resources = context.getResources();

    	// get display metrics
    	DisplayMetrics metrics = resources.getDisplayMetrics();

    	// width in inches
    	double width = (double) metrics.widthPixels / metrics.densityDpi;

    	// height in inches
    	double height = (double) metrics.heightPixels / metrics.densityDpi;
    	
    	// diagonal in inches
    	double diagonal = Math.sqrt((width * width) + (height * height));

    	// Example: 1080x1920 px at 480 dpi is 2.25 by 4 inches, a diagonal of about 4.6, so
    	// SMARTPHONE; 1600x2560 at 320 dpi is 5 by 8 inches, about 9.4, so TABLET.
    	if (diagonal >= 6.5)
    	{
    		deviceType = DeviceType.TABLET;
    	}

    	return deviceType;
    }
    
    public static File createPhotoFile()
    {
    	File externalStorageDirectory = Environment.getExternalStorageDirectory();
    	
    	File baseDir = new File(externalStorageDirectory, Environment.DIRECTORY_DCIM);
    	File workDir = null;
    	
    	// Takes the first existing folder of Camera, 100ANDRO and 100MEDIA, and creates 100MEDIA
    	// if none of them exists.
    	if (baseDir.exists())
    	{
        	workDir  = new File(baseDir, "Camera/");
        	if (!workDir.exists())
        	{
            	workDir  = new File(baseDir, "100ANDRO/");
            	if (!workDir.exists())
            	{
                	workDir  = new File(baseDir, "100MEDIA/");
                	if (!workDir.exists())
                	{
                		workDir.mkdirs();
                	}	
            	}	
        	}
    	}
    	else
    	{
        	workDir  = new File(baseDir, "Camera/");
        	workDir.mkdirs();    		
    	}
    	
    	// Only a path is returned and no file is created; calls within the same second get the
    	// same name.
    	String fileName = dateFormat.format(new Date()) + ".jpg";
    	
    	return new File(workDir, fileName);
    }
}
