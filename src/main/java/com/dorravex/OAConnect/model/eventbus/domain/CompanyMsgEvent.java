/*
 * Event carrying a company's details. The four-argument constructor leaves companyInfo null, so
 * receivers handling both forms must check it before use.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import com.dorravex.OAConnect.model.company.CompanyDetailsInfo;

import java.util.Date;

public class CompanyMsgEvent extends MsgEvent {

    public CompanyDetailsInfo.CompanyInfo companyInfo;

    public CompanyMsgEvent(String mid, String content, Date datetime, int type) {
        super(mid, content, datetime, type);
    }

    public CompanyMsgEvent(String mid, String content, Date datetime, int type, CompanyDetailsInfo.CompanyInfo companyInfo) {
        super(mid, content, datetime, type);
        this.companyInfo = companyInfo;
    }
}
