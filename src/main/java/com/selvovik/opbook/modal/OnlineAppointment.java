/*
 * Holds one online appointment record as a plain mutable bean. Each field has one getter and one
 * setter that read or assign it directly, with no validation, copying or defaults. Integer IDs sit
 * beside text fields such as dept, doct and slot, and the date is kept both as a Date and as a
 * separate string. The setters never keep these pairs in step, so each pair must be set on its
 * own.
 */
package com.selvovik.opbook.modal;

import java.sql.Timestamp;
import java.util.Date;

public class OnlineAppointment {
    /**
     * Every Integer field starts as null, so unboxing one to int before it is set throws a
     * NullPointerException.
     */
    private Integer ID;
    private Integer deptID;
    private Integer doctID;
    private Date appDate;
    private Integer slotID;
    private String firstName;
    private String lastName;
    /**
     * Flags such as isExist and isAppCreated are Integer, not boolean, so any number or null can
     * be stored.
     */
    private Integer isExist;
    private String emrNo;
    private String email;
    private String mobileNo;
    private Integer isAppCreated;
    private Integer src;
    /**
     * This is a java.sql.Timestamp, while appDate is a java.util.Date; a Timestamp is also a Date,
     * but not the other way round.
     */
    private Timestamp createdByDate;
    private String dept;
    private String doct;
    private String slot;
    private String appDateString;
    private Integer slotNo;

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public Integer getDeptID() {
        return deptID;
    }

    public void setDeptID(Integer deptID) {
        this.deptID = deptID;
    }

    public Integer getDoctID() {
        return doctID;
    }

    public void setDoctID(Integer doctID) {
        this.doctID = doctID;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it through the returned reference
     * changes this object too.
     */
    public Date getAppDate() {
        return appDate;
    }

    public void setAppDate(Date appDate) {
        this.appDate = appDate;
    }

    public Integer getSlotID() {
        return slotID;
    }

    public void setSlotID(Integer slotID) {
        this.slotID = slotID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Integer getIsExist() {
        return isExist;
    }

    public void setIsExist(Integer isExist) {
        this.isExist = isExist;
    }

    public String getEmrNo() {
        return emrNo;
    }

    public void setEmrNo(String emrNo) {
        this.emrNo = emrNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public Integer getIsAppCreated() {
        return isAppCreated;
    }

    public void setIsAppCreated(Integer isAppCreated) {
        this.isAppCreated = isAppCreated;
    }

    public Integer getSrc() {
        return src;
    }

    public void setSrc(Integer src) {
        this.src = src;
    }

    public Timestamp getCreatedByDate() {
        return createdByDate;
    }

    public void setCreatedByDate(Timestamp createdByDate) {
        this.createdByDate = createdByDate;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getDoct() {
        return doct;
    }

    public void setDoct(String doct) {
        this.doct = doct;
    }

    public String getSlot() {
        return slot;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public String getAppDateString() {
        return appDateString;
    }

    /**
     * Setting this leaves appDate unchanged, and setAppDate does not update this string either.
     */
    public void setAppDateString(String appDateString) {
        this.appDateString = appDateString;
    }

    public Integer getSlotNo() {
        return slotNo;
    }

    public void setSlotNo(Integer slotNo) {
        this.slotNo = slotNo;
    }
}
