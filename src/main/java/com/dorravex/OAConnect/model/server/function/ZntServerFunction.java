/*
 * Holds a titled group of function items, a public flag and a bottom-line flag, and turns the
 * number of items into a view type used to choose a layout.
 */
package com.dorravex.OAConnect.model.server.function;

import java.io.Serializable;
import java.util.List;

public class ZntServerFunction implements Serializable
{
    String          title = "";//name
    private boolean isPublic ;
    List<ZntServerFunction_Item> data ;
    /**
     * Defaults to true, so a group shows its bottom line unless setBottomLine(false) is called.
     */
    private boolean isBottomLine = true ;
    
    public String getTitle()
    {
        return title;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public boolean isPublic()
    {
        return isPublic;
    }
    
    public void setPublic(boolean aPublic)
    {
        isPublic = aPublic;
    }
    
    public List<ZntServerFunction_Item> getData()
    {
        return data;
    }
    
    public void setData(List<ZntServerFunction_Item> data)
    {
        this.data = data;
    }
    
    public boolean isBottomLine()
    {
        return isBottomLine;
    }
    
    public void setBottomLine(boolean bottomLine)
    {
        isBottomLine = bottomLine;
    }
    
    /**
     * Maps the item count to a view type: 0 items gives -1, 1 gives 1, 2 gives 2, and 3 or more
     * gives 3 (for example, 5 items gives 3); data must be set first because size() is called on
     * it directly.
     */
    public int getViewType(){
    	int type = 3 ;
    	if(data.size() == 0){
    		type = -1 ;
    	}else{
    		if(data.size() == 1){
    			type = 1 ;
    		}else{
    			if(data.size() == 2){
    				type = 2 ;
        		}else{
        			type = 3 ;
        		}
    		}
    	}
    	
		return type;
    	
    }
}
