package com.alroto.android.service;

import com.google.gson.Gson;
import com.alroto.android.service.response.ContentDetailsResponse;
import com.alroto.android.service.response.MessageResponse;
import com.alroto.android.service.response.MoviesResponse;
import com.alroto.android.service.response.PromotedItemResponse;
import com.alroto.android.service.response.SeriesResponse;
import com.alroto.android.service.response.UserResponse;

import java.io.IOException;

/**
 * Reads the JSON bodies of the catalog and play-auth calls into the response classes. JSON keys
 * map onto field names, for example {"playContentArray":{"playContents":[...]}} for movies and
 * {"PlaybackUserContentHistory":[...],"PlaybackUserContentQueue":[...]} for the user.
 * Dates are read as Gson reads them by default, which includes ISO 8601.
 *
 * Each method throws IOException for text that is not well-formed JSON and JsonSyntaxException for
 * JSON that does not fit the class.
 */
public class ResponseFactory {
    private static final Gson GSON = new Gson();

    private ResponseFactory() {
    }

    public static MoviesResponse parseMoviesResponse(String json) throws IOException {
        return parse(json, MoviesResponse.class);
    }

    public static ContentDetailsResponse parseContentDetailsResponse(String json) throws IOException {
        return parse(json, ContentDetailsResponse.class);
    }

    public static PromotedItemResponse parsePromotedItemResponse(String json) throws IOException {
        return parse(json, PromotedItemResponse.class);
    }

    public static SeriesResponse parseSeriesResponse(String json) throws IOException {
        return parse(json, SeriesResponse.class);
    }

    public static UserResponse parseUserResponse(String json) throws IOException {
        return parse(json, UserResponse.class);
    }

    public static MessageResponse parseMessageResponse(String json) throws IOException {
        return parse(json, MessageResponse.class);
    }

    private static <T> T parse(String json, Class<T> type) throws IOException {
        return GSON.getAdapter(type).fromJson(json);
    }
}
