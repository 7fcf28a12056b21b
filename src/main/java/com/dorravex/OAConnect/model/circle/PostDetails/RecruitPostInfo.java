package com.dorravex.OAConnect.model.circle.PostDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recruit (招聘) post details. salaryRange, workArea and workYear are codes that the lookups turn into text. Every field starts as an empty string, so getters return "" rather than
 * null until the object is parsed or set.
 */
public class RecruitPostInfo extends BasePostInfo {
    private String jobName = "";
    private String company = "";
    private String salaryRange = "";
    private String address = "";
    private String phone = "";
    private String work_year = "";
    private String requirement = "";
    private String contacts = "";

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getSalaryRange() {
        return salaryRange;
    }

    public void setSalaryRange(String salaryRange) {
        this.salaryRange = salaryRange;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWork_year() {
        return work_year;
    }

    public void setWork_year(String work_year) {
        this.work_year = work_year;
    }

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    /**
     * Fills this object in place from a JSON string and returns it for chaining. Keys are read in
     * the order below. The first missing key throws and is logged; that field and every later one
     * keep their previous values.
     */
    public RecruitPostInfo getPostJsonObject(String jsonStr){
        try {
            JSONObject detailJsonObjs = new JSONObject(jsonStr);
            jobName = detailJsonObjs.getString("jobName");
            // JSON key "companyName" feeds company.
            company = detailJsonObjs.getString("companyName");
            salaryRange = detailJsonObjs.getString("salaryRange");
            // JSON key "workArea" feeds address.
            address = detailJsonObjs.getString("workArea");
            phone = detailJsonObjs.getString("phone");
            // JSON key "workYear" feeds work_year.
            work_year = detailJsonObjs.getString("workYear");
            requirement = detailJsonObjs.getString("requirement");
            contacts = detailJsonObjs.getString("contacts");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
