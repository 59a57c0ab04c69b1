/*
 * Runs leak analysis on heap dumps in a background IntentService and broadcasts any leak paths it
 * finds. Each dump sits in the "heap_dumper" folder under the files dir, next to a "<name>-key"
 * file whose lines are the keys handed to the analyzer. Requests come from startAnalysis or are
 * queued in onCreate from dumps already in the folder. onHandleIntent analyzes one dump,
 * broadcasts the result under a permission, and then takes the next request from pendingIntents.
 * When the queue is empty, it posts a delayed main-thread message that ends the process, unless a
 * new analysis removes that message first.
 */
package com.ximalaya.ting.android.mm.internal.analyzer;

import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.cpumonitor.CpuMonitor;
import com.ximalaya.ting.android.mm.leak.LeakPath;
import com.ximalaya.ting.android.mm.watcher.IdentityKeyedWeakReference;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class XmLeakAnalysisService extends IntentService {

  /**
   * Name of IdentityKeyedWeakReference, passed to findLeaks together with the keys read from each
   * key file.
   */
  private static final String leakClassName = IdentityKeyedWeakReference.class.getName();

  /**
   * Used only as the delay of the exit message posted by scheduleExit: 60 s, or 60000 ms.
   */
  private static final long retryDelayMillis = TimeUnit.SECONDS.toMillis(60);

  private LeakAnalyzer analyzer;

  /**
   * Set by analyzeHprof and cleared after onHandleIntent finishes a request; while it is set,
   * incoming intents go to pendingIntents.
   */
  private boolean analyzing = false;

  /**
   * Bound to the main looper, so the delayed exit message is handled on the main thread, not on
   * the worker thread.
   */
  private ServiceHandler handler = new ServiceHandler(Looper.getMainLooper());

  /**
   * Requests waiting for onHandleIntent. onCreate fills it with leftover dumps, and onHandleIntent
   * drains it one entry at a time after each handled request.
   */
  private final LinkedBlockingQueue<Intent> pendingIntents = new LinkedBlockingQueue<>();

  public XmLeakAnalysisService() {
    super("XmLeakAnalysisService");
    AppMethodBeat.i(23895);
    AppMethodBeat.o(23895);
  }

  @Override
  public void onCreate() {
    AppMethodBeat.i(23896);
    super.onCreate();
    File filesDir = getFilesDir();
    File hprofDir = new File(filesDir, "heap_dumper");
    if (!hprofDir.exists()) {
      AppMethodBeat.o(23896);
      return;
    }
    // Key files whose dump no longer exists are deleted before the remaining dumps are queued.
    cleanOrphanKeyFiles(hprofDir);
    // Files without the "-key" suffix are taken as heap dumps to analyze; each is queued by its
    // full path inside the heap dump folder.
    String[] hprofNames = hprofDir.list(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        AppMethodBeat.i(23964);
        boolean result = !TextUtils.isEmpty(name) && !name.endsWith("-key");
        AppMethodBeat.o(23964);
        return result;
      }
    });
    if (hprofNames == null) {
      AppMethodBeat.o(23896);
      return;
    }
    // Queued dumps are not run here; they wait until onHandleIntent finishes an incoming request
    // and polls the queue.
    for (String hprofName : hprofNames) {
      Intent intent = new Intent(this, XmLeakAnalysisService.class);
      intent.putExtra("hprof_file_path", new File(hprofDir, hprofName).getAbsolutePath());
      pendingIntents.offer(intent);
    }
    AppMethodBeat.o(23896);
  }

  /**
   * Deletes each "-key" file whose dump of the same base name is missing. For example,
   * "a.hprof-key" maps to "a.hprof" and is kept only if that file exists.
   */
  private void cleanOrphanKeyFiles(File hprofDir) {
    AppMethodBeat.i(23897);
    if (hprofDir == null || !hprofDir.exists()) {
      AppMethodBeat.o(23897);
      return;
    }
    String[] hprofKeys = hprofDir.list(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        AppMethodBeat.i(23858);
        boolean result = !TextUtils.isEmpty(name) && name.endsWith("-key");
        AppMethodBeat.o(23858);
        return result;
      }
    });

    if (hprofKeys == null || hprofKeys.length == 0) {
      AppMethodBeat.o(23897);
      return;
    }

    for (String key : hprofKeys) {
      if (TextUtils.isEmpty(key)) {
        continue;
      }

      // strip the "-key" suffix to get the matching hprof name
      int length = key.length() - 4;
      // A name that is just "-key" gives length 0 and is skipped, so it is never deleted here.
      if (length <= 0 || length >= key.length()) {
        continue;
      }

      String hprofName = key.substring(0, length);
      if (!new File(hprofDir, hprofName).exists()) {
        new File(hprofDir, key).delete();
      }
    }
    AppMethodBeat.o(23897);
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    AppMethodBeat.i(23898);
    // A null intent returns before the queue is drained or an exit is scheduled.
    if (intent == null) {
      AppMethodBeat.o(23898);
      return;
    }
    if (analyzing) {
      pendingIntents.offer(intent);
      AppMethodBeat.o(23898);
      return;
    }
    // Null means there is nothing to report: bad input, no leaks, or a failure. No broadcast is
    // sent then, but the queue still advances.
    ArrayList<LeakPath> paths = analyzeHprof(intent);
    if (paths != null) {
      long startTime = System.currentTimeMillis();
      String hprofPath = intent.getStringExtra("hprof_file_path");//获取文件名称

      Intent resultIntent = new Intent("com.ximalaya.ting.android.mm.analysis.result.ACTION");
      resultIntent.putParcelableArrayListExtra("path_list", paths);
      resultIntent.putExtra("hprof_file_path", hprofPath);
      resultIntent.putExtra("start_time", startTime);
      resultIntent.putExtra("end_time", System.currentTimeMillis());
      // Only receivers holding this permission get the leak paths, the dump path and the two
      // timestamps.
      sendBroadcast(resultIntent, "com.ximalaya.ting.android.mm.internal.analyzer.receiver.permission_receive");
    }
    analyzing = false;
    // Each finished request either handles the next queued one by calling itself, so a long queue
    // nests that many calls, or arms the delayed exit when none is left.
    if (pendingIntents.isEmpty()) {
      scheduleExit();
    } else {
      Intent nextIntent = pendingIntents.poll();
      onHandleIntent(nextIntent);
    }
    AppMethodBeat.o(23898);
  }

  /**
   * Returns leak paths for the dump named in the intent. It returns null when the path is empty,
   * the dump or its key file is missing, the key file has no lines, analysis throws, or no leaks
   * are found.
   */
  protected ArrayList<LeakPath> analyzeHprof(Intent intent) {
    AppMethodBeat.i(23899);
    analyzing = true;
    // Removing message 0 cancels any pending exit, so the process is not ended in the middle of an
    // analysis.
    handler.removeMessages(0);
    promoteToForeground();
    boolean useShark = intent.getBooleanExtra("use_shark", false);

    // use_shark asks for a Shark analyzer, which the app does not carry; with it set and no
    // analyzer built yet, findLeaks throws and the result is null.
    if (analyzer == null && !useShark) {
      analyzer = new HprofLeakAnalyzer();
    }

    try {
      String hprofPath = intent.getStringExtra("hprof_file_path");

      if (TextUtils.isEmpty(hprofPath)) {
        Log.d("XmLeakAnalysisService", "hprof is null");
        AppMethodBeat.o(23899);
        return null;
      }

      File hprof = new File(hprofPath);
      if (!hprof.exists()) {
        Log.d("XmLeakAnalysisService", "hprof is null");
        AppMethodBeat.o(23899);
        return null;
      }

      // The key file path is the dump path plus "-key". A dump without a key file cannot be
      // analyzed, so the dump is deleted.
      File keyFile = new File(hprofPath + "-key");
      if (!keyFile.exists()) {
        Log.d("XmLeakAnalysisService", "hprof key is null");
        hprof.delete();
        AppMethodBeat.o(23899);
        return null;
      }

      // Each line of the key file is one key. An IOException stops reading but keeps the lines
      // read so far.
      List<String> keyList = new ArrayList<>();
      BufferedReader reader = null;
      try {
        reader = new BufferedReader(new FileReader(keyFile));
        String line;
        while ((line = reader.readLine()) != null) {
          keyList.add(line);
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
          }
        }
      }

      // Both files are deleted, so this dump is not queued again by the next onCreate.
      if (keyList.isEmpty()) {
        Log.d("XmLeakAnalysisService", "hprof key list is null");
        hprof.delete();
        keyFile.delete();
        AppMethodBeat.o(23899);
        return null;
      }

      Log.d("XmLeakAnalysisService",
          "analyze start, file is " + hprof.getAbsolutePath()
              + " keyList: "
              + Arrays.toString(keyList.toArray())
              + " class_name: "
              + leakClassName);
      ArrayList<LeakPath> paths = analyzer.findLeaks(hprof, keyList, leakClassName);
      for (LeakPath path : paths) {
        Log.d("XmLeakAnalysisService",
            "leak funded: "
                + path.className
                + " size: "
                + path.leakRetainedSize);
      }

      // Files are deleted only after findLeaks returns. If it throws, they stay in the folder, and
      // onCreate queues them again next time.
      hprof.delete();
      keyFile.delete();

      if (!paths.isEmpty()) {
        AppMethodBeat.o(23899);
        return paths;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    AppMethodBeat.o(23899);
    return null;
  }

  /**
   * Starts the service for one dump path. A failure to start is printed and swallowed, so the
   * caller gets no signal.
   */
  public static void startAnalysis(Context context, String hprofPath) {
    AppMethodBeat.i(23900);
    Intent intent = new Intent(context, XmLeakAnalysisService.class);
    intent.putExtra("hprof_file_path", hprofPath);
    // The hprof analyzer is the one the app carries, so the Shark one is not asked for.
    intent.putExtra("use_shark", false);
    try {
      context.startService(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
    AppMethodBeat.o(23900);
  }

  /**
   * Only below Android O, and not for the one manufacturer checked, the service goes to the
   * foreground with a bare notification and id -1. From JELLY_BEAN_MR2 on, it also starts
   * InnerService.
   */
  private void promoteToForeground() {
    AppMethodBeat.i(23901);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      AppMethodBeat.o(23901);
      return;
    }
    if ("ZUK".equals(Build.MANUFACTURER)) {
      AppMethodBeat.o(23901);
      return;
    }
    try {
      Notification notification = new Notification();
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        startForeground(-1, notification);
      } else {
        startForeground(-1, notification);
        startService(new Intent(this, InnerService.class));
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    AppMethodBeat.o(23901);
  }

  /**
   * Posts message 0 after 60 s. ServiceHandler ends the whole process when the message arrives,
   * unless analyzeHprof removes it first.
   */
  private void scheduleExit() {
    AppMethodBeat.i(23902);
    handler.sendEmptyMessageDelayed(0, retryDelayMillis);
    AppMethodBeat.o(23902);
  }

  /**
   * Goes to the foreground with the same id -1, then stops itself at once; its onDestroy removes
   * that notification.
   */
  public static class InnerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
      return null;
    }

    @Override
    public void onCreate() {
      AppMethodBeat.i(24002);
      super.onCreate();
      try {
        startForeground(-1, new Notification());
      } catch (Throwable e) {
        e.printStackTrace();
      }
      stopSelf();
      AppMethodBeat.o(24002);
    }

    @Override
    public void onDestroy() {
      AppMethodBeat.i(24003);
      stopForeground(true);
      super.onDestroy();
      AppMethodBeat.o(24003);
    }
  }

  /**
   * Ends the process on message 0 and passes every other message on to Handler. Each dispatch is
   * wrapped in CpuMonitor enter and exit calls, with the exit in finally.
   */
  private class ServiceHandler extends Handler {
    ServiceHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void dispatchMessage(final Message msg) {
      AppMethodBeat.i(23855);
      JoinPoint joinPoint = Factory.makeJP(dispatchPointcut, this, this, msg);
      try {
        CpuMonitor.getInstance().methodEnter(joinPoint);
        if (msg.what == 0) {
          System.exit(0);
        } else {
          super.dispatchMessage(msg);
        }
      } finally {
        CpuMonitor.getInstance().methodExit(joinPoint);
        AppMethodBeat.o(23855);
      }
    }

    /**
     * Built once in the static block and reused by every dispatch to create its join point.
     */
    private static JoinPoint.StaticPart dispatchPointcut = null;

    private static void initPointcuts() {
      AppMethodBeat.i(23857);
      Factory factory = new Factory("XmLeakAnalysisService.java", ServiceHandler.class);
      dispatchPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "dispatchMessage", "com.ximalaya.ting.android.mm.internal.analyzer.XmLeakAnalysisService$ServiceHandler", "android.os.Message", "msg", "", "void"), 430);
      AppMethodBeat.o(23857);
    }

    static {
      AppMethodBeat.i(23856);
      initPointcuts();
      AppMethodBeat.o(23856);
    }
  }
}
