/*
 * Engine helpers: one uploads encoded image bytes into an existing OpenGL ES texture, the other
 * reads a string value from the application's manifest meta-data.
 */
package com.lorbeza.engine.application;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

public class Utils
{
    private static final String TAG = "LorbezaSDK/Utils";

    /**
     * Decodes the first imageSize bytes and binds textureId on the calling thread, which needs a
     * current GL context. It then sets linear filtering and edge clamping and uploads mip level 0
     * at exactly targetWidth x targetHeight. A 512x256 image with a 256x256 target is scaled with
     * filtering first. Returns false when decoding yields null (the width call then throws), when
     * any call throws, or when glGetError reports a pending error, which may also come from an
     * earlier GL call.
     */
    public static boolean loadImage( byte[] imageData, int imageSize, int textureId, 
                                     int targetWidth, int targetHeight )
    {
        // Prepare the texture for data injection
        try
        {
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageSize);

            // Bind texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

            // magnification / minification filters
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // resolve edge
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Inject data into texture
            if (decodedBitmap.getWidth() != targetWidth || decodedBitmap.getHeight() != targetHeight)
            {
                Bitmap resizedBitmap = Bitmap.createScaledBitmap( decodedBitmap, targetWidth, targetHeight, true);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, resizedBitmap, 0);
                // Both bitmaps are recycled right after upload because GL keeps its own copy of
                // the pixels.
                resizedBitmap.recycle();
            }
            else
            {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, decodedBitmap, 0);
            }
            // we do not need the java bitmap anymore
            decodedBitmap.recycle();

        }
        catch( Exception exc )
        {
            // Report the failure instead of crashing
            Log.d(TAG, "loadImage: GLES error while processing image data" );
            return false;
        }

        if (GLES20.glGetError() != GLES20.GL_NO_ERROR )
        {
            return false;
        }

        return true;
    }

    /**
     * Returns the meta-data string for key. It returns null when the package has no meta-data
     * bundle, the key is absent or not a string, or the package lookup fails.
     */
    public static String getMetadataFromAndroidManifest( android.app.Application application, String key )
    {
        PackageManager pm = application.getPackageManager( );
        try
        {
	    ApplicationInfo appInfo = pm.getApplicationInfo( application.getPackageName( ), PackageManager.GET_META_DATA );
	    if( appInfo.metaData != null )
	    {
                Log.d( TAG, String.format( "meta-data: %s found", key ) );
	        return appInfo.metaData.getString( key );
            }
        }
        catch( PackageManager.NameNotFoundException e )
        {
            Log.d( TAG, "PackageManager not found" );
        }
        Log.d( TAG, String.format( "meta-data %s can't be found in manifest", key ) );
        return null;
    }
}
