/*
 * Turns XML text into lists of the app's model objects. getDomElement parses a string into a DOM
 * Document and returns null on any parse failure. Each xmlTo* method calls it, visits every
 * element with one tag name, and reads child text through getValue and getElementValue. Missing
 * tags read as empty strings, and a failed parse gives an empty list rather than null. The class
 * holds no state, so the static methods can be called in any order.
 */
package quavivo.alnwwi.helpers;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import quavivo.alnwwi.model.ChildClass;
import quavivo.alnwwi.model.MessageClass;
import quavivo.alnwwi.model.ScheduleClass;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {

    /**
     * Parses the whole string into an in-memory DOM tree using the factory's default settings. A
     * ParserConfigurationException, SAXException or IOException is logged and becomes a null
     * return instead of propagating.
     */
    public static Document getDomElement(String xml) {
        Document doc = null;

        DocumentBuilder db;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            db = dbf.newDocumentBuilder();
            // External entities in the received XML are never resolved
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Returning a source over an empty string, rather than null, stops the parser
                    // from falling back to opening the systemId itself.
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource is = new InputSource();
            // Feeding characters rather than bytes means the text is taken as already decoded, so
            // the parser does no charset detection of its own.
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);


        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
            return null;

        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        }

        return doc;
    }

    /**
     * Takes the first element named str anywhere below item, in document order, not only among
     * direct children. If there is none, n.item(0) is null and getElementValue turns it into an
     * empty string.
     */
    public static String getValue(Element item, String str) {
        NodeList n = item.getElementsByTagName(str);
        return XMLParser.getElementValue(n.item(0));
    }

    /**
     * Returns the value of the first TEXT_NODE child, untrimmed. For example, <Name> Ali </Name>
     * gives " Ali ", while <Name/> or a null elem gives "". CDATA sections and text inside nested
     * elements are not TEXT_NODE children, so they are skipped.
     */
    public final static String getElementValue(Node elem) {
        Node kid;
        if (elem != null) {
            if (elem.hasChildNodes()) {
                for (kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
                    if (kid.getNodeType() == Node.TEXT_NODE) {
                        return kid.getNodeValue();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Builds one ChildClass per Child element found anywhere in the document, with Name and
     * NationalIDNo trimmed. A Child that lacks either tag gets an empty string for it.
     */
    public static ArrayList<ChildClass> xmlToChilds (String xml) {
        ArrayList<ChildClass> childs = new ArrayList<>();
        final Document doc = getDomElement(xml);
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("Child");

            if (nl.getLength() > 0) {
                for (int i = 0; i < nl.getLength(); i++) {
                    final Element e = (Element) nl.item(i);
                    final String id, name;
                    name = getValue(e, "Name").trim();
                    id = getValue(e, "NationalIDNo").trim();

                    Log.d("QAAF", "Name: " + name);
                    Log.d("QAAF", "ID: " + id);

                    childs.add(new ChildClass(name, id));
                }
            }
        }
        return childs;
    }

    /**
     * Builds one MessageClass per Message element, reading RemarkTitle, Remarks and MessageDate
     * untrimmed.
     */
    public static ArrayList<MessageClass> xmlToMsgs (String xml) {
        ArrayList<MessageClass> msgs = new ArrayList<>();
        final Document doc = getDomElement(xml);
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("Message");

            if (nl.getLength() > 0) {
                for (int i = 0; i < nl.getLength(); i++) {
                    final Element e = (Element) nl.item(i);
                    // Integer.parseInt throws NumberFormatException on empty, padded or
                    // non-numeric text. Nothing here catches it, so a missing MessageID ends the
                    // whole call with that exception.
                    int msgId = Integer.parseInt(getValue(e, "MessageID"));
                    String msgTitle = getValue(e, "RemarkTitle");
                    String msg = getValue(e, "Remarks");
                    String msgDate = getValue(e, "MessageDate");

                    msgs.add(new MessageClass(msgId, msgDate, "", msgTitle, msg));
                }
            }
        }
        return msgs;
    }

    /**
     * Builds one ScheduleClass per EvaluationItems element. Within each item, only the first
     * EvalRow under the first Reciting element and the first EvalRow under the first Revision
     * element are read.
     */
    public static ArrayList<ScheduleClass> xmlToSchs (String xml) {
        ArrayList<ScheduleClass> schs = new ArrayList<>();
        final Document doc = getDomElement(xml);
        String courseID, evalID, evalDate, attendance,
                recSurahFrom, recSurahTo, recAyahFrom, recAyahTo,
                revSurahFrom, revSurahTo, revAyahFrom, revAyahTo;
        Double recQ, recQty, revQ, revQty;
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("EvaluationItems");

            if (nl.getLength() > 0) {
                for (int i = 0; i < nl.getLength(); i++) {
                    final Element evalItem = (Element) nl.item(i);
                    courseID = getValue(evalItem, "CourseID").trim();
                    evalID = getValue(evalItem, "EvaluationID").trim();
                    evalDate = getValue(evalItem,"EvaluationDate").trim();
                    attendance = getValue(evalItem, "AttendanceStatus").trim();

                    Log.d("QAAF", "Course ID : " + courseID);
                    Log.d("QAAF", "Eval ID : " + evalID);
                    Log.d("QAAF", "Eval Date : " + evalDate);
                    Log.d("QAAF", "Attendance : " + attendance);

                    // These are reset for every item, so an item without a Reciting row gets empty
                    // strings and 0.0 rather than the previous item's values.
                    recSurahFrom = "";
                    recSurahTo = "";
                    recAyahFrom = "";
                    recAyahTo = "";
                    recQty = 0.0;
                    recQ = 0.0;
                    final Element reciting = (Element) evalItem.getElementsByTagName("Reciting").item(0);
                    if (reciting != null) {
                        Element evalRow = (Element) reciting.getElementsByTagName("EvalRow").item(0);
                        if (evalRow != null) {
                            recSurahFrom = getValue(evalRow, "SurahFrom").trim();
                            recSurahTo = getValue(evalRow, "SurahTo").trim();
                            recAyahFrom = getValue(evalRow, "AyahFrom").trim();
                            recAyahTo = getValue(evalRow, "AyahTo").trim();
                            // Double.valueOf ignores surrounding whitespace, so " 4.5 " gives 4.5.
                            // It throws NumberFormatException on empty text, so a row without Mark
                            // or Page ends the call.
                            recQ = Double.valueOf(getValue(evalRow, "Mark"));
                            recQty = Double.valueOf(getValue(evalRow, "Page"));

                            Log.d("QAAF", "Reciting SurahFrom : " + recSurahFrom);
                            Log.d("QAAF", "Reciting SurahTo : " + recSurahTo);
                            Log.d("QAAF", "AyahFrom : " + recAyahFrom);
                            Log.d("QAAF", "AyahTo : " + recAyahTo);
                        }
                    }

                    revSurahFrom = "";
                    revSurahTo = "";
                    revAyahFrom = "";
                    revAyahTo = "";
                    revQ = 0.0;
                    revQty = 0.0;

                    // Revision is read the same way with its own defaults, so either part can be
                    // absent on its own.
                    final Element revision = (Element) evalItem.getElementsByTagName("Revision").item(0);
                    if (revision != null) {
                        Element evalRow = (Element) revision.getElementsByTagName("EvalRow").item(0);
                        if (evalRow != null) {
                            revSurahFrom = getValue(evalRow, "SurahFrom").trim();
                            revSurahTo = getValue(evalRow, "SurahTo").trim();
                            revAyahFrom = getValue(evalRow, "AyahFrom").trim();
                            revAyahTo = getValue(evalRow, "AyahTo").trim();
                            revQ = Double.valueOf(getValue(evalRow, "Mark"));
                            revQty = Double.valueOf(getValue(evalRow, "Page"));

                            Log.d("QAAF", "Revision SurahFrom : " + revSurahFrom);
                            Log.d("QAAF", "Revision SurahTo : " + revSurahTo);
                            Log.d("QAAF", "AyahFrom : " + revAyahFrom);
                            Log.d("QAAF", "AyahTo : " + revAyahTo);
                        }
                    }

                    // The boxed Doubles unbox here without a NullPointerException because each one
                    // was given a value above.
                    schs.add(new ScheduleClass(evalID, evalDate, recSurahFrom, recSurahTo, recAyahFrom, recAyahTo,
                            revSurahFrom, revSurahTo, revAyahFrom, revAyahTo, recQty, recQ, revQty, revQ, attendance));
                }
            }
        }
        return schs;
    }
}
