/*
 * Parses an SMI-style caption stream into an array of TimecodedText entries, each holding a start
 * time and caption text. parse feeds the stream through TagParser, whose start-tag, end-tag and
 * text callbacks drive processStartTag, processEndTag and processText. These callbacks build
 * captions in static fields shared by every call: stringBuffer gathers the current caption's text,
 * TimecodedText holds the entry being filled, and closedCaptionList collects finished entries. A
 * SYNC start tag finishes any open caption and opens a new one at its Start value, and a closing
 * SYNC tag finishes it. Finished text has its mapped characters replaced by entity strings and its
 * p tags turned into span tags.
 */
package com.lormevio.d3.android.common.mediaplayer.closedcaption;

import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SMIDocument {

    private final static String TAG = SMIDocument.class.getName();

    /**
     * Null means no caption is open, so text and non-SYNC tags are dropped until the next SYNC
     * start tag creates a buffer.
     */
    static private StringBuffer stringBuffer;

    /**
     * The entry being filled is replaced only at a SYNC start tag, so processEndTag sets the text
     * of the entry opened by the last SYNC.
     */
    private static TimecodedText TimecodedText;

    /**
     * A fresh list is created at the start of every parse, so entries from an earlier document are
     * not kept.
     */
    private static ArrayList<TimecodedText> closedCaptionList;

    //<SYNC Start=2330 > Or <SYNC Start=2330>
    private final static String SYNC = "<SYNC".toLowerCase();
    /**
     * Tags are lowercased before matching, and contains matches the constant anywhere in the tag,
     * so "</Sync>" counts too.
     */
    private final static String NSYNC = "</SYNC>".toLowerCase();
    private final static String START = "start=".toLowerCase();
    private final static String CLOSETAG = ">";
    /**
     * This is 6, the length of "start=", so the value begins right after the '='.
     */
    private final static int START_LEN = START.length();

    /**
     * Each key character is written out as its mapped string when a caption is finished;
     * characters not in the map pass through unchanged.
     */
    private final static HashMap<Character, String> specialCharacters = new HashMap<>();

    static {
        specialCharacters.put('\u00a1', "&iexcl;");
        specialCharacters.put('\u00a2', "&cent;");
        specialCharacters.put('\u00a3', "&pound;");
        specialCharacters.put('\u00a4', "&curren;");
        specialCharacters.put('\u00a5', "&yen;");
        specialCharacters.put('\u00a6', "&brvbar;");
        specialCharacters.put('\u00a7', "&sect;");
        specialCharacters.put('\u00a8', "&uml;");
        specialCharacters.put('\u00a9', "&copy;");
        specialCharacters.put('\u00aa', "&ordf;");
        specialCharacters.put('\u00ab', "&laquo;");
        specialCharacters.put('\u00ac', "&not;");
        specialCharacters.put('\u00ad', "&shy;");
        specialCharacters.put('\u00ae', "&reg;");
        specialCharacters.put('\u00af', "&macr;");
        specialCharacters.put('\u00b0', "&deg;");
        specialCharacters.put('\u00b1', "&plusmn;");
        specialCharacters.put('\u00b2', "&sup2;");
        specialCharacters.put('\u00b3', "&sup3;");
        specialCharacters.put('\u00b4', "&acute;");
        specialCharacters.put('\u00b5', "&micro;");
        specialCharacters.put('\u00b6', "&#9834;");
        specialCharacters.put('\u00b7', "&middot;");
        specialCharacters.put('\u00b8', "&cedil;");
        specialCharacters.put('\u00b9', "&sup1;");
        specialCharacters.put('\u00ba', "&ordm;");
        specialCharacters.put('\u00bb', "&raquo;");
        specialCharacters.put('\u00bc', "&frac14;");
        specialCharacters.put('\u00bd', "&frac12;");
        specialCharacters.put('\u00be', "&frac34;");
        specialCharacters.put('\u00bf', "&iquest;");
        specialCharacters.put('\u00c0', "&Agrave;");
        specialCharacters.put('\u00c1', "&Aacute;");
        specialCharacters.put('\u00c2', "&Acirc;");
        specialCharacters.put('\u00c3', "&Atilde;");
        specialCharacters.put('\u00c4', "&Auml;");
        specialCharacters.put('\u00c5', "&Aring;");
        specialCharacters.put('\u00c6', "&AElig;");
        specialCharacters.put('\u00c7', "&Ccedil;");
        specialCharacters.put('\u00c8', "&Egrave;");
        specialCharacters.put('\u00c9', "&Eacute;");
        specialCharacters.put('\u00ca', "&Ecirc;");
        specialCharacters.put('\u00cb', "&Euml;");
        specialCharacters.put('\u00cc', "&Igrave;");
        specialCharacters.put('\u00cd', "&Iacute;");
        specialCharacters.put('\u00ce', "&Icirc;");
        specialCharacters.put('\u00cf', "&Iuml;");
        specialCharacters.put('\u00d0', "&ETH;");
        specialCharacters.put('\u00d1', "&Ntilde;");
        specialCharacters.put('\u00d2', "&Ograve;");
        specialCharacters.put('\u00d3', "&Oacute;");
        specialCharacters.put('\u00d4', "&Ocirc;");
        specialCharacters.put('\u00d5', "&Otilde;");
        specialCharacters.put('\u00d6', "&Ouml;");
        specialCharacters.put('\u00d7', "&times;");
        specialCharacters.put('\u00d8', "&Oslash;");
        specialCharacters.put('\u00d9', "&Ugrave;");
        specialCharacters.put('\u00da', "&Uacute;");
        specialCharacters.put('\u00db', "&Ucirc;");
        specialCharacters.put('\u00dc', "&Uuml;");
        specialCharacters.put('\u00dd', "&Yacute;");
        specialCharacters.put('\u00de', "&THORN;");
        specialCharacters.put('\u00df', "&szlig;");
        specialCharacters.put('\u00e0', "&agrave;");
        specialCharacters.put('\u00e1', "&aacute;");
        specialCharacters.put('\u00e2', "&#x266a;");
        specialCharacters.put('\u00e3', "&atilde;");
        specialCharacters.put('\u00e4', "&auml;");
        specialCharacters.put('\u00e5', "&aring;");
        specialCharacters.put('\u00e6', "&aelig;");
        specialCharacters.put('\u00e7', "&ccedil;");
        specialCharacters.put('\u00e8', "&egrave;");
        specialCharacters.put('\u00e9', "&eacute;");
        specialCharacters.put('\u00ea', "&ecirc;");
        specialCharacters.put('\u00eb', "&euml;");
        specialCharacters.put('\u00ec', "&igrave;");
        specialCharacters.put('\u00ed', "&iacute;");
        specialCharacters.put('\u00ee', "&icirc;");
        specialCharacters.put('\u00ef', "&iuml;");
        specialCharacters.put('\u00f0', "&eth;");
        specialCharacters.put('\u00f1', "&ntilde;");
        specialCharacters.put('\u00f2', "&ograve;");
        specialCharacters.put('\u00f3', "&oacute;");
        specialCharacters.put('\u00f4', "&ocirc;");
        specialCharacters.put('\u00f5', "&otilde;");
        specialCharacters.put('\u00f6', "&ouml;");
        specialCharacters.put('\u00f7', "&divide;");
        specialCharacters.put('\u00f8', "&oslash;");
        specialCharacters.put('\u00f9', "&ugrave;");
        specialCharacters.put('\u00fa', "&uacute;");
        specialCharacters.put('\u00fb', "&ucirc;");
        specialCharacters.put('\u00fc', "&uuml;");
        specialCharacters.put('\u00fd', "&yacute;");
        specialCharacters.put('\u00fe', "&thorn;");
        specialCharacters.put('\u00ff', "&yuml;");
        specialCharacters.put('\"', "&quot;");
    }

    private SMIDocument() {
        // no instances of this class
    }

    /**
     * Entries come back in the order their SYNC tags appear and are not sorted; only startTime and
     * text are set, so endTime stays 0. For "<SYNC Start=100>Hi<SYNC Start=200>Yo</SYNC>" the
     * second SYNC finishes (100, "Hi") and the closing tag finishes (200, "Yo"). Exceptions from
     * the stream or from parseInt propagate to the caller.
     */
    public static TimecodedText[] parse(InputStream inputStream) throws Exception {

        PushbackInputStream inputStreamLocal = new PushbackInputStream(inputStream);

        closedCaptionList = new ArrayList<>();
        // drop text left over from a previously parsed document
        stringBuffer = null;
        TagParser tagParser = new TagParser();

        tagParser.setListener(new TagParseListener() {
            @Override
            public void onStartTag(String tag) {
                processStartTag(tag);
            }

            @Override
            public void onEndTag(String tag) {
                processEndTag(tag);
            }

            @Override
            public void onText(String text) {
                processText(text);
            }
        });
        tagParser.parse(inputStreamLocal);
        // A last caption with no closing </SYNC> is finished here as if one had closed it.
        if (stringBuffer != null && stringBuffer.length() > 0) {
            processEndTag(NSYNC);
        }
        return closedCaptionList.toArray(new TimecodedText[closedCaptionList.size()]);
    }

    /**
     * The text is copied one char at a time into a new buffer. Since '<' and '>' are not keys,
     * embedded markup survives, while a '"' becomes "&quot;".
     */
    private static StringBuffer sanitize(StringBuffer stringBufferLocal) {
        StringBuffer sBuf = new StringBuffer();
        char[] chars = stringBufferLocal.toString().toCharArray();
        for (char c : chars) {
            String s = specialCharacters.get(c);
            if (s != null)
                sBuf.append(s);
            else
                sBuf.append(c);
        }
        return sBuf;
    }

    private static void processStartTag(String tag) {
        String lTag = tag.toLowerCase();
        if (lTag.contains(SYNC)) {
            if (stringBuffer == null)
                stringBuffer = new StringBuffer();
            // A non-empty buffer here means the previous caption had no closing SYNC tag, so it is
            // finished now. An empty buffer means nothing is added, which drops a caption with no
            // text between two SYNC tags.
            if (stringBuffer.length() > 0) {
                stringBuffer = sanitize(stringBuffer);
                String caption = stringBuffer.toString();
                caption = replaceParaWithSpan(caption);
                TimecodedText.setText(caption);
                closedCaptionList.add(TimecodedText);
                stringBuffer = new StringBuffer();
            }
            TimecodedText = new TimecodedText();
            stringBuffer = new StringBuffer();
            int start = lTag.indexOf(START);
            int end = lTag.indexOf(CLOSETAG);

            // The value runs from after "start=" up to the first space or '>'. For "<sync
            // start=2330 >" this gives "2330". A non-integer value makes parseInt throw, which ends
            // the whole parse.
            String startString = lTag.substring(start + START_LEN, end).trim().split("\\s")[0];
            TimecodedText.setStartTime(Integer.parseInt(startString));
            // Any text after the first '>' in the tag string becomes the start of the new
            // caption's text.
            stringBuffer.append(lTag.substring(end + 1));
        } else {
            // Other start tags inside a caption, such as font or p tags, are kept in the text in
            // lowercased form.
            if (stringBuffer != null)
                stringBuffer.append(lTag);
        }
    }

    private static void processEndTag(String tag) {
        String lTag = tag.toLowerCase();
        // A closing SYNC tag with no open caption falls to the else branch and is dropped because
        // the buffer is null.
        if (lTag.contains(NSYNC) && stringBuffer != null) {
            stringBuffer = sanitize(stringBuffer);

            String caption = stringBuffer.toString();
            caption = replaceParaWithSpan(caption);
            TimecodedText.setText(caption);
            closedCaptionList.add(TimecodedText);
            // Text between captions is dropped until the next SYNC tag starts a buffer.
            stringBuffer = null;
        } else {
            if (stringBuffer != null)
                stringBuffer.append(lTag);
        }
    }

    private static void processText(String text) {
        if (stringBuffer != null)
            stringBuffer.append(text);

    }

    /**
     * Any "<p" or "</p" prefix, in any case, is rewritten, so "<P class=x>" becomes "<span
     * class=x>".
     */
    private static String replaceParaWithSpan(String ccString) {
        if (ccString != null) {
            ccString = ccString.replaceAll("(?i)<p", "<span");
            ccString = ccString.replaceAll("(?i)</p", "</span");
        }
        return ccString;
    }

}
