/*
 * Thin wrapper over a String-to-Object map: put chains by returning this, and forEach hands each
 * entry to a HeaderVisitor. The map passed to the constructor is stored as is, so its owner sees
 * every put; visit order follows that map, which for the default HashMap is unspecified.
 */
package com.ximalaya.ting.android.upload.e;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class HeaderMap {

    private Map<String,Object> headers;

    public HeaderMap(){
        this(new HashMap<String, Object>());
    }

    public HeaderMap(Map<String, Object> headers) {
        this.headers = headers;
    }

    public HeaderMap put(String key,Object value){
        headers.put(key,value);
        return this;
    }

    public void forEach(HeaderVisitor visitor){
        for (Iterator<Map.Entry<String, Object>> iterator = headers.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Object> next = iterator.next();
            visitor.accept(next.getKey(),next.getValue());
        }
    }

    public Object get(String key){
        return headers.get(key);
    }

    public interface HeaderVisitor{
        void accept(String key, Object value);
    }
}
