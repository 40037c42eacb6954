/*
 * Parses XML from a Reader in one pass and reports elements to a D3SAXParseListener with
 * slash-separated paths. nextToken turns the one-character lookahead in currentCharacter into a
 * token kind and keeps the character in value, and the parse methods dispatch on that token. A
 * start tag is held in startTag until the next start tag, end tag or "/>", so text or CDATA in
 * between can be attached before elementFound is called. currentPath grows by "/name" per start
 * tag and shrinks per close.
 */
package com.lormevio.d3.coresdk.android.parser;

import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Stack;

public class D3SAXParser {
    private static final String TAG = "D3SAXParser";

    private static final String DELIM_SLASH = "/";

    /**
     * Token kinds that nextToken stores in token; they are only compared for equality, and match
     * prints them as numbers.
     */
    private static final int START_TAG = 1;
    private static final int EOF = 7;
    private static final int BEGIN_PI = 2;
    private static final int END_PI = 3;
    private static final int TEXT = 4;
    private static final int CLOSE_EMPTY_TAG = 5;
    private static final int SPACE = 6;
    private static final int END_TAG = 8;
    private static final int CLOSE_TAG = 9;
    private static final int EQUALS = 10;

    private static final int SINGLE_QUOTE = 11;
    private static final int DOUBLE_QUOTE = 12;
    private static final int BEGIN_COMMENT = 13;
    private static final int END_COMMENT = 14;
    private static final int BEGIN_CDATA = 15;
    private static final int BOM = 16;

    /**
     * Lookahead character as returned by reader.read(), or -1 at end of input.
     */
    @SuppressWarnings("unused")
    private int currentCharacter;

    /**
     * Kind of the token nextToken classified last; each parse method checks it on entry and leaves
     * the following token in it.
     */
    @SuppressWarnings("unused")
    private int token;

    /**
     * Character that began a single-character token; getName and getText start their result with
     * it. Tokens starting with '<', the BOM and EOF leave it unchanged.
     */
    @SuppressWarnings("unused")
    private char value;

    private Reader reader;
    private D3SAXParseListener handler;

    /**
     * Set only while parseComment scans, so nextToken reads "--" as END_COMMENT and then requires
     * '>'.
     */
    boolean inComment = false;

    /**
     * Start tag held back until its text is known; attributes stays null when the tag has none.
     */
    public class StartTag {
        public String path;
        public String name;
        public String text;

        public ArrayList<Attribute> attributes;
    }

    public class Attribute {
        public String name;
        public String value;

