/*
 * Stores and reads the app's local copy of users, children, marks and messages in a SQLite
 * database that SQLiteAssetHelper opens from the bundled asset named by DB_NAME. Each table has
 * single-row save methods that insert one row, plural save methods that loop over a list and call
 * them, read methods that map cursor rows into model objects, and clear methods that empty the
 * whole table. Marks and messages are keyed by the child id the caller passes, not by any id held
 * in the model object. Most methods open a handle and close it before returning, so no open
 * connection is shared between calls.
 */
package quavivo.alnwwi.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

import quavivo.alnwwi.model.ChildClass;
import quavivo.alnwwi.model.MessageClass;
import quavivo.alnwwi.model.PersonClass;
import quavivo.alnwwi.model.ScheduleClass;

public class DBHelper extends SQLiteAssetHelper {
	/**
	 * Passed to SQLiteAssetHelper as the schema version it compares against the copy already
	 * installed on the device.
	 */
	static final int VERSION = 1;
	static final String DB_NAME = "Qaaf.sqlite";

	public DBHelper (Context context) {

		super (context, DB_NAME, null, VERSION);

	}

	/**
	 * Returns null when no users row has this userid; otherwise only the userid and mobile columns
	 * are copied into the PersonClass, and if several rows match, the first one is used.
	 */
	public PersonClass getUser (String Nid) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM users where userid = ?";
		// String.valueOf on a null String gives the text "null", so a null argument searches for
		// that literal rather than failing; the same holds for every query in this class.
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(Nid) });
		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		int nidResult = c.getColumnIndex("userid");
		int mobileResult = c.getColumnIndex("mobile");

		PersonClass p = new PersonClass();
		p.setNationalId(c.getString(nidResult));
		p.setMobile(c.getString(mobileResult));
		c.close();
		return p;
	}


	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails; no check for
	 * an existing userid is made first.
	 */
	public long saveUser (String Nid, String mobile) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("userid", Nid);
		cv.put("mobile", mobile);
		long id = db.insert("users", null, cv);
		db.close();
		return id;
	}

	/**
	 * Removes the user and every children row whose fatherid equals the same id; marks and
	 * messages rows of those children are left in their tables.
	 */
	public void delUser (String Nid) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("users", "userid = ?", new String[] { String.valueOf(Nid) });
		db.delete("children", "fatherid = ?", new String[] { String.valueOf(Nid) });
		db.close();
	}

	/**
	 * Returns the father's children in cursor order; with no match, moveToFirst leaves the cursor
	 * past the end, the loop never runs and the list is empty.
	 */
	public ArrayList<ChildClass> getChilds (String fid) {
		ArrayList<ChildClass> Childs = new ArrayList<ChildClass>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM children WHERE fatherid = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(fid) });
		// Only the SQL template is logged; the bound father id is not part of this string.
		Log.d("QAAF", "SQL : " + sql);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			int nameResult = c.getColumnIndex("childname");
			int IDResult = c.getColumnIndex("childid");
			int fatherIDResult = c.getColumnIndex("fatherid");
			Childs.add(new ChildClass(c.getString(nameResult), c
					.getString(IDResult), c.getString(fatherIDResult)));
			c.moveToNext();
		}
		c.close();
		db.close();

		return Childs;
	}

	/**
	 * Returns the fatherid of the first child row with this childid, or null when there is none.
	 */
	public String getFatherId (String cid) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT fatherid FROM children WHERE childid = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(cid) });
		String fid = null;
		if (c.moveToFirst()) {
			fid = c.getString(0);
		}
		c.close();
		db.close();
		return fid;

	}

	public long saveChild (String name, String id, String fatherid) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("childname", name);
		cv.put("childid", id);
		cv.put("fatherid", fatherid);
		long childId = db.insert("children", null, cv);
		db.close();
		return childId;
	}

	/**
	 * Every child is stored under fid rather than the father id held in the ChildClass; each
	 * insert opens and closes the database on its own, so a failed row only yields -1 inside
	 * saveChild and the loop continues.
	 */
	public void saveChilds (ArrayList<ChildClass> Childs, String fid) {
		for (int i = 0; i < Childs.size(); i++) {
			saveChild(Childs.get(i).getName(), Childs.get(i).getNationalId(), fid);
		}
	}

	/**
	 * A null where clause makes delete remove all rows of the table.
	 */
	public void clearChildsTable () {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("children", null, null);
		db.close();
	}

	/**
	 * Builds one ScheduleClass per marks row of the child, in descending evalid order as the query
	 * sorts them; the child id comes from the argument, not from the row.
	 */
	public ArrayList<ScheduleClass> getMarks (String child) {
		ArrayList<ScheduleClass> marks = new ArrayList<ScheduleClass>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM marks WHERE childid = ? ORDER BY evalid DESC";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(child) });
		c.moveToFirst();
		while (!c.isAfterLast()) {
			ScheduleClass S = new ScheduleClass();
			S.setEvalid(c.getString(c.getColumnIndex("evalid")));
			S.setEvalDate(c.getString(c.getColumnIndex("evalDate")));
			S.setChildId(child);
			S.setStudentStatus(c.getString(c.getColumnIndex("attendance")));
			S.setRecSurahFrom(c.getString(c.getColumnIndex("recitsurahfrom")));
			S.setRecAyahFrom(c.getString(c.getColumnIndex("recitayahfrom")));
			S.setRecSurahTo(c.getString(c.getColumnIndex("recitasurahto")));
			S.setRecAyahTo(c.getString(c.getColumnIndex("recitayahto")));
			// The mark and page columns must hold numeric text: Double.valueOf("4.5") gives 4.5,
			// while null or other text throws and ends the whole read.
			S.setSaveQuality(Double.valueOf(c.getString(c.getColumnIndex("recitmark"))));
			S.setSaveQuantity(Double.valueOf(c.getString(c.getColumnIndex("recitpage"))));
			S.setRevSurahFrom(c.getString(c.getColumnIndex("revisesurahfrom")));
			S.setRevAyaFrom(c.getString(c.getColumnIndex("reviseayahfrom")));
			S.setRevSurahTo(c.getString(c.getColumnIndex("revisesurahto")));
			S.setRevAyaTo(c.getString(c.getColumnIndex("reviseyahto")));
			S.setReviewQuality(Double.valueOf(c.getString(c.getColumnIndex("revisemark"))));
			S.setReviewQuantity(Double.valueOf(c.getString(c.getColumnIndex("revisepage"))));
			marks.add(S);
			c.moveToNext();
		}
		c.close();
		db.close();
		return marks;
	}

	/**
	 * Column names written here must match those read in getMarks, such as recitasurahto and
	 * reviseyahto, or a saved mark comes back without those fields; cid replaces any child id in
	 * S.
	 */
	public long saveMark (ScheduleClass S, String cid) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("evalid", S.getEvalid());
		cv.put("childid", cid);
		cv.put("evalDate", S.getEvalDate());
		cv.put("attendance", S.getStudentStatus());
		cv.put("recitsurahfrom", S.getRecSurahFrom());
		cv.put("recitayahfrom", S.getRecAyahFrom());
		cv.put("recitasurahto", S.getRecSurahTo());
		cv.put("recitayahto", S.getRecAyahTo());
		cv.put("recitmark", S.getSaveQuality());
		cv.put("recitpage", S.getSaveQuantity());
		cv.put("revisesurahfrom", S.getRevSurahFrom());
		cv.put("reviseayahfrom", S.getRevAyaFrom());
		cv.put("revisesurahto", S.getRevSurahTo());
		cv.put("reviseyahto", S.getRevAyaTo());
		cv.put("revisemark", S.getReviewQuality());
		cv.put("revisepage", S.getReviewQuantity());
		long markId = db.insert("marks", null, cv);
		db.close();
		return markId;
	}

	/**
	 * All marks go under cid, one separate insert per item.
	 */
	public void saveMarks (ArrayList<ScheduleClass> S, String cid) {
		for (int i = 0; i < S.size(); i++) {
			saveMark(S.get(i), cid);
		}
	}

	public void clearMarksTable () {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("marks", null, null);
		db.close();
	}

	/**
	 * Messages come back in descending msgID order; msgID, readflag and replyflag must hold
	 * integer text, since Integer.valueOf throws on null or other text.
	 */
	public ArrayList<MessageClass> getMsgs (String cid) {
		ArrayList<MessageClass> msgs = new ArrayList<MessageClass>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM messages WHERE childid = ? ORDER BY msgID DESC";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(cid) });
		c.moveToFirst();
		while (!c.isAfterLast()) {
			MessageClass M = new MessageClass();
			M.setMsgid(Integer.valueOf(c.getString(c.getColumnIndex("msgID"))));
			M.setChildid(c.getString(c.getColumnIndex("childid")));
			M.setDate(c.getString(c.getColumnIndex("msgdate")));
			M.setTitle(c.getString(c.getColumnIndex("remarktitle")));
			M.setText(c.getString(c.getColumnIndex("remarks")));
			M.setReplyDate(c.getString(c.getColumnIndex("replydate")));
			M.setReadflag(Integer.valueOf(c.getString(c.getColumnIndex("readflag"))));
			M.setReplyflag(Integer.valueOf(c.getString(c.getColumnIndex("replyflag"))));
			msgs.add(M);
			c.moveToNext();
		}
		c.close();
		db.close();
		return msgs;
	}

	/**
	 * Returns 0 both when the row's readflag is 0 and when no row matches msgID and childid, so a
	 * caller cannot tell a missing message from one whose flag is 0.
	 */
	public int getReadFlag (String msgId, String cid) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT readflag FROM messages WHERE msgID = ? and childid = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(msgId), String.valueOf(cid) });
		if (c.moveToFirst()) {
			int flag = Integer.valueOf(c.getString(0));
			c.close();
			return flag;
		} else {
			c.close();
			return 0;
		}
	}

	/**
	 * Same contract as getReadFlag, reading replyflag instead.
	 */
	public int getReplyFlag (String msgId, String cid) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT replyflag FROM messages WHERE msgID = ? and childid = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(msgId), String.valueOf(cid) });
		if (c.moveToFirst()) {
			int flag = Integer.valueOf(c.getString(0));
			c.close();
			return flag;
		} else {
			c.close();
			return 0;
		}
	}

	/**
	 * Sets readflag on the row matching both ids and returns the number of rows changed, so 0
	 * means no such message; the flag is stored as the given text.
	 */
	public long updateReadFlag (String msgId, String cid, String flag) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("readflag", flag);
		long M = db.update("messages", cv, "msgID = ? and childid = ?", new String[] { String.valueOf(msgId), String.valueOf(cid) });
		db.close();
		return M;
	}

	/**
	 * Same as updateReadFlag, for replyflag.
	 */
	public long updateReplyFlag (String msgId, String cid, String flag) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("replyflag", flag);
		long M = db.update("messages", cv, "msgID = ? and childid = ?", new String[] { String.valueOf(msgId), String.valueOf(cid) });
		db.close();
		return M;
	}

	/**
	 * msgID comes from the model and childid from cid; returns the new row id or -1 on failure.
	 */
	public long saveMsg (MessageClass M, String cid) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("msgID", M.getMsgid());
		cv.put("childid", cid);
		cv.put("msgdate", M.getDate());
		cv.put("remarktitle", M.getTitle());
		cv.put("remarks", M.getText());
		cv.put("replydate", M.getReplyDate());
		cv.put("readflag", M.getReadflag());
		cv.put("replyflag", M.getReplyflag());
		long msgID = db.insert("messages", null, cv);
		db.close();
		return msgID;
	}

	public void saveMsgs (ArrayList<MessageClass> msgs, String cid) {
		for (int i = 0; i < msgs.size(); i++) {
			saveMsg(msgs.get(i), cid);
		}
	}

	/**
	 * Deletes every message regardless of child.
	 */
	public void clearMsgsTable () {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("messages", null, null);
		db.close();
	}

}
