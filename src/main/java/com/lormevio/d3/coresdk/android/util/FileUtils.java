/*
 * Resolves folders and files under the external storage root, creating a folder on demand, and
 * reports file sizes, free space and whether a deletion worked. Folder lookups go through
 * getValidatedSdCardFolder, which yields null when storage is not mounted or the folder cannot be
 * made, and callers turn that null into a null, zero or false result.
 */
package com.lormevio.d3.coresdk.android.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileUtils {

    /**
     * Returns the folder only if external storage reports mounted and the folder either exists or
     * mkdirs creates it; an unmounted state, a failed mkdirs or any exception gives null.
     */
    public static File getValidatedSdCardFolder(String aFolderPath){
        File dcFolder=null;

        String state=Environment.getExternalStorageState();
        if ((state!=null)&&(Environment.MEDIA_MOUNTED.equals(state))){

            try{
                dcFolder=new File(getSdCardFolderPath(aFolderPath));
                if(!dcFolder.exists()){
                    if(!dcFolder.mkdirs())
                        dcFolder=null;
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
                dcFolder=null;
            }
        }

        return dcFolder;
    }

    /**
     * Joins with a single slash, so "logs" becomes the storage root plus "/logs"; no check is made
     * that storage is mounted.
     */
    public static String getSdCardFolderPath(String aFolderPath){
        return Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+aFolderPath;
    }

    /**
     * Builds a File handle without creating the file itself, though the folder lookup may create
     * the folder; a null name or an unavailable folder gives null.
     */
    public static File openFileOnSdCard(String aFileName, String aFolder){
        File file = null;
        if(aFileName != null){
            File folder = getValidatedSdCardFolder(aFolder);
            if(folder != null)
                file=new File(folder.getAbsolutePath(),aFileName);
        }
        return file;
    }

    /**
     * Returns 0 when storage is unmounted or the folder is unavailable; for a missing file
     * File.length also yields 0, so absence and an empty file look the same.
     */
    public static long getLocalFileSize(String aPath, String aFolder) {
        long localFileSize = 0;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            File fileContent = openFileOnSdCard(aPath, aFolder);
            if (fileContent != null)
                localFileSize = fileContent.length();
        }
        return localFileSize;
    }

    /**
     * Free bytes are block size times available blocks, multiplied as longs; for example 4096-byte
     * blocks with 1000 free give 4,096,000.
     */
    public static long getAvailableSdCardSpace(){
        StatFs stat=new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blsz=stat.getBlockSize();
        long nblcks=stat.getAvailableBlocks();

        return blsz*nblcks;
    }

    /**
     * Any exception is swallowed and reported as false, the same as File.delete failing.
     */
    public static boolean deleteFile(String aFolder, String aFile){
        boolean bDeleteSuccess = false;
        try {
            File sdCardFolder = getValidatedSdCardFolder(aFolder);
            File file = new File(sdCardFolder,aFile);
            bDeleteSuccess = file.delete();
        }catch (Exception e){
        }
        return bDeleteSuccess;
    }
}
