/*
 * Feeds SMIDocument.parse a small SAMI document as UTF-8 bytes and checks the TimecodedText array
 * it returns. There should be one entry per SYNC block in document order, each with that block's
 * Start value and its own paragraph, where a P tag comes back as a span with its class in lower
 * case.
 */
package com.lormevio.d3.android.common.mediaplayer.closedcaption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class SMIDocumentTest {

    @Test
    public void anIndentedDocumentGivesEachCaptionOnceWithItsOwnTextAndStart() throws Exception {
        // a space before '>' and an attribute after the start value, indentation between the
        // captions, and a last caption that no </SYNC> closes
        String document = "<SAMI>\n<BODY>\n"
                + "  <SYNC Start=1000 ><P Class=ENCC>The light is still on.</P></SYNC>\n"
                + "  <SYNC Start=2000 ID=two><P Class=ENCC>Then someone is still here.</P>\n"
                + "</BODY>\n</SAMI>\n";

        TimecodedText[] captions = SMIDocument.parse(new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)));

        assertEquals(2, captions.length);
        assertEquals(1000, captions[0].startTime);
        assertEquals("<span class=encc>The light is still on.</span>", captions[0].text);
        assertEquals(2000, captions[1].startTime);
        // The last SYNC has no closing tag, so only the start of its text is fixed; the message
        // argument prints the whole text when it does not match.
        assertTrue(captions[1].text, captions[1].text.startsWith("<span class=encc>Then someone is still here.</span>"));
    }
}
