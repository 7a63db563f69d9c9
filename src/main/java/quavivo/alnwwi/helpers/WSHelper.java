/*
 * Calls SOAP operations of a remote web service through ksoap2 and turns the responses into the
 * app's model lists with XMLParser. Each public method builds a request carrying the school name,
 * mobile and national id, wraps it in an envelope from getSoapSerializationEnvelope, posts it to
 * URL with the SOAP action NAMESPACE plus the operation name, and hands the response text to a
 * parser. Network and SOAP errors are caught and printed, so callers receive an empty list, or
 * null for a reply, instead of an exception.
 */
package quavivo.alnwwi.helpers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Vector;

import quavivo.alnwwi.model.ChildClass;
import quavivo.alnwwi.model.MessageClass;
import quavivo.alnwwi.model.ScheduleClass;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WSHelper {
	private static final String URL = "https://ws.school-service.example/webservice.asmx?WSDL";
	private static final String NAMESPACE = "http://ws.school-service.example/";
	
	/**
	 * 110 is the ksoap2 value for SOAP 1.1; dotNet selects the encoding .NET services expect,
	 * implicitTypes leaves out xsi:type attributes, and turning adornments off drops id and root
	 * attributes from the request.
	 */
	private static final SoapSerializationEnvelope getSoapSerializationEnvelope(SoapObject soapRequest) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setAddAdornments(false);
		
		envelope.setOutputSoapObject(soapRequest);
		return envelope;				
	}
	
	
	/**
	 * Returns an empty list when the call fails or yields no result; otherwise whatever
	 * XMLParser.xmlToChilds builds from the response text.
	 */
	public static ArrayList<ChildClass> getAllChilds(String schoolCode, String nationalID, String mobile) {
		ArrayList<ChildClass> childs = new ArrayList<ChildClass>();
		
		SoapObject request = new SoapObject(NAMESPACE, "GetAllChildren ");
		request.addProperty("strSchoolName", schoolCode);
		request.addProperty("strMobile", mobile);
		request.addProperty("strNationalIDNumber", nationalID);
		
		Log.d("QAAF", "Soup request : "+ request.toString());
		
		SoapSerializationEnvelope envelope = getSoapSerializationEnvelope(request);												
		HttpTransportSE transport = new HttpTransportSE(URL);
		Object soapResponse = null;
		
		try {
			transport.call(NAMESPACE+"GetAllChildren ", envelope);
            // With a null response the log line throws inside the try; soapResponse is still null,
            // so the empty list is returned.
            soapResponse = envelope.getResponse();
            Log.d("QAAF", "Soup response : "+ soapResponse.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		if (soapResponse!=null) {
			childs = XMLParser.xmlToChilds(soapResponse.toString());
		}
				
		return childs;		
	}
	
	/**
	 * The two dates are sent unchanged as text, so they must already be in the form the service
	 * accepts; the result is parsed by xmlToSchs.
	 */
	public static ArrayList<ScheduleClass> getMarks(String schoolName, String nationalID, String mobile, String fromDate, String toDate) {
		ArrayList<ScheduleClass> marks = new ArrayList<ScheduleClass> ();
		
		SoapObject request = new SoapObject(NAMESPACE, "GetMarks ");
		request.addProperty("strSchoolName", schoolName);
		request.addProperty("strMobile", mobile);
		request.addProperty("strNationalIDNumber", nationalID);
		request.addProperty("strFromDate", fromDate);
		request.addProperty("strToDate", toDate);					
		
		Log.d("QAAF", "Soup request : "+ request.toString());
		
		SoapSerializationEnvelope envelope = getSoapSerializationEnvelope(request);												
		HttpTransportSE transport = new HttpTransportSE(URL);
		Object soapResponse = null;
		
		try {
			transport.call(NAMESPACE+"GetMarks ", envelope);
            soapResponse = envelope.getResponse();
            Log.d("QAAF", "Soup response : "+ soapResponse.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		if (soapResponse!=null) {
			marks = XMLParser.xmlToSchs(soapResponse.toString());
		}
		
		return marks;
	}
	
	/**
	 * Same flow as getMarks, parsed by xmlToMsgs.
	 */
	public static ArrayList<MessageClass> getPrivateMessages(String schoolName, String nationalID, String mobile, String fromDate, String toDate) {
		ArrayList<MessageClass> messages = new ArrayList<MessageClass> ();
		
		SoapObject request = new SoapObject(NAMESPACE, "GetPrivateMessage");
		request.addProperty("strSchoolName", schoolName);
		request.addProperty("strMobile", mobile);
		request.addProperty("strNationalIDNumber", nationalID);
		request.addProperty("strFromDate", fromDate);
		request.addProperty("strToDate", toDate);		
		
		Log.d("QAAF", "Soup request : "+ request.toString());
		
		SoapSerializationEnvelope envelope = getSoapSerializationEnvelope(request);												
		HttpTransportSE transport = new HttpTransportSE(URL);
		Object soapResponse = null;
		
		try {
			transport.call(NAMESPACE+"GetPrivateMessage", envelope);
            soapResponse = envelope.getResponse();
            Log.d("QAAF", "Soup response : "+ soapResponse.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		if (soapResponse!=null) {
			messages = XMLParser.xmlToMsgs(soapResponse.toString());
		}
		
		return messages;
	}
	
	/**
	 * Returns the service's answer as text, or null when the call fails or yields nothing.
	 */
	public static String replyPrivateMessage(String schoolCode, String nationalID, String mobile, String msgID, String replyText, String mDate){		
		SoapObject request = new SoapObject(NAMESPACE, "ReplyPrivateMessage");
		request.addProperty("strSchoolName", schoolCode);
		request.addProperty("strMobile", mobile);
		request.addProperty("strNationalIDNumber", nationalID);
		request.addProperty("strMessageID", msgID);
		request.addProperty("strReply", replyText);
		request.addProperty("strDate", mDate);
		
		Log.d("QAAF", "Soup request : "+ request.toString());
		
		SoapSerializationEnvelope envelope = getSoapSerializationEnvelope(request);												
		HttpTransportSE transport = new HttpTransportSE(URL);
		String reply = null; 
		
		try {
			transport.call(NAMESPACE+"ReplyPrivateMessage", envelope);
			Object response = envelope.getResponse();
			// ksoap2 returns a Vector when the response holds several values; its first element is
			// taken as the reply, a single value is used directly, and an empty Vector leaves
			// reply null.
			Vector r = response instanceof Vector ? (Vector)response : null;
			 if (r!=null && r.size()>0) {
				 reply = r.get(0).toString();
			 } else if (r==null && response!=null) {
				 reply = response.toString();
			 }
            Log.d("QAAF", "Soup response : "+ reply);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return reply;
	}
	
}
