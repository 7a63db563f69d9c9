/*
 * Holds one evaluation entry: its ID, date and status, then a reciting range and a revision range
 * given as from/to surah and ayah strings, then four numbers. It is a mutable holder with a getter
 * and a setter for every field and no checks on any value.
 */
package quavivo.alnwwi.model;

public class ScheduleClass {
    /**
     * childId has no constructor parameter, so it stays null until setChildId is called, even on
     * objects built by xmlToSchs.
     */
    String childId, evalid, evalDate, recSurahFrom, recSurahTo, revSurahFrom, revSurahTo, studentStatus, recAyahFrom, recAyahTo, revAyaFrom, revAyaTo;
    double saveQuantity, saveQuality, reviewQuantity, reviewQuality;

    /**
     * Neighbouring parameters share types, so swapping two of them still compiles. xmlToSchs
     * passes Page as saveQuantity and Mark as saveQuality, then the same pair for the review
     * fields, with studentStatus last. For example, a reciting Mark of 4.5 with Page 2 gives
     * saveQuality 4.5 and saveQuantity 2.0.
     */
    public ScheduleClass(String evalid, String evalDate, String recSurahFrom, String recSurahTo,
                         String recAyahFrom, String recAyahTo,
                         String revSurahFrom, String revSurahTo,
                         String revAyaFrom, String revAyaTo,
                         double saveQuantity, double saveQuality,
                         double reviewQuantity, double reviewQuality,
                         String studentStatus) {
        this.evalid = evalid;
        this.evalDate = evalDate;
        this.recSurahFrom = recSurahFrom;
        this.recSurahTo = recSurahTo;
        this.recAyahFrom = recAyahFrom;
        this.recAyahTo = recAyahTo;
        this.revSurahFrom = revSurahFrom;
        this.revSurahTo = revSurahTo;
        this.revAyaFrom = revAyaFrom;
        this.revAyaTo = revAyaTo;
        this.saveQuantity = saveQuantity;
        this.saveQuality = saveQuality;
        this.reviewQuantity = reviewQuantity;
        this.reviewQuality = reviewQuality;
        this.studentStatus = studentStatus;
    }

    /**
     * Leaves every String null and every double 0.0. The parsed path uses empty strings for
     * missing parts instead, so code that fills this through setters must handle the nulls.
     */
    public ScheduleClass() {

    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getEvalid() {
        return evalid;
    }

    public void setEvalid(String evalid) {
        this.evalid = evalid;
    }

    public String getEvalDate() {
        return evalDate;
    }

    public void setEvalDate(String evalDate) {
        this.evalDate = evalDate;
    }

    public String getRecSurahFrom() {
        return recSurahFrom;
    }

    public void setRecSurahFrom(String recSurahFrom) {
        this.recSurahFrom = recSurahFrom;
    }

    public String getRecSurahTo() {
        return recSurahTo;
    }

    public void setRecSurahTo(String recSurahTo) {
        this.recSurahTo = recSurahTo;
    }

    public String getRecAyahFrom() {
        return recAyahFrom;
    }

    public void setRecAyahFrom(String recAyahFrom) {
        this.recAyahFrom = recAyahFrom;
    }

    public String getRecAyahTo() {
        return recAyahTo;
    }

    public void setRecAyahTo(String recAyahTo) {
        this.recAyahTo = recAyahTo;
    }

    public String getRevSurahFrom() {
        return revSurahFrom;
    }

    public void setRevSurahFrom(String revSurahFrom) {
        this.revSurahFrom = revSurahFrom;
    }

    public String getRevSurahTo() {
        return revSurahTo;
    }

    public void setRevSurahTo(String revSurahTo) {
        this.revSurahTo = revSurahTo;
    }

    public String getRevAyaFrom() {
        return revAyaFrom;
    }

    public void setRevAyaFrom(String revAyaFrom) {
        this.revAyaFrom = revAyaFrom;
    }

    public String getRevAyaTo() {
        return revAyaTo;
    }

    public void setRevAyaTo(String revAyaTo) {
        this.revAyaTo = revAyaTo;
    }

    /**
     * When built by xmlToSchs, this holds the reciting Page value, or 0.0 if that item had no
     * reciting row.
     */
    public double getSaveQuantity() {
        return saveQuantity;
    }

    public void setSaveQuantity(double saveQuantity) {
        this.saveQuantity = saveQuantity;
    }

    public double getSaveQuality() {
        return saveQuality;
    }

    public void setSaveQuality(double saveQuality) {
        this.saveQuality = saveQuality;
    }

    public double getReviewQuantity() {
        return reviewQuantity;
    }

    public void setReviewQuantity(double reviewQuantity) {
        this.reviewQuantity = reviewQuantity;
    }

    public double getReviewQuality() {
        return reviewQuality;
    }

    public void setReviewQuality(double reviewQuality) {
        this.reviewQuality = reviewQuality;
    }

    /**
     * When built by xmlToSchs, this holds the trimmed AttendanceStatus text.
     */
    public String getStudentStatus() {
        return studentStatus;
    }

    public void setStudentStatus(String studentStatus) {
        this.studentStatus = studentStatus;
    }
}
