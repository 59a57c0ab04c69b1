/*
 * Describes one out-of-memory event: a type code, message, stack, thread and process name, plus
 * optional detail objects for too many file descriptors, too many threads or heap exhaustion.
 * serialize writes the whole record, including any non-null detail objects, to JSON through Gson.
 * Each detail class also offers its own map or JSONObject form for callers that build output by
 * hand.
 */
package com.ximalaya.ting.android.mm.model;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.data.SerializableData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OomRecord extends SerializableData
{


    public int type;
    public String msg;
    public String stack;
    public String thread;
    /**
     * Gson uses field names as keys by default, so these snake_case names appear unchanged in the
     * serialized JSON.
     */
    public TooMuchFd too_much_fd;
    public TooMuchThread too_much_thread;
    public HeapNoSpace heap_no_space;

    public String processName;

    public OomRecord()
    {

    }


    @Override
    public String serialize()
    {
        AppMethodBeat.i(23980);
        String result = new Gson().toJson(this);
        AppMethodBeat.o(23980);
        return result;
    }

    /**
     * Returns true for every record, whatever its contents.
     */
    @Override
    public boolean fullSampling()
    {
        return true;
    }




    public static class TooMuchThread {
        public int    threadCount;
        public List<String> allThreadDump;


        /**
         * Builds a new HashMap keyed by the field names. The list is put in as the same reference
         * and may be null.
         */
        public Map<String, Object> toMap(){
            AppMethodBeat.i(23734);
            Map<String, Object> map = new HashMap<>();
            map.put("threadCount", threadCount);
            map.put("allThreadDump", allThreadDump);
            AppMethodBeat.o(23734);
            return map;
        }
    }

    public static class TooMuchFd {
        public int           fdCount;
        public Map<String, String> fdMap;

        /**
         * Same pattern as TooMuchThread.toMap: the count and the fd map go in under their field
         * names, and the map is not copied.
         */
        public Map<String, Object> toMap(){
            AppMethodBeat.i(23927);
            Map<String, Object> map = new HashMap<>();
            map.put("fdCount", fdCount);
            map.put("fdMap", fdMap);
            AppMethodBeat.o(23927);
            return map;
        }
    }

    public static class HeapNoSpace {
        public long heapSize;
        public long maxHeapSize;
        public long nativeHeapSize;
        public List<ComponentInfo> allComponents;


        /**
         * Writes the three size fields, then adds allComponents only when the list is non-null and
         * non-empty, so an empty list produces no key at all. For example, two components give an
         * array of two objects, each with className, createTime and destroyTime. Any exception
         * while building is printed and makes the method return null, so callers must handle a
         * null result.
         */
        public JSONObject toJson(){
            AppMethodBeat.i(23983);
            JSONObject headSpace;
            try {
                headSpace = new JSONObject();
                headSpace.put("heapSize", heapSize);
                headSpace.put("maxHeapSize", maxHeapSize);
                headSpace.put("nativeHeapSize", nativeHeapSize);
                if (allComponents != null && !allComponents.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (ComponentInfo running : allComponents) {
                        JSONObject node = new JSONObject();
                        node.put("className", running.className);
                        node.put("createTime", running.createTime);
                        node.put("destroyTime", running.destroyTime);
                        jsonArray.put(node);
                    }
                    headSpace.put("allComponents", jsonArray);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppMethodBeat.o(23983);
                return null;
            }
            AppMethodBeat.o(23983);
            return headSpace;
        }
    }

    /**
     * One entry of HeapNoSpace.allComponents, read field by field in toJson.
     */
    public static class ComponentInfo {
        public String className;
        public long   createTime;
        public long   destroyTime;
    }





}
