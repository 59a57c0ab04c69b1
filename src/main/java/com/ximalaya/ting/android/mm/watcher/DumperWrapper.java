/*
 * Issues heap-dump file paths in a heap_dumper directory under the app's files dir and asks a
 * listener whether each path may be used. When that directory already exists, the constructor
 * starts a background task that deletes every entry whose name is not in dumpFileNames.
 * newDumpFile records each name it issues, and acquireDumpFile returns the file only if the
 * listener approves the path. If setListener is not called first, every path is refused.
 */
package com.ximalaya.ting.android.mm.watcher;

import android.content.Context;
import android.os.AsyncTask;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DumperWrapper implements DumpListener
{

    private DumpListener	listener;
    private File			dumpDir;

    /**
     * Names issued by newDumpFile. The set is created lazily on the first issue, so null means no
     * name has been issued yet.
     */
    private Set<String>     dumpFileNames;


    /**
     * Names have one-second resolution, so two calls within the same second produce the same file
     * name, and the set keeps a single entry for it.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss", Locale.CHINA);

    public DumperWrapper(Context context)
    {
        AppMethodBeat.i(23712);
        // A null context leaves dumpDir null, so later calls to newDumpFile and acquireDumpFile
        // return null.
        if(context == null)
        {
            AppMethodBeat.o(23712);
            return;
        }
        File dir = context.getFilesDir();
        dumpDir = new File(dir, "heap_dumper");
        if (!dumpDir.exists())
        {
            dumpDir.mkdirs();
        }else
        {
            // Removes dump files that were not created by this instance
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    AppMethodBeat.i(23821);
                    if (dumpDir == null)
                    {
                        AppMethodBeat.o(23821);
                        return;
                    }
                    try {
						File[] hprofFiles = dumpDir.listFiles();
						if (hprofFiles != null && hprofFiles.length > 0)
						{
							for (File file : hprofFiles)
							{
								// A null set means no name has been issued yet, so every file in
								// the directory is deleted.
								if (dumpFileNames == null || !dumpFileNames.contains(file.getName()))
								{
									file.delete();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                    AppMethodBeat.o(23821);
                }
            });
        }
        AppMethodBeat.o(23712);
    }

    public void setListener(DumpListener mListener)
    {
        this.listener = mListener;
    }

    public File acquireDumpFile()
    {
        AppMethodBeat.i(23713);
        File heapDump = newDumpFile();
        if(heapDump == null)
        {
            AppMethodBeat.o(23713);
            return null;
        }


        // Only the path is checked here; no file is created on disk.
        if(isPathAllowed(heapDump.getAbsolutePath()))
        {
            AppMethodBeat.o(23713);
            return heapDump;
        }else
        {
            AppMethodBeat.o(23713);
            return null;
        }
    }

    @Override
    public boolean isPathAllowed(String path)
    {
        AppMethodBeat.i(23714);
        // With no listener set, every path is refused.
        if(listener == null)
        {
            AppMethodBeat.o(23714);
            return false;
        }else
        {
            boolean isAllow = listener.isPathAllowed(path);
            AppMethodBeat.o(23714);
            return isAllow;
        }
    }

    /**
     * Returns null when the directory was never set up or no longer exists. Otherwise it builds a
     * name "dump-" plus the formatted current time plus ".hprof" and records it before returning
     * the File.
     */
    File newDumpFile()
    {
        AppMethodBeat.i(23715);
        if(dumpDir == null || !dumpDir.exists())
        {
            AppMethodBeat.o(23715);
            return null;
        }
        String fileName = "dump-" + dateFormat.format(new Date()) + ".hprof";
        if (dumpFileNames == null)
        {
            dumpFileNames = new HashSet<>();
        }
        dumpFileNames.add(fileName);
        File file = new File(dumpDir, fileName);
        AppMethodBeat.o(23715);
        return file;
    }
}
