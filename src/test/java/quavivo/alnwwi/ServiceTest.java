/*
 * Calls WSHelper directly against the local SchoolService. enc encrypts and then Base64-encodes
 * each parameter the same way the activities do. The tests show how the school name, the mobile
 * and the date range filter what the service returns.
 */
package quavivo.alnwwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;

import quavivo.alnwwi.helpers.WSHelper;

/** WSHelper's calls, through stubs/ksoap2, to the stand-in service: what each parameter selects. */
public class ServiceTest extends ServiceTestBase {

    static String enc(String value) throws Exception {
        return Base64.encodeToString(AES.encrypt(value), Base64.DEFAULT);
    }

    @Test
    public void childrenOnlyForTheSchoolParentAndMobile() throws Exception {
        assertEquals("Sara", WSHelper.getAllChilds(enc("Example School"), enc(NID), enc(MOBILE)).get(1).getName());
        // This national id with the other parent's mobile gets no children, so both values must
        // match.
        assertTrue(WSHelper.getAllChilds(enc("Example School"), enc(NID), enc("0500000002")).isEmpty());
        assertTrue(WSHelper.getAllChilds(enc("Other School"), enc(NID), enc(MOBILE)).isEmpty());
    }

    @Test
    public void marksAndMessagesOnlyOfThatChildWithinTheDates() throws Exception {
        String school = enc("Example School"), child = enc(AHMAD);
        // From 10 to 3 days ago: evaluation 2, dated exactly day(10), is included at the edge;
        // evaluation 3 (day 2) is left out.
        assertEquals("2", WSHelper.getMarks(school, child, enc(MOBILE), enc(day(10)), enc(day(3))).get(0).getEvalid());
        // A one-day range with the same from and to date returns only that day's evaluation,
        // number 3.
        assertEquals(1, WSHelper.getMarks(school, child, enc(MOBILE), enc(day(2)), enc(day(2))).size());
        assertTrue(WSHelper.getMarks(school, child, enc("0500000002"), enc(day(30)), enc(day(0))).isEmpty());
        // From 40 to 4 days ago only message 5 (30 days ago) fits; messages 6 and 7 are newer than
        // the range.
        assertEquals(5, WSHelper.getPrivateMessages(school, child, enc(MOBILE), enc(day(40)), enc(day(4))).get(0).getMsgid());
    }

    @Test
    public void aReplyToAMessageThatDoesNotExistIsAFault() throws Exception {
        // Message 99 does not exist, so the service answers with a fault: WSHelper returns null
        // and no reply is stored.
        assertNull(WSHelper.replyPrivateMessage(enc("Example School"), enc(AHMAD), enc(MOBILE), enc("99"), enc("x"), enc(day(0))));
        assertTrue(service.replies.isEmpty());
    }
}
