/*
 * Carries the song query's date and category code and writes both into the inherited query map
 * whenever getQueryMap is called.
 */
package net.briveria.fairytales.fragment.songs;

import com.lorrano.httpmodule.entity.BaseRequest;

import java.util.Map;

public class SongsRequest extends BaseRequest {
    /**
     * ptime: 时间
     * catecode: 分类码
     */
    public String ptime="";
    public String catecode="";

    @Override
    public Map<String, String> getQueryMap() {
        // Both keys are written on every call, so unset values go out as empty strings; put
        // replaces earlier values, so repeated calls leave one entry per key.
        queryMap.put("ptime",this.ptime);
        queryMap.put("catecode",this.catecode);
        return super.getQueryMap();
    }
}
