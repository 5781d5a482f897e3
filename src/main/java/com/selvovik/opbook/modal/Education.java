/*
 * Mutable record of one course and its year of completion. The hand-written getters and setters
 * store and return each value unchanged, including null.
 */
package com.selvovik.opbook.modal;

public class Education {

    /**
     * The upper-case name gives the accessor pair getID and setID rather than getId.
     */
    private Integer ID;
    private String course;
    private Integer yearOfCompletion;

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public Integer getYearOfCompletion() {
        return yearOfCompletion;
    }

    public void setYearOfCompletion(Integer yearOfCompletion) {
        this.yearOfCompletion = yearOfCompletion;
    }
}
