/*
 * Models the company detail reply as Gson fills it: a wrapper around one info object. That object
 * holds the company's profile, its certification, the admin's contact, and, for non-members, a
 * relation label and an enterprise window of function items. Profile fields have getters and
 * setters, but auth, the admin fields, isJoin, relation and business have only getters, so they
 * come only from the reply. No field has a default, so a key the reply lacks leaves null, or false
 * for isJoin.
 */
package com.dorravex.OAConnect.model.company;

import java.io.Serializable;
import java.util.List;

/**
 * 企业详情（企业详情请求的 domains，Gson 读取）。info is null when the reply carries none.
 */
public class CompanyDetailsInfo {
    private CompanyInfo info;

    public CompanyInfo getInfo() {
        return info;
    }

    /**
     * 企业信息。auth is the certification status ("-1" none, "0" in review, "8" certified); isJoin
     * tells whether the current user is a member; relation is the customer label a non-member sees;
     * business is the enterprise window shown to non-members.
     */
    public static class CompanyInfo implements Serializable {
        /**
         * Each Serializable class here, nested ones included, pins its own UID, because Java
         * serialization checks it per class. The outer wrapper is not Serializable, so only info
         * and the classes inside it can be serialized.
         */
        private static final long serialVersionUID = 1L;
        private String title;
        private String headIcon;
        private String industry;
        private String province;
        private String city;
        private String country;
        private String address;
        private String tel;
        private String site;
        /**
         * Kept as text, so checks compare strings such as "8". null, or any value outside the
         * three listed, matches none of the states.
         */
        private String auth;
        private String adminJID;
        private String adminName;
        private String adminPhone;
        /**
         * The accessor is isIsJoin because the field is already named isJoin. A missing key leaves
         * false, which reads as not a member.
         */
        private boolean isJoin;
        private String relation;
        /**
         * null when the reply has no business key, so getBusiness returns null then.
         */
        private companyEnterpriseWindowInfo business;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHeadIcon() {
            return headIcon;
        }

        public void setHeadIcon(String headIcon) {
            this.headIcon = headIcon;
        }

        public String getIndustry() {
            return industry;
        }

        public void setIndustry(String industry) {
            this.industry = industry;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getSite() {
            return site;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public String getAuth() {
            return auth;
        }

        public String getAdminJID() {
            return adminJID;
        }

        public String getAdminName() {
            return adminName;
        }

        public String getAdminPhone() {
            return adminPhone;
        }

        public boolean isIsJoin() {
            return isJoin;
        }

        public String getRelation() {
            return relation;
        }

        public companyEnterpriseWindowInfo getBusiness() {
            return business;
        }

        /**
         * 企业窗：标题和功能项
         */
        public static class companyEnterpriseWindowInfo implements Serializable {
            private static final long serialVersionUID = 1L;
            private String funcTitle;
            /**
             * null, not an empty list, when the reply lacks the func key.
             */
            private List<companyEnterpriseWindowItemInfo> func;

            public String getFuncTitle() {
                return funcTitle;
            }

            public List<companyEnterpriseWindowItemInfo> getFunc() {
                return func;
            }

            /**
             * 企业窗功能项。nativeCode names an in-app screen ("suishouji"), else url is opened.
             */
            public static class companyEnterpriseWindowItemInfo implements Serializable {
                private static final long serialVersionUID = 1L;
                private String title;
                private String image;
                private String url;
                private String nativeCode;

                public String getTitle() {
                    return title;
                }

                public String getImage() {
                    return image;
                }

                public String getUrl() {
                    return url;
                }

                public String getNativeCode() {
                    return nativeCode;
                }
            }
        }
    }
}
