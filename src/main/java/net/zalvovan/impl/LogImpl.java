/*
 * Builds log records for LogManager and manages a local trace log file. The three log methods wrap
 * a log id, detail id, PC sequence, game code and description map into one map. savePlatformLog
 * passes that map to saveGameLogData with a context, and the others pass it to addGameLogData. The
 * trace log is appended to a file in the app's files directory and read back whole.
 * getCallingClassInfo formats the class, method and line of a caller from the current stack.
 */
package net.zalvovan.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.Configuration;
import net.zalvovan.impl.log.LogManager;

public class LogImpl {
    private final String TRACE_LOG_FILE_NAME;
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized addTraceLog.
     */
    private SimpleDateFormat simpleDateFormat;

    LogImpl() {
        this.TRACE_LOG_FILE_NAME = "traceLog";
        this.simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    }

    /**
     * The instance is created on first call, when the holder class initialises.
     */
    public static LogImpl getInstance() {
        return LogImplHolder.instance;
    }

    private static class LogImplHolder
    {
        static final LogImpl instance;
        
        static {
            instance = new LogImpl();
        }

        private LogImplHolder() {}
    }

    public void savePlatformLog(Context context, int i, int i2, Map<String, String> map) {
        // A null map is replaced by an empty one, so I_LogDes is always present.
        if (map == null) {
            map = new HashMap<>();
        }
        Map hashMap = new HashMap();
        hashMap.put("I_LogId", Integer.valueOf(i));
        hashMap.put("I_LogDetailId", Integer.valueOf(i2));
        // Platform logs use a fixed PC sequence and game code, whereas sendGameLog takes the
        // caller's pcSeq and the configured game code.
        hashMap.put("I_PCSeq", "0");
        hashMap.put("I_GameCode", "netmarbles");
        hashMap.put("I_LogDes", map);
        LogManager.getInstance().saveGameLogData(context, hashMap);
    }

    public void sendPlatformLog(int i, int i2, Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        Map hashMap = new HashMap();
        hashMap.put("I_LogId", Integer.valueOf(i));
        hashMap.put("I_LogDetailId", Integer.valueOf(i2));
        hashMap.put("I_PCSeq", "0");
        hashMap.put("I_GameCode", "netmarbles");
        hashMap.put("I_LogDes", map);
        LogManager.getInstance().addGameLogData(hashMap);
    }

    public void sendGameLog(int i, int i2, String pcSeq, Map<String, String> map) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        Map hashMap = new HashMap();
        hashMap.put("I_LogId", Integer.valueOf(i));
        hashMap.put("I_LogDetailId", Integer.valueOf(i2));
        hashMap.put("I_PCSeq", pcSeq);
        hashMap.put("I_GameCode", Configuration.getGameCode());
        hashMap.put("I_LogDes", map);
        LogManager.getInstance().addGameLogData(hashMap);
    }

    public synchronized void addTraceLog(String traceStr) {
        // Needs the session's application context; until one is set, the entry is dropped with
        // only a warning.
        Context appCtx = SessionImpl.getInstance().getApplicationContext();
        if (appCtx == null) {
            android.util.Log.w("TraceLog", "context is null");
            return;
        }
        Date date = new Date();
        // Two newlines separate entries, for example "\n\n14:03:09 message".
        writeTraceLog(appCtx, "\n\n" + this.simpleDateFormat.format(date) + " " + traceStr);
    }

    public void writeTraceLog(Context context, String traceLog) {
        File logFile = new File(context.getFilesDir(), "traceLog");
        // A null or empty string clears the log by deleting the file instead of writing.
        if (TextUtils.isEmpty(traceLog)) {
            if (logFile.exists()) {
                logFile.delete();
                return;
            }
            return;
        }
        try {
            // Opens the file in append mode so entries accumulate across calls.
            FileOutputStream fos = new FileOutputStream(logFile, true);
            fos.write(traceLog.getBytes("UTF-8"));
            fos.flush();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String readTraceLog(Context context) {
        String traceLog = null;
        File logFile = new File(context.getFilesDir(), "traceLog");
        if (!logFile.exists()) {
            net.zalvovan.Log.v("traceLog", "traceLog is not exits");
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(logFile);
            byte[] data = new byte[((int) logFile.length())];
            fis.read(data);
            fis.close();
            traceLog = new String(data, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return traceLog;
    }

    public String getCallingClassInfo() {
        StackTraceElement[] stackTraceElementArray = new Throwable().fillInStackTrace().getStackTrace();
        // Fewer than three frames means there is no caller to report.
        if (3 > stackTraceElementArray.length) {
            return " [unknown]";
        }
        // frame 2 is the caller of the method that invoked this one
        String className = stackTraceElementArray[2].getClassName();
        return " [" + className.substring(className.lastIndexOf('.') + 1) + "." + stackTraceElementArray[2].getMethodName() + "() : " + stackTraceElementArray[2].getLineNumber() + "]";
    }
}