        public Attribute(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Non-null from a start tag until the next start tag, end tag or "/>" dispatches and clears
     * it.
     */
    private StartTag startTag = null;
    /**
     * Shared by getName, getText and parseCData; each fills it from index 0, so contents are valid
     * only until the next such call.
     */
    private char[] buffer = new char[1024];
    private Stack<String> nodeStack = new Stack<String>();
    /**
     * Names of the open elements, e.g. "/a/b" inside <a><b>; each close removes "/" plus the
     * closing name.
     */
    private StringBuilder currentPath = new StringBuilder();

    /**
     * Runs synchronously to end of input; malformed markup stops it with an IOException. init does
     * not reset currentPath, nodeStack or startTag.
     */
    public void parse(Reader in, D3SAXParseListener handler) throws Exception {
        init(in, handler);
        parseDocument();
    }

    /**
     * Each branch consumes at least its current token, so the loop advances until EOF; spaces,
     * text, a stray '>' or quotes all go to parseText.
     */
    private void parseDocument() throws Exception {
        while (token != EOF) {
            if (token == BEGIN_PI) {
                parseProcessingInstruction();
            } else if (token == START_TAG) {
                parseStartTag();
            } else if (token == END_TAG) {
                parseEndTag();
            } else if (token == BEGIN_COMMENT) {
                parseComment();
            } else if (token == BEGIN_CDATA) {
                parseCData();
            } else if (token == BOM) {
                // A BOM character (0xFEFF) may prefix the file; skip it.
                D3Log.i(TAG, "UTF BOM encountered in the file");
                // nextToken does not consume the BOM, so it is read past here before the next
                // character is classified.
                getCharacter();
                nextToken();
            } else {
                parseText();
            }
        }
    }

    /**
     * Every parse method expects both the lookahead and the token to be set on entry.
     */
    private void init(Reader r, D3SAXParseListener d) throws IOException {
        reader = r;
        handler = d;
        getCharacter();
        nextToken();
    }

    private void parseProcessingInstruction() throws IOException {
        // Processing instructions are skipped
        match(BEGIN_PI);
        // END_PI comes only from "?>", so the body is consumed token by token; if input ends
        // first, the match below throws.
        while (token != END_PI && token != EOF) {
            nextToken();
        }
        match(END_PI);
    }

    private void parseComment() throws IOException {
        // Comments are skipped
        match(BEGIN_COMMENT);
        // match ran while inComment was still false, so the second '-' of "<!--" was read as TEXT.
        // From here any "--" ends the comment and must be followed by '>'.
        inComment = true;
        while (token != END_COMMENT && token != EOF) {
            nextToken();
        }
        inComment = false;
        match(END_COMMENT);
    }

    /**
     * Doubles buffer first when full and returns the next free index.
     */
    private int appendToBuffer(int index, int c) {
        if (index == buffer.length) {
            expand();
        }
        buffer[index++] = (char) c;
        return index;
    }

    /**
     * Reads raw characters up to "]]>" with no escape handling; nextToken has already consumed
     * "<![CDATA[". A ']' not followed by "]>" is kept, e.g. "a]b]]>" gives "a]b". The result
     * replaces the pending tag's text and is dropped when no tag is pending.
     */
    private void parseCData() throws Exception {
        int index = 0;

        boolean eof = false;
        while (!eof) {
            // Unterminated CDATA ends at end of input without an error.
            if (currentCharacter == -1) {
                eof = true;
            } else if (currentCharacter == ']') {
                getCharacter();
                if (currentCharacter == ']') {
                    getCharacter();
                    // Extra ']' before "]]>" are kept: "a]]]>" yields "a]".
                    while (currentCharacter == ']') {
                        index = appendToBuffer(index, ']');
                        getCharacter();
                    }
                    if (currentCharacter == '>') {
                        getCharacter();
                        eof = true;
                    } else {
                        // "]]" not followed by '>' is kept with the next character, so "]]x" stays
                        // "]]x".
                        index = appendToBuffer(index, ']');
                        index = appendToBuffer(index, ']');
                        index = appendToBuffer(index, currentCharacter);
                        getCharacter();
                    }
                } else {
                    index = appendToBuffer(index, ']');
                    index = appendToBuffer(index, currentCharacter);
                    getCharacter();
                }
            } else {
                index = appendToBuffer(index, currentCharacter);
                getCharacter();
            }
        }

        nextToken();
        if (startTag != null) {
            startTag.text = new String(buffer, 0, index);
        }
    }

    /**
     * Whitespace-only text is ignored; other text replaces any text on the pending tag. With no
     * pending tag, e.g. text after a child element has closed, it is only logged.
     */
    private void parseText() throws Exception {
        String text = getText('<');
        if (text.trim().length() > 0) {
            if (startTag == null) {
                D3Log.i(TAG, "parseText (startTag==null)");
                D3Log.i(TAG, "we likely encountered an unneeded UTF BOM Mark");
                D3Log.i(TAG, "(hex EF BB EF at start of a file)");
            } else {
                try {
                    startTag.text = text;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Collects text from the token's value up to endChar or end of input, decoding entities;
     * endChar itself is not taken.
     */
    private String getText(char endChar) throws IOException {
        int index = 0;
        int length = buffer.length;
        // nextToken already consumed a leading '&', so getEscape must not expect it again.
        boolean inEscape = value == '&';

        if (!inEscape) {
            buffer[index++] = value;
        }

        while (currentCharacter != -1 && currentCharacter != endChar) {
            if (currentCharacter == '&' || inEscape) {
                if (index == length) {
                    expand();
                    length = buffer.length;
                }

                buffer[index++] = getEscape(inEscape);
                inEscape = false;
            } else {
                if (index == length) {
                    expand();
                    length = buffer.length;
                }

                buffer[index++] = (char) currentCharacter;
                getCharacter();
            }
        }

        // Classifies the terminator: '<' becomes the next tag token, a closing quote the token
        // getAttributeValue then matches.
        nextToken();
        return new String(buffer, 0, index);
    }

    /**
     * Decodes only lt, gt, quot, amp, apos and numeric references; anything else throws
     * IOException. "&amp;" keeps the initial '&'.
     */
    private char getEscape(boolean inEscape) throws IOException {
        char result = '&';
        if (!inEscape)
            expect('&');

        if (currentCharacter == 'l') {
            expect('l');
            expect('t');
            expect(';');
            result = '<';
        } else if (currentCharacter == 'g') {
            expect('g');
            expect('t');
            expect(';');
            result = '>';
        } else if (currentCharacter == 'q') {
            expect('q');
            expect('u');
            expect('o');
            expect('t');
            expect(';');
            result = '"';
        } else if (currentCharacter == 'a') {
            expect('a');
            if (currentCharacter == 'm') {
                expect('m');
                expect('p');
                expect(';');
            } else {
                expect('p');
                expect('o');
                expect('s');
                expect(';');
                result = '\'';
            }
        } else if (currentCharacter == '#') {
            result = getCharacterReference();
        } else {
            // currentCharacter is an int, so the message shows a code, e.g. 120 for 'x'.
            throw new IOException("Invalid escape character '" + currentCharacter + "'");
        }

        return result;
    }

    /**
     * Entered with currentCharacter on '#'. An 'x' anywhere switches to hex, so "&#65;" and
     * "&#x41;" both give 'A'. The cast to char keeps only the low 16 bits.
     */
    private char getCharacterReference() throws IOException {
        int radix = 10;
        StringBuffer value = new StringBuffer();

        getCharacter();
        while (currentCharacter != ';' && currentCharacter != -1) {
            if (currentCharacter == 'x') {
                radix = 16;
            } else {
                value.append((char) currentCharacter);
            }

            getCharacter();
        }

        // Throws when the loop stopped at end of input instead of ';'.
        expect(';');
        // An empty or non-numeric body, e.g. "&#;", makes Integer.parseInt throw
        // NumberFormatException rather than IOException.
        return (char) Integer.parseInt(value.toString(), radix);
    }

    /**
     * The parent's pending tag is dispatched after the path is extended; its StartTag already
     * stores its own path, so it is reported correctly.
     */
    private void parseStartTag() throws Exception {
        match(START_TAG);

        String startTagName = getName();

        nodeStack.push(startTagName);

        currentPath = currentPath.append(DELIM_SLASH).append(startTagName);

        if (hasPendingStartTagNotification()) {
            dispatchStartTagNotification();
        }

        startTag = new StartTag();
        startTag.path = currentPath.toString();
        startTag.name = startTagName;

        parseAttributes();

        // An empty element is reported at once, elementFound then elementClosed with its full
        // path, before the path is trimmed.
        if (token == CLOSE_EMPTY_TAG) {
            match(CLOSE_EMPTY_TAG);

            if (hasPendingStartTagNotification()) {
                dispatchStartTagNotification();
            }
            handler.elementClosed(currentPath.toString(), startTagName);
            nodeStack.pop();
            int len = currentPath.length();
            // Removes "/" plus the name: "/a/b" with name "b" has length 4, so delete(2, 4) leaves
            // "/a".
            currentPath = currentPath.delete(len - 1 - startTagName.length(), len);
        } else if (token == CLOSE_TAG) {
            match(CLOSE_TAG);
        }
    }

    private boolean hasPendingStartTagNotification() {
        return startTag != null;
    }

    /**
     * Clears after reporting so later text cannot attach to an already reported element.
     */
    private void dispatchStartTagNotification() {
        if (startTag != null) {
            handler.elementFound(startTag.path, startTag.name, startTag.attributes, startTag.text);
        }

        startTag = null;
    }

    /**
     * Each attribute is a name, '=' and a quoted value, with spaces allowed around '='; the loop
     * ends on a token that cannot start a name, normally '>' or "/>".
     */
    private void parseAttributes() throws Exception {
        skipSpaces();
        while (token == TEXT) {
            parseAttribute();
            skipSpaces();
        }
    }

    private void parseAttribute() throws Exception {
        String name = getName();
        skipSpaces();
        match(EQUALS);
        skipSpaces();
        String attrvalue = getAttributeValue();
        // Created with the first attribute; duplicate names are both kept in source order.
        ArrayList<Attribute> attributes = startTag.attributes;
        if (attributes == null) {
            attributes = new ArrayList<Attribute>();
        }
        attributes.add(new Attribute(name, attrvalue));
        startTag.attributes = attributes;
    }

    private String getAttributeValue() throws IOException {
        String result;
        char delim;

        if (token != SINGLE_QUOTE && token != DOUBLE_QUOTE) {
            throw new IOException("Expected quote");
        }

        int type = token;
        // The opening quote is getText's terminator, so the other quote kind may appear inside the
        // value.
        delim = value;
        match(type);
        // The token after the opening quote is the value's first character; the same quote kind
        // here means an empty value.
        if (token == type) {
            result = "";
        } else {
            result = getText(delim);
        }
        // getText's final nextToken turned the closing quote into this token.
        match(type);
        return result;
    }

    /**
     * A tag still pending here had no child, so "<a>x</a>" gives elementFound("/a", "a", null,
     * "x") then elementClosed("/a", "a"). The end tag's own name sets how much of currentPath is
     * removed.
     */
    private void parseEndTag() throws IOException {
        match(END_TAG);
        String name = getName();

        if (hasPendingStartTagNotification()) {
            dispatchStartTagNotification();
        }

        handler.elementClosed(currentPath.toString(), name);
        nodeStack.pop();
        int len = currentPath.length();
        currentPath = currentPath.delete(len - 1 - name.length(), len);
        // Whitespace before '>' is skipped, so "</a >" is accepted.
        skipSpaces();
        match(CLOSE_TAG);
    }

    /**
     * Consumes whole markers ("<?", "</", "<![CDATA[", "?>", "/>", "-->") or one character; the
     * character after the token stays in the lookahead.
     */
    private void nextToken() throws IOException {
        if (currentCharacter == 0xFEFF) {
            token = BOM;
        } else if (currentCharacter == -1) {
            token = EOF;
        } else if (currentCharacter == '<') {
            token = START_TAG;
            getCharacter();
            if (currentCharacter == '?') {
                token = BEGIN_PI;
                getCharacter();
            } else if (currentCharacter == '/') {
                token = END_TAG;
                getCharacter();
            } else if (currentCharacter == '!') {
                getCharacter();
                if (currentCharacter == '-') {
                    token = BEGIN_COMMENT;
                    expect('-');
                } else {
                    // Any "<!" not followed by '-' must be CDATA; "<!DOCTYPE" makes expect throw
                    // IOException.
                    token = BEGIN_CDATA;
                    expect('[');
                    expect('C');
                    expect('D');
                    expect('A');
                    expect('T');
                    expect('A');
                    expect('[');
                }
            }
        } else if (currentCharacter == '>') {
            token = CLOSE_TAG;
            value = (char) currentCharacter;
            getCharacter();
        } else if (currentCharacter == '?') {
            token = TEXT;
            value = (char) currentCharacter;
            getCharacter();
            if (currentCharacter == '>') {
                token = END_PI;
                getCharacter();
            }
        } else if (currentCharacter == '/') {
            token = TEXT;
            value = (char) currentCharacter;
            getCharacter();
            if (currentCharacter == '>') {
                token = CLOSE_EMPTY_TAG;
                getCharacter();
            }
        } else if (currentCharacter == '-') {
            // Outside a comment '-' is TEXT; inside one, "--" must be followed by '>'.
            value = (char) currentCharacter;
            getCharacter();
            if (currentCharacter == '-') {
                getCharacter();
                if (inComment) {
                    token = END_COMMENT;
                    expect('>');
                } else {
                    token = TEXT;
                }
            } else {
                token = TEXT;
            }
        } else if (currentCharacter == ' ' || currentCharacter == '\n' || currentCharacter == '\r'
                || currentCharacter == '\t') {
            token = SPACE;
            value = (char) currentCharacter;
            getCharacter();
        } else if (currentCharacter == '=') {
            token = EQUALS;
            value = (char) currentCharacter;
            getCharacter();
        } else if (currentCharacter == '\'') {
            token = SINGLE_QUOTE;
            value = (char) currentCharacter;
            getCharacter();
        } else if (currentCharacter == '\"') {
            token = DOUBLE_QUOTE;
            value = (char) currentCharacter;
            getCharacter();
        } else {
            token = TEXT;
            value = (char) currentCharacter;
            getCharacter();
        }
    }

    private void getCharacter() throws IOException {
        currentCharacter = reader.read();
    }

    /**
     * Checks and consumes the lookahead character, independent of the current token.
     */
    private void expect(char c) throws IOException {
        if (currentCharacter != c) {
            throw new IOException("Expected " + c + " but was " + currentCharacter);
        }

        getCharacter();
    }

    private void skipSpaces() throws IOException {
        while (token == SPACE) {
            nextToken();
        }
    }

    private void match(int c) throws IOException {
        if (token != c) {
            throw new IOException("Expected " + c + " was " + token);
        }

        nextToken();
    }

    /**
     * The first character is already in value from the TEXT token. A space, tab, newline, '=',
     * '/', '>' or end of input ends a name.
     */
    private String getName() throws IOException {
        int index = 0;
        int length = buffer.length;

        if (token != TEXT) {
            throw new IOException("Expected name");
        }

        buffer[index++] = value;
        while (currentCharacter != ' '
                && currentCharacter != '\n'
                && currentCharacter != '\r'
                && currentCharacter != '\t'
                && currentCharacter != '='
                && currentCharacter != '/'
                && currentCharacter != '>'
                && currentCharacter != -1) {
            if (index == length) {
                expand();
                length = buffer.length;
            }
            buffer[index++] = (char) currentCharacter;
            getCharacter();
        }

        nextToken();
        return new String(buffer, 0, index);
    }

    /**
     * Doubles capacity keeping contents; the larger buffer stays for later calls.
     */
    private void expand() {
        char[] temp = new char[buffer.length * 2];
        System.arraycopy(buffer, 0, temp, 0, buffer.length);
        buffer = temp;
    }

    /**
     * Path of the elements still open; once every opened element has closed, no names remain.
     */
    public String getRoot() {
        return currentPath.toString();
    }
}
