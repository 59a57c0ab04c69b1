/*
 * A weak reference to a tracked object that carries a string key and a creation time taken at
 * construction, plus destroyTime and count fields for callers to fill in. When the referent is
 * collected, the reference is enqueued on the queue passed to the constructor. Equality and
 * hashing follow the key, not the referent, so references with equal non-null keys match in hash
 * sets and maps. toString renders the referent's class name and both times as JSON.
 */
package com.ximalaya.ting.android.mm.watcher;

import android.util.JsonWriter;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.StringWriter;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class IdentityKeyedWeakReference extends WeakReference<Object>
{
    public final String key;
    public final long   createTime;
    public       long   destroyTime;

    public    int count;

    /**
     * Package-private, so only code in this package creates these references.
     */
    IdentityKeyedWeakReference(Object page, String key, ReferenceQueue<Object> queue) {
        super(page, queue);
        AppMethodBeat.i(23976);
        this.key = key;
        createTime = System.currentTimeMillis();
        AppMethodBeat.o(23976);
    }

    @Override
    public boolean equals(Object obj) {
        AppMethodBeat.i(23977);
        if (obj == null) {
            AppMethodBeat.o(23977);
            return false;
        } else if (!(obj instanceof IdentityKeyedWeakReference)) {
            AppMethodBeat.o(23977);
            return false;
        }
        final IdentityKeyedWeakReference that = (IdentityKeyedWeakReference) obj;
        if (this == that) {
            AppMethodBeat.o(23977);
            return true;
        }else if(this.key != null && that.key != null) {
            boolean result = this.key.equals(that.key);
            AppMethodBeat.o(23977);
            return result;
        }else{
            AppMethodBeat.o(23977);
            return false;
        }

    }

    @Override
    public int hashCode() {
        AppMethodBeat.i(23978);
        if(key == null)
        {
            int result =  super.hashCode();
            AppMethodBeat.o(23978);
            return result;
        }
        int result = key.hashCode();
        AppMethodBeat.o(23978);
        return result;
    }


    @Override
    public String toString()
    {
        AppMethodBeat.i(23979);
        // Returns "NULL" once the referent has been cleared.
        if(get() == null)
        {
            AppMethodBeat.o(23979);
            return "NULL";
        }

        Object obj = get();
        String output;
        StringWriter writer = new StringWriter();
        // If writing fails, the exception is printed and whatever text was already written is
        // returned, which may be an unfinished object.
        try {
            JsonWriter jsonWriter = new JsonWriter(writer);
            jsonWriter.beginObject();
            jsonWriter.name("className").value(obj.getClass().getName());
            jsonWriter.name("createTime").value(createTime);
            jsonWriter.name("destroyTime").value(destroyTime);

            jsonWriter.endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }


        output = writer.toString();
        AppMethodBeat.o(23979);
        return output;

    }

}
