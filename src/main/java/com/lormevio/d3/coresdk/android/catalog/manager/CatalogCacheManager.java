/*
 * Stores catalog JSON strings as one file per cache key inside a "catalogJson" folder, using each
 * file's last-modified time as the moment the data was written. init() must run before
 * getInstance(), which otherwise throws; save() writes a payload, fetch() reads it back with that
 * timestamp, updateLastModifiedTime() moves the timestamp without rewriting, and purgeCache()
 * empties the folder.
 */
package com.lormevio.d3.coresdk.android.catalog.manager;

import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class CatalogCacheManager {

    private static CatalogCacheManager instance;
    private static final String TAG = CatalogCacheManager.class.getSimpleName();
    private File storeFolder;
    private List entries;

    private CatalogCacheManager(File storeFolder) {
        this.storeFolder = storeFolder;
    }

    public static void init(File directory) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Cache key strings become file names directly inside this subfolder, so each key maps to
        // one file.
        File file = new File(directory, "catalogJson");
        if (!file.exists()) {
            file.mkdir();
        }
        // Calling init again replaces the instance, so later getInstance calls use the newest
        // folder.
        instance = new CatalogCacheManager(file);
    }
    
    public static CatalogCacheManager getInstance(){
        if(null == instance){
            throw new IllegalAccessError("CatalogCacheManager not initialted. Call init() ");
        }
        return instance;
    }

    public void purgeCache() {
        // Only entries directly inside the folder are deleted; the folder itself stays so later
        // saves can still write into it.
        File entries[] = this.storeFolder.listFiles();
        for (File file : entries) {
            file.delete();
        }
    }
    
    /**
     * Update last modified time of the file. 
     * This works also as a touch-if-exists utility method.
     * 
     * 
     * @param cacheKeyStr
     * @param lastUpdateTime
     */
    public void updateLastModifiedTime(String cacheKeyStr, long lastUpdateTime) {
        File cachedFile = new File(storeFolder, cacheKeyStr);
        if (cachedFile.exists()) {
            cachedFile.setLastModified(lastUpdateTime);
        }
    }

    public void save(String cacheKeyStr, String jsonStr) {
        File cachedFile = new File(storeFolder, cacheKeyStr);
        if (!cachedFile.exists()) {
            try {
                cachedFile.createNewFile();
            } catch (IOException e) {
                D3Log.e(TAG, "Unable to cache content " +e);
                e.printStackTrace();
            }
        }
        BufferedWriter writer = null;
        try {
            // FileWriter truncates any existing content, so each save replaces the whole payload
            // rather than appending.
            writer = new BufferedWriter(new FileWriter(cachedFile));
            writer.write(jsonStr);
            writer.flush();
            writer.close();
            // Set after the write so fetch reports the write time; a failed write skips this and
            // leaves the previous time.
            cachedFile.setLastModified(new Date().getTime());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    public PlayServiceCache fetch(String cacheKeyStr) {
        PlayServiceCache cachedContent = null;
        File cachedFile = new File(storeFolder, cacheKeyStr);
        if (cachedFile.exists()) {
            try {
                String jsonStr = FileUtils.readFileToString(cachedFile);
                // The file's last-modified time becomes the PlayServiceCache time; a missing file
                // or a read error makes fetch return null.
                cachedContent = new PlayServiceCache(cachedFile.lastModified(), jsonStr);
            } catch (IOException e) {
                D3Log.e(TAG, "Unable to fetch cached content " +e);
                e.printStackTrace();
            }
        }
        return cachedContent;
    }

}
