/*
 * Builds a list of image configurations from JSON by acting on each key the base parser reports.
 * Keys arriving with a null node open or fill an ImageConfiguration. Keys under the "Sizes" node
 * add ImageConfigSizes entries to the configuration created last. The two fields carry the latest
 * configuration and size entry between calls, so the input must give "type" before "width" or
 * "height", and "imageType" before "size".
 */
package com.lormevio.d3.android.common.util;

import com.lormevio.d3.android.common.util.images.ImageConfigSizes;
import com.lormevio.d3.android.common.util.images.ImageConfiguration;
import com.lormevio.d3.android.common.util.images.ImageConfigurationArrayList;
import com.lormevio.d3.coresdk.android.parser.core.AbstractJsonParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.evlalio.util.ParseException;

import java.io.IOException;
import java.util.ArrayList;

class ImageConfigParser extends AbstractJsonParser<ImageConfigurationArrayList> {

    /**
     * Configuration opened by the latest "type" key; later width, height and size values are
     * written into it.
     */
    ImageConfiguration imageConfig;
    ImageConfigSizes configSizes;

    protected ImageConfigParser(Class<? extends ImageConfigurationArrayList> tempClass) {
        super(tempClass);
    }

    @Override
    protected void parseValue(ImageConfigurationArrayList result, String node, int depth, String key,
                              JsonParser parser) throws ParseException, IOException {
        // Any node other than null or "Sizes" is ignored, so its keys leave the result unchanged.
        if (node == null) {
            parseImageProfile(result, node, depth, key, parser);
        } else if ("Sizes".equals(node)) {
            parseSizeNode(result, node, depth, key, parser);
        }
    }

    private void parseImageProfile(ImageConfigurationArrayList result, String node, int depth, String key,
                                   JsonParser parser) {
        // Keys are matched case-insensitively. A "type" key appends its new configuration to the
        // result at once, so fields set on it later still show in the list.
        if ("type".equalsIgnoreCase(key)) {
            imageConfig = new ImageConfiguration();
            imageConfig.sizes = new ArrayList<>();
            imageConfig.type = getString(parser);
            result.add(imageConfig);

        } else if ("width".equalsIgnoreCase(key)) {
            imageConfig.width = getString(parser);

        } else if ("height".equalsIgnoreCase(key)) {
            imageConfig.height = getString(parser);
        }
    }

    private void parseSizeNode(ImageConfigurationArrayList result, String node, int depth, String key,
                               JsonParser parser) {
        if ("imageType".equalsIgnoreCase(key)) {
            configSizes = new ImageConfigSizes();
            configSizes.imageType = getString(parser);
            imageConfig.sizes.add(configSizes);
        } else if ("size".equalsIgnoreCase(key)) {
            configSizes.size = getString(parser);
        }
    }

    /**
     * Returns the current token as text; on a read failure the trace is printed and an empty
     * string is returned.
     */
    private String getString(JsonParser parser) {
        try {
            return parser.getValueAsString();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
