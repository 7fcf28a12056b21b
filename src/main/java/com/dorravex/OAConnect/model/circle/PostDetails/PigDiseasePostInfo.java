/*
 * Holds a disease post's phase number and text, which getPostJsonObject fills from JSON together
 * with the inherited summary field.
 */
package com.dorravex.OAConnect.model.circle.PostDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class PigDiseasePostInfo extends BasePostInfo {
    private int sickPhase = 0;
    private String sickPhaseTitle = "";
    private String content = "";

    public int getSickPhase() {
        // Returns the stored phase minus one, so a stored 3 gives 2 and the default 0 gives -1.
        // setSickPhase stores its argument unchanged, so the offset applies only on read.
        return sickPhase -1;
    }

    public void setSickPhase(int sickPhase) {
        this.sickPhase = sickPhase;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Phases 1 to 5 each pick a fixed title, which is also stored in sickPhaseTitle. Any other
     * phase returns the last stored title, or "" if none was stored: after phase 2, calling
     * setSickPhase(9) still leaves the phase 2 title in place.
     */
    public String getSickPhaseTitle() {
        if(sickPhase == 1){
            sickPhaseTitle = "0-28天哺乳仔猪";
        }
        if(sickPhase == 2){
            sickPhaseTitle = "保育猪";
        }
        if(sickPhase == 3){
            sickPhaseTitle = "中大猪";
        }
        if(sickPhase == 4){
            sickPhaseTitle = "成年母猪";
        }
        if(sickPhase == 5){
            sickPhaseTitle = "成年公猪";
        }
        return sickPhaseTitle;
    }

    /**
     * A missing key, or a sickPhase that is not an integer, stops the parse at that point; earlier
     * assignments stay, the error is printed and this is returned.
     */
    public PigDiseasePostInfo getPostJsonObject(String jsonStr){
        try {
            JSONObject detailJsonObjs = new JSONObject(jsonStr);
            sickPhase = detailJsonObjs.getInt("sickPhase");
            content = detailJsonObjs.getString("content");
            summary = detailJsonObjs.getString("summary");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

}
