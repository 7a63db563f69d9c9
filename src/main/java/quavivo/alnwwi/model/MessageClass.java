/*
 * Plain holder for one message row, read and written through getters and setters. The
 * five-argument constructor sets only the id, the two dates, the title and the text.
 */
package quavivo.alnwwi.model;

/**
 * One message of the school to a child. The flags are 1 once the message is read or replied to.
 */
public class MessageClass {
    /**
     * The int flags default to 0, the unread and unreplied state; ReplyActivity writes "1" for
     * replied through DBHelper.
     */
    int msgid, readflag, replyflag;
    String childid, date, replyDate, title, text;

    public MessageClass() {
    }

    /**
     * childid, readflag and replyflag are not set here: childid stays null and both flags stay 0
     * until their setters are called.
     */
    public MessageClass(int msgid, String date, String replyDate, String title, String text) {
        this.msgid = msgid;
        this.date = date;
        this.replyDate = replyDate;
        this.title = title;
        this.text = text;
    }

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public String getChildid() {
        return childid;
    }

    public void setChildid(String childid) {
        this.childid = childid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReplyDate() {
        return replyDate;
    }

    public void setReplyDate(String replyDate) {
        this.replyDate = replyDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getReadflag() {
        return readflag;
    }

    public void setReadflag(int readflag) {
        this.readflag = readflag;
    }

    public int getReplyflag() {
        return replyflag;
    }

    public void setReplyflag(int replyflag) {
        this.replyflag = replyflag;
    }
}
