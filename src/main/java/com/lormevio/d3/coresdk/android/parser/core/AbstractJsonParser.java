/*
 * Streams JSON text through a Jackson parser and walks it recursively, calling overridable hooks
 * so a subclass can fill the result object as each value is met. Byte and string input become a
 * Reader; parse(Reader) builds the result with create(), stores it in the shared current field,
 * reads the first token and hands off to the object or array walker. Each nested object or array
 * is handled one level deeper and bracketed by start and end hooks, while scalars go to
 * parseValue, parseArrayValue or parseNull. Any failure is logged and rethrown as ParseException,
 * and the Jackson parser is closed whenever it was created.
 */
package com.lormevio.d3.coresdk.android.parser.core;

import com.lormevio.d3.coresdk.android.util.D3Log;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.evlalio.util.ParseException;
import com.evlalio.util.Utils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public abstract class AbstractJsonParser<T> extends AbstractParser<T>
{
    protected final static String TAG             = AbstractJsonParser.class.getSimpleName();
    /**
     * A single static factory is shared by every subclass; Jackson's JsonFactory can create
     * parsers from many threads.
     */
    protected final static JsonFactory jsonFactory    = new JsonFactory();
    /**
     * Node name given to the top-level object, which has no field name of its own.
     */
    protected static final String      ROOT_NODE      = "<root>";

    protected AbstractJsonParser(Class<? extends T> clazz) {
        super(clazz);
    }

    public T parse(byte[] data) throws ParseException {
        // The String constructor decodes the bytes with the platform default charset.
        return parse(new String(data));
    }

    @Override
    public T parse(String data) throws ParseException {
        if(Utils.isEmpty(data)) {
            throw new ParseException("Empty JSON");
        }

        StringReader stringReader = new StringReader(data);
        return parse(stringReader);
    }

    public T parse(final Reader reader) throws ParseException {
        if(reader == null) {
            throw new ParseException("Reader is null");
        }

        JsonParser parser = null;

        JsonToken token;

        try {
            T current = create();
            // Stored in the inherited field so subclass hooks can reach the object being filled;
            // the local copy is what gets returned.
            this.current = current;

            parser = jsonFactory.createParser(reader);

            // The first token decides the walker. Input with no tokens gives null here, and
            // switching on a null enum throws NullPointerException, which the catch below wraps as
            // a ParseException.
            token  = parser.nextToken();

            switch (token) {
                case START_OBJECT:
                    parse(current, ROOT_NODE, 0, parser);
                    break;

                case START_ARRAY:
                    parseArray(current, 0, parser);
                    break;

                default:
                    // A top-level scalar is only logged, and the freshly created object comes back
                    // unfilled.
                    D3Log.i(TAG, "Unhandled JSON token: "+token);
                    break;
            }
        }
        catch(Exception e) {
            D3Log.e(TAG, "Exception in parsing AbstractJsonParser " + e.getLocalizedMessage(), e);
            // Jackson's IOExceptions, the subclass's exceptions and InstantiationException from
            // create() all surface as one ParseException.
            throw new ParseException(e);
        }
        finally {
            try {
                if (parser != null) {
                    parser.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return current;
    }






    /**
     * Expects the parser to sit on START_OBJECT and leaves it on the matching END_OBJECT. Each
     * loop pass reads a FIELD_NAME, then its value. For example, {"a":{"b":1}} leads to a nested
     * call with node "a" and depth 1, then parseValue(result, "a", 1, "b", parser).
     */
    protected void parse(T result, String node, int depth, JsonParser parser) throws ParseException, IOException {
        JsonToken token;

        startObject(depth, node);

        token = parser.nextToken();

        while(token!= JsonToken.END_OBJECT) {
            // The parser is on a FIELD_NAME token here, so this is the key of the value that
            // follows.
            String key = parser.getCurrentName();

            token = parser.nextToken();

            switch (token) {
                case START_OBJECT:
                    // Right after START_OBJECT, getCurrentName still reports the field the object
                    // belongs to, so that key becomes the child's node name.
                    parse(result,parser.getCurrentName(), depth + 1, parser);
                    break;

                case START_ARRAY:
                    parseArray(result, depth+1, parser);
                    break;

                case VALUE_NULL:
                    // Null and scalar values are reported with this object's node and depth, not
                    // one level deeper.
                    parseNull(result, node, depth, key);
                    break;

                default:
                    parseValue(result, node, depth, key, parser);
                    break;
            }

            // Moves to the next FIELD_NAME or END_OBJECT. Nested calls return while sitting on
            // their own END token, so this step also moves past it.
            token = parser.nextToken();
        }

        endObject(depth, node);
    }

    private void parseArray(T result, int depth, JsonParser parser) throws ParseException, IOException {
        JsonToken token;

        // Read while on START_ARRAY, so this is the field name that owns the array.
        final String node = parser.getCurrentName();
        startArray(depth, node);

        token = parser.nextToken();

        while(token!= JsonToken.END_ARRAY) {
            switch(token) {
                case START_OBJECT:
                    // Objects inside the array take the array's node name, one level deeper.
                    parse(result, node, depth + 1, parser);
                    break;

                case START_ARRAY:
                    parseArray(result, depth + 1, parser);
                    break;

                default:
                    // Has no VALUE_NULL case, so null elements also arrive here. They keep the
                    // array's depth, and the parser is on the element token.
                    parseArrayValue(result, node, depth, parser);
                    break;
            }

            token = parser.nextToken();
        }

        endArray(depth, node);
    }


    /**
     * The parser is positioned on the scalar token, so the implementation reads it with getText,
     * getIntValue and the like.
     */
    protected abstract void parseValue(T result, String node, int depth, String key, JsonParser parser) throws ParseException, IOException;


    protected void parseArrayValue(T result, String node, int depth, JsonParser parser) throws ParseException, IOException   {
    }

    protected void parseNull(T result, String node, int depth, String key) {
    }

    protected void startObject(int depth, String node) {
    }

    protected void startArray(int depth, String node) {
    }

    protected void endObject(int depth, String node){
    }

    protected void endArray(int depth, String node) {
    }
}
