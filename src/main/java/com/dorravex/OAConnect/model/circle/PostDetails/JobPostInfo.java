/*
 * Holds the personal and job-seeking fields of a job post as strings and fills them from a JSON
 * detail string. getPostJsonObject reads each field by key, writes it over the current value and
 * returns the same object, so a caller can create an instance and parse it in one expression. The
 * getters and setters read and replace the fields without checks or conversion.
 */
package com.dorravex.OAConnect.model.circle.PostDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class JobPostInfo extends BasePostInfo{
    /**
     * Every field starts as an empty string, so an instance that was never parsed, or whose parse
     * failed early, returns "" from its getters rather than null.
     */
    private String name = "";
    private String sex = "";
    private String age = "";
    private String birthYear = "";
    private String work_year = "";
    private String phone = "";
    private String remark = "";
    private String expectPositionName = "";
    private String expectedPosition = "";
    private String expectedArea = "";
    private String expectedSalary = "";
    private String degree = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public String getWork_year() {
        return work_year;
    }

    public void setWork_year(String work_year) {
        this.work_year = work_year;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getExpectPositionName() {
        return expectPositionName;
    }

    public void setExpectPositionName(String expectPositionName) {
        this.expectPositionName = expectPositionName;
    }

    public String getExpectedPosition() {
        return expectedPosition;
    }

    public void setExpectedPosition(String expectedPosition) {
        this.expectedPosition = expectedPosition;
    }

    public String getExpectedArea() {
        return expectedArea;
    }

    public void setExpectedArea(String expectedArea) {
        this.expectedArea = expectedArea;
    }

    public String getExpectedSalary() {
        return expectedSalary;
    }

    public void setExpectedSalary(String expectedSalary) {
        this.expectedSalary = expectedSalary;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    /**
     * Parses jsonStr and assigns fields in the order written below; getString throws JSONException
     * on a missing key, and that exception is caught here. Fields assigned before the failing key
     * keep their new values and the rest keep their old ones. For example, if "degree" is absent,
     * the four expected-job fields are updated while name through remark stay as they were. Text
     * that is not valid JSON fails in the constructor and leaves every field unchanged.
     */
    public JobPostInfo getPostJsonObject(String jsonStr){
        try {
            JSONObject detailJsonObjs = new JSONObject(jsonStr);
            expectPositionName = detailJsonObjs.getString("expectPositionName");
            expectedPosition = detailJsonObjs.getString("expectedPosition");
            expectedArea = detailJsonObjs.getString("expectedArea");
            expectedSalary = detailJsonObjs.getString("expectedSalary");
            degree = detailJsonObjs.getString("degree");
            name = detailJsonObjs.getString("name");
            sex = detailJsonObjs.getString("sex");
            age = detailJsonObjs.getString("age");
            birthYear = detailJsonObjs.getString("birthYear");
            // Key names differ from field names here: work_year is read from "workYear", and
            // below, remark is read from "selfExplain".
            work_year = detailJsonObjs.getString("workYear");
            phone = detailJsonObjs.getString("phone");
            remark = detailJsonObjs.getString("selfExplain");

        } catch (JSONException e) {
            // The error is only printed, so the caller still receives this object and cannot tell
            // a partial parse from a full one.
            e.printStackTrace();
        }
        return this;
    }
}
