/*
 * Bundles a done marker string with a list of matching verses. The list reference passed in is
 * kept and returned as is, and no setters exist.
 */
package com.pelvatro.dataModels;

import java.util.List;

public class DeepSearch {
    public String done;
    public List<DeepSearchModel> deepSearchModelList;

    public DeepSearch(String done, List<DeepSearchModel> deepSearchModelList){
        this.done = done;
        this.deepSearchModelList = deepSearchModelList;
    }

    public String getDone(){
        return this.done;
    }

    public List<DeepSearchModel> getDeepSearchModelList(){
        return this.deepSearchModelList;
    }
}
