/*
 * Splits a byte stream into start tags, end tags and text runs, and reports each one to a
 * TagParseListener. parse reads the stream in 16 KB chunks and collects bytes in
 * byteArrayOutputStream. A '<' first reports any pending bytes as text, then uses the following
 * byte to set the mode: END_TAG for '/', TEXT for '!' and START_TAG otherwise. A '>' then reports
 * the buffered tag according to that mode. Bytes are decoded as UTF-8 only when a piece is
 * reported, so a multi-byte character split across chunks is still decoded whole, and bytes still
 * buffered when the stream ends are not reported.
 */
package com.lormevio.d3.android.common.mediaplayer.closedcaption;

import com.alroto.android.util.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.PushbackInputStream;

class TagParser {

    final static String TAG = TagParser.class.getSimpleName();

    TagParseListener listener;

    final int START_TAG = 1;
    final int END_TAG = 2;
    final int TEXT = 3;

    int mode;

    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    String encoding = "UTF-8";

    TagParser() {

        mode = 0;
    }

    /**
     * Tag Parse Listener
     */
    public void setListener(TagParseListener listener) {
        this.listener = listener;
    }


    /**
     * @param inputStream InputStream for the content to be parsed
     * @throws Exception
     */
    public void parse(PushbackInputStream inputStream) throws Exception {

        byte[] data = new byte[16384];

        int length = 0;

        // With no listener, the stream is not read at all.
        if (listener == null)
            return;

        while ((length = inputStream.read(data, 0, data.length)) != -1) {
            int i = 0;
            while (i < length) {
                byte b = data[i];
                switch (b) {
                    case '<':
                        //End last text
                        if (byteArrayOutputStream.size() > 0) {
                            String _tag = byteArrayOutputStream.toString(encoding);
                            listener.onText(_tag);
                        }
                        byteArrayOutputStream.reset();
                        byte next = 0;
                        // When '<' is the last byte of a chunk, the next byte is peeked from the
                        // stream and pushed back so that the next read still returns it.
                        if (i + 1 < length)
                            next = data[i + 1];
                        else//on boundary condition of 16k byte array ... peek
                            next = peekNext(inputStream);
                        // If the peek finds no further byte it returns 0, and the mode set by the
                        // previous tag stays in effect.
                        if (next != 0) {

                            switch (next) {
                                case '/':
                                    mode = END_TAG;
                                    break;
                                case '!':
                                    mode = TEXT;
                                    break;
                                default:
                                    mode = START_TAG;
                            }
                        }
                        append(data[i]);
                        break;

                    case '>':
                        append(data[i]);
                        // In TEXT mode a '>' does not end the piece, so a "<!...>" run stays
                        // buffered and reaches onText when the next '<' arrives.
                        if (mode == START_TAG) {
                            String _tag = byteArrayOutputStream.toString(encoding);
                            listener.onStartTag(_tag);
                            byteArrayOutputStream.reset();
                        } else if (mode == END_TAG) {
                            String _tag = byteArrayOutputStream.toString(encoding);
                            listener.onEndTag(_tag);
                            byteArrayOutputStream.reset();
                        } else {
                            append(data[i]);
                        }
                        break;

                    default:
                        append(data[i]);
                }
                i++;
            }
        }
    }

    /**
     * Returns 0 both when the stream has ended and when the read fails.
     */
    public byte peekNext(PushbackInputStream inputStream) {

        try {
            byte b = (byte) inputStream.read();
            if (b != -1) {
                inputStream.unread(b);
                return b;
            }
        } catch (Exception ex) {
            AppLogger.e(TAG, "Exception in peekNext " + ex);
        }
        return 0;

    }

    public void append(byte b) {
        // Carriage returns and line feeds are skipped only while the buffer is empty, so a run of
        // leading line breaks is dropped: ">\r\nHi" yields the text "Hi".
        if (byteArrayOutputStream.size() == 0 && (b == 0x0A || b == 0x0D)) {
            //Skip \r \n at the start... causes problem in text translation
        } else {
            byteArrayOutputStream.write(b);
        }
    }


}
