/*
 * Finds the first script tag whose only child is a data node beginning with window.pageConfig and
 * parses the assigned value as a JSON object. The prefix and every "=" are removed and the rest is
 * trimmed, so window.pageConfig = {"a":1} parses to {"a":1}. It returns null when no script
 * matches or when any exception, including a JSON parse error, occurs.
 */
package com.dorravex.OAConnect.webbrowse;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class PageConfigParser {
    /**
     * Lazily created without locking; the parser keeps no other state, so each call is
     * independent.
     */
    static PageConfigParser instance;

    public static PageConfigParser getInstance(){
        if(instance == null){
            instance = new PageConfigParser();
        }
        return instance;
    }

    public JSONObject parsePageConfig(Document doc){
        JSONObject jsonObject = null;
        try{
            Elements elements = doc.getElementsByTag("script");
            if(elements!=null){
                for(Element firstElement:elements){
                    List<Node> listNodes = firstElement.childNodes();
                    // Scripts with zero or several child nodes are skipped, as are scripts with no
                    // body.
                    if(listNodes!=null && listNodes.size()==1){
                        Node node = listNodes.get(0);
                        if(node!=null && node instanceof DataNode){
                            String nodeStr = node.toString();
                            if(!TextUtils.isEmpty(nodeStr) && nodeStr.trim().startsWith("window.pageConfig")){
                                nodeStr = nodeStr.replace("window.pageConfig","").replace("=","").trim();
                                jsonObject = new JSONObject(nodeStr);
                                // Stops at the first match, so later pageConfig scripts are never
                                // read.
                                break;
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return jsonObject;
    }
}
