/*
 * Downloads a resource inventory XML document over HTTP and builds a ResourceManagementFile from
 * it, all while the constructor runs. D3SAXParser drives this listener through elementFound and
 * elementClosed. The root element creates the file object and an empty item list. Each Resource
 * element creates an item, which is added to the list when it closes, and Platform elements can
 * replace that item's value for this device's API level and screen size. When the root closes, the
 * list becomes the file's resource array, and the constructor then stamps the server's
 * Last-Modified time and the device API level, which callers read back through
 * getResourceManagementFile.
 */
package com.lormevio.d3.coresdk.android.resource.parser;

import android.content.Context;

import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.parser.D3SAXParseListener;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser.Attribute;
import com.lormevio.d3.coresdk.android.resource.ResourceCacheType;
import com.lormevio.d3.coresdk.android.resource.ResourceFileItem;
import com.lormevio.d3.coresdk.android.resource.ResourceManagementFile;
import com.lormevio.d3.coresdk.android.util.D3Log;
import com.lormevio.d3.coresdk.android.util.ScreenUtils;
import com.lormevio.d3.coresdk.android.util.ScreenUtils.MessageCategory;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Resource Inventory file parser
 *
 */
public class ResourceManagementFileParser implements D3SAXParseListener {

    private static final String TAG = ResourceManagementFileParser.class.getSimpleName();
    private D3SAXParser d3saxParser;
    private ResourceManagementFile resourceManagementFile;
    private ArrayList<ResourceFileItem> resourceList;
    /**
     * Item currently being filled; set by a Resource element, then read by Platform elements and
     * by the Resource close event.
     */
    private ResourceFileItem resourceManagementFileItem;
    /**
     * Device values are captured in the constructor before parsing starts, because Platform
     * matching in elementFound compares against them.
     */
    private int currentAPILevel;
    private int currentSize;

    /**
     * Does all network I/O and parsing before returning and rethrows any failure, so an instance
     * that constructs successfully holds a completed parse.
     */
    public ResourceManagementFileParser(Context activity, String url) throws Exception {
        this.d3saxParser = new D3SAXParser();
        this.currentAPILevel = Platform.getVersionSDK_INT();
        this.currentSize = ScreenUtils.getCurrentScreenSize(activity);

        BufferedReader inputStream = null;
        try {
            D3Log.d(TAG, "FETCHING RESOURCE FILE " + url);
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 60 * 1000 = 60000 milliseconds.
            urlConnection.setConnectTimeout(60 * 1000);
            urlConnection.setReadTimeout(60 * 1000);
            // URLConnection.getLastModified returns 0 when the response has no Last-Modified
            // header; the value is held until the parse succeeds.
            long lastModifiedDate = urlConnection.getLastModified();
            inputStream = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            d3saxParser.parse(inputStream, this);
            // Needs the root element to have been seen; without it resourceManagementFile is still
            // null, this line throws, and the generic catch rethrows it.
            resourceManagementFile.setTimestamp(lastModifiedDate);
            resourceManagementFile.setCurrentAPILevel(currentAPILevel);
        } catch (FileNotFoundException fnfe) {
            D3Log.e(TAG, "Resource File not found " + fnfe);
            fnfe.printStackTrace();
            throw fnfe;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing is best-effort, so a failure to close never replaces the parse outcome.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // Ignore errors when closing
                }
            }
        }
    }

    public void elementFound(String id, String elementName, ArrayList<Attribute> attributeList, String elementText) {
        // The root element resets both the file and the item list, so a second root would drop
        // items gathered before it. Float.parseFloat throws NumberFormatException on non-numeric
        // version text, and that reaches the constructor.
        if ("ResourceManagementFile".equals(elementName)) {
            this.resourceManagementFile = new ResourceManagementFile();
            this.resourceList = new ArrayList<ResourceFileItem>();
            for (Attribute attribute : attributeList) {
                if ("version".equals(attribute.name)) {
                    this.resourceManagementFile.setVersion(Float.parseFloat(attribute.value));
                } else if ("provider".equals(attribute.name)) {
                    this.resourceManagementFile.setProvider(attribute.value);
                }
            }
        } else if ("Resource".equals(elementName)) {
            this.resourceManagementFileItem = new ResourceFileItem();
            for (Attribute attribute : attributeList) {
                if ("name".equals(attribute.name)) {
                    this.resourceManagementFileItem.setKey(attribute.value);
                } else if ("cache".equals(attribute.name)) {
                    ResourceCacheType cacheType = ResourceCacheType.getCacheType(attribute.value);
                    this.resourceManagementFileItem.setCacheType(cacheType);
                }
            }
            // The element text becomes the default value, which a matching Platform element may
            // overwrite.
            this.resourceManagementFileItem.setValue(elementText);
        } else if ("Platform".equals(elementName)) {
            // Absent minApi or maxApi leave 0 and Integer.MAX_VALUE, so a missing bound accepts
            // any API level; an absent size keeps sizeMatch true.
            int minAPILevel = 0;
            int maxAPILevel = Integer.MAX_VALUE;
            boolean sizeMatch = true;
            if (attributeList != null) {
                for (Attribute attribute : attributeList) {
                    if ("minApi".equals(attribute.name)) {
                        minAPILevel = Integer.parseInt(attribute.value);
                    } else if ("maxApi".equals(attribute.name)) {
                        maxAPILevel = Integer.parseInt(attribute.value);
                    } else if ("size".equals(attribute.name)) {
                        String sizeString = attribute.value;
                        MessageCategory category;
                        D3Log.d(TAG, "size found, sizeString " + sizeString);
                        // Enum valueOf needs the exact constant name and throws
                        // IllegalArgumentException for any other text.
                        category = MessageCategory.valueOf(sizeString);

                        // Screen sizes fall into two classes, level 2 or below and above 2, and a
                        // match needs the device and the category in the same class. Example:
                        // currentSize 3 with a category of level 4 matches, but currentSize 3 with
                        // level 1 does not.
                        if (this.currentSize > 2) {
                            sizeMatch = category.getLevel() > 2;
                        } else {
                            sizeMatch = category.getLevel() <= 2;
                        }
                    }
                }
            }

            // Example: API level 21 with minApi="19" and no maxApi passes, since 21 >= 19 and 21
            // <= Integer.MAX_VALUE. When several Platform elements match, the last one processed
            // wins.
            if (this.currentAPILevel >= minAPILevel && this.currentAPILevel <= maxAPILevel && sizeMatch) {
                this.resourceManagementFileItem.setValue(elementText);
            }
        }
    }

    public void elementClosed(String id, String elementName) {
        if ("ResourceManagementFile".equals(elementName)) {
            // The list becomes a fixed-size array only when the root closes.
            this.resourceManagementFile.setResources(this.resourceList.toArray(new ResourceFileItem[this.resourceList
                    .size()]));
        } else if ("Resource".equals(elementName)) {
            D3Log.d(TAG, "Obtained resource " + this.resourceManagementFileItem.getKey() + "    "
                    + this.resourceManagementFileItem.getValue());
            // An item enters the list only when it closes, after any Platform overrides have
            // reached it.
            this.resourceList.add(this.resourceManagementFileItem);
        }
    }

    public ResourceManagementFile getResourceManagementFile() {
        return this.resourceManagementFile;
    }

    /**
     * Accepts only version 1.0; the float is compared exactly against 1.0.
     */
    public boolean supportsVersion(float version) {
        return version == 1.0;
    }
}
