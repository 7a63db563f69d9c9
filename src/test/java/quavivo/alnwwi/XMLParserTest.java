/*
 * Robolectric tests of XMLParser's static parsers. One test covers how xmlToSchs turns
 * EvaluationItems that hold only a Revision row or only a Reciting row into ScheduleClass entries.
 * The other checks that the three list parsers give an empty list, rather than throwing, on input
 * that does not parse.
 */
package quavivo.alnwwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quavivo.alnwwi.helpers.XMLParser;
import quavivo.alnwwi.model.ScheduleClass;

@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {

    @Test
    public void missingRecitingOrRevisionGivesAnEmptyRangeWithZeroMarks() {
        // SurahFrom is padded with spaces. The assertions below expect it trimmed to the same text
        // as the unpadded SurahTo.
        String row = "<EvalRow><SurahFrom> الملك </SurahFrom><AyahFrom>1</AyahFrom><SurahTo>الملك</SurahTo><AyahTo>5</AyahTo>"
                + "<Mark>8</Mark><Page>2</Page></EvalRow>";
        ArrayList<ScheduleClass> schs = XMLParser.xmlToSchs("<Evaluations>"
                + "<EvaluationItems><EvaluationID>1</EvaluationID><Revision>" + row + "</Revision></EvaluationItems>"
                + "<EvaluationItems><EvaluationID>2</EvaluationID><Reciting>" + row + "</Reciting></EvaluationItems>"
                + "</Evaluations>");
        assertEquals(2, schs.size());
        // Item 1 has only a Revision and item 2 only a Reciting, so each variable is named for the
        // part its item lacks.
        ScheduleClass noReciting = schs.get(0), noRevision = schs.get(1);
        assertEquals("", noReciting.getRecSurahFrom());
        // The missing Reciting side gives an empty surah and a quality of 0.
        assertEquals(0.0, noReciting.getSaveQuality(), 0);
        assertEquals("الملك", noReciting.getRevSurahFrom());
        // The row's Page of 2 becomes the review quantity, and its Mark of 8 becomes the review
        // quality.
        assertEquals(2.0, noReciting.getReviewQuantity(), 0);
        assertEquals(8.0, noReciting.getReviewQuality(), 0);
        // the second item does not take the first one's revision
        assertEquals("", noRevision.getRevSurahFrom());
        assertEquals(0.0, noRevision.getReviewQuality(), 0);
        // The same row under Reciting fills the save side instead, so the save quantity is 2,
        // taken from its Page.
        assertEquals(2.0, noRevision.getSaveQuantity(), 0);
    }

    @Test
    public void aDocumentThatDoesNotParseGivesEmptyLists() {
        // An unclosed element, plain text and an empty string each fail to parse.
        assertTrue(XMLParser.xmlToSchs("<Evaluations><EvaluationItems>").isEmpty());
        assertTrue(XMLParser.xmlToChilds("not xml").isEmpty());
        assertTrue(XMLParser.xmlToMsgs("").isEmpty());
    }
}
