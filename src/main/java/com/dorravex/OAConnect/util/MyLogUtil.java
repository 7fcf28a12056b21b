/*
 * Sends debug text to logcat under one shared tag behind a global on/off switch. When the
 * application enables log saving, it also appends the text to one file per calendar day under
 * AppKeys.logDir. The write methods call saveLog, which queues a task on the shared task pool. On
 * that pool thread, writeToFile builds the day's file name, and the write that creates a day's
 * file first adds the app version and Build fields, then removes older files through
 * dayLogsManager and checkLogFileCanDelete. Day strings are produced and parsed with the same
 * per-thread yyyy-MM-dd format, so file names and the expiry check agree.
 */
package com.dorravex.OAConnect.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.ui.GlobalApplication;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyLogUtil {

    /**
     * Tag for every logcat call here; the file lines do not include it.
     */
    private static final String TAG = "yu";
    //log消息的开头，用以区分哪一类log并设置开关
    private static boolean on = true; // 控制哪些log需要显示,只对该tag有效

    /**
     * Chunk size in characters for i(): 3 * 1024 = 3072, so longer messages are split before they
     * reach logcat.
     */
    private static int LOG_MAX_LENGTH = 3 * 1024;//用于日志切分
    /**
     * Retention window for checkLogFileCanDelete: with 5, the files for today and the four days
     * before survive each cleanup.
     */
    private static int LOG_DAYS = 5;//保留日志的时间天数，默认5天

    /**
     * Turns console output of e, d, v and i on or off. saveLog ignores this switch, so file writes
     * follow only the application's save setting.
     */
    public static void setLogEnable(boolean bl) {
        on = bl;
    }

    public static void e(String arg) {
        if (on) {
            Log.e(TAG, arg);
        }
    }

    public static void d(String arg) {
        if (on) {
            Log.d(TAG, arg);
        }
    }

    public static void v(String arg) {
        if (on) {
            Log.v(TAG, arg);
        }
    }

    public static void i(String msg) {
        if (on) {
            // Example with a 7000-character message: the loop prints [0,3072) and [3072,6144) and
            // stops when end reaches 9216, and the last call prints [6144,7000).
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAX_LENGTH;
            if (strLength <= end) {// 长度小于等于限制直接打印
                Log.i(TAG, msg);
            } else {
                // 循环分段打印日志
                while (strLength > end) {
                    Log.i(TAG, msg.substring(start, end));
                    start = end;
                    end = end + LOG_MAX_LENGTH;
                }
                //打印剩余日志
                String substring = msg.substring(start, strLength);
                Log.i(TAG, substring);
            }
        }
    }


    /**
     * 写入Log到日志文件
     */
    public static void write(Exception ex) {
        // The full stack trace goes to the daily file asynchronously and to logcat at error level,
        // where it is not split the way i() splits.
        String exception = StringUtil.getStackTrace(ex);
        saveLog(exception);
        e(exception);
    }


    /**
     * 写入Log到日志文件
     *
     * @param msg 消息
     */
    public static void write(final String msg) {
        // The file write is queued first; the info-level echo is split into 3072-character chunks
        // by i().
        saveLog(msg);
        i(msg);
    }


    public static void saveLog(final String msg) {
        // When saving is off nothing is queued, so the message reaches only logcat, and only
        // through the caller.
        if (GlobalApplication.globalContext.isSaveLog()) {
            PoolTask taskObject = new PoolTask();
            taskObject.setTaskName("writeLogToFile");
            taskObject.setOnRunListener(new PoolTask.OnRunListener() {

                @Override
                public void onRun() {
                    writeToFile(msg);
                }
            });
            // The write happens later on a pool thread, so a message may land in the file after
            // the caller has moved on; the order between tasks depends on the pool.
            ThreadPools.getTaskPool().addTask(taskObject);
        }

    }


    /**
     * 写入Log到日志文件
     *
     * @param msg 消息
     */
    private static void writeToFile(String msg) {

        // The message is dropped silently when external storage is not mounted read-write or
        // logDir is null. Any I/O or other exception is printed and swallowed.
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (AppKeys.logDir != null) {
                    File dir = new File(AppKeys.logDir);
                    //如果不存在文件路径，则创建
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // threadFormat gives this pool thread its own SimpleDateFormat, which cannot
                    // safely be shared between threads; the file name is the day string plus
                    // ".txt".
                    String date = threadFormat.get().format(new Date());
                    String fileName = date + ".txt";
                    File saveFile = new File(dir, fileName);
                    d("writeToFile----fileName----" + fileName);
                    StringBuilder sb = new StringBuilder();
                    //如果文件不存在，则先写入设备信息
                    if (!saveFile.exists()) {
                        // Runs only when the day's file does not exist yet, so the key=value
                        // header lines appear once at the top of each file, in HashMap order.
                        Map<String, String> infoMap = collectDeviceInfo();
                        for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            sb.append(key + "=" + value + "\n");
                        }

                        //检测并清理无用的日志文件
                        dayLogsManager(fileName);

                    }


                    // Each line carries only the time of day, since the date is already in the
                    // file name.
                    DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                    String time = timeFormat.format(new Date());
                    sb.append(time + "  " + msg + "\n");
                    // 往文件里面写入log
                    FileWriter fileWriter = new FileWriter(saveFile, saveFile.exists());
                    // The writer appends when the file already exists and creates it otherwise.
                    // close in finally releases the handle even when write throws, and the
                    // exception then reaches the outer catch.
                    try {
                        fileWriter.write(sb.toString());
                    } finally {
                        fileWriter.close();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 收集设备信息
     */
    private static Map<String, String> collectDeviceInfo() {
        // Collects the package's versionName and versionCode, then every field Build declares,
        // each read by reflection with a null receiver.
        Map<String, String> infos = new HashMap<>();
        try {
            PackageManager pm = GlobalApplication.globalContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(GlobalApplication.globalContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A field that is not static, or whose value is null, throws on get or toString; the catch
        // skips only that field and keeps the rest.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                String name = field.getName();
                String value = field.get(null).toString();
                infos.put(name, value);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return infos;
    }


    //============Log 检测是否并清理机制===============


    /**
     * 查询本地和冗余的日志数据，进行删除处理
     *
     * @param currentName 当前日志文件的名称
     */
    private static void dayLogsManager(String currentName) {

        // Scans logDir for files to delete, skipping the file being written now and any name
        // without a dot.
        File dir = new File(AppKeys.logDir);
        if (dir.isDirectory()) {//是目录
            File[] files = dir.listFiles();//获取文件夹列表，准备数据
            if (files != null && files.length != 0) {//有数据文件，
                for (File file : files) {
                    String fileName = file.getName();//日志文件名称
                    if (currentName.equals(fileName) || fileName.indexOf(".") < 0) {// 当前日志文件及名称无点的文件不做处理
                        continue;
                    } else {
                        // The text before the first dot is taken as the file's date, so "name.txt"
                        // yields "name". Names that do not parse as yyyy-MM-dd are kept, because
                        // checkLogFileCanDelete returns false for them.
                        String fileDate = fileName.substring(0, fileName.indexOf("."));//日志文件日期
                        // 判断该日志文件是否过期，过期删除日志记录
                        if (checkLogFileCanDelete(fileDate)) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断日期是否在可删除之内
     *
     * @param createDateStr 日志文件创建的日期
     * @return true 可删除  false  不可删除
     */
    private static boolean checkLogFileCanDelete(String createDateStr) {
        // Stays false when parsing fails, so unreadable names are never deleted.
        boolean canDel = false;
        //规定可删除的日期：今日减去规定留存天数的日期
        Calendar calendar = Calendar.getInstance();
        // Example at 14:00 on day D: the cutoff is D-5 at 14:00. A file for D-5 parses to midnight
        // of D-5, which is before the cutoff, so it is deleted. A file for D-4 parses to midnight
        // of D-4, which is after the cutoff, so it is kept.
        calendar.add(Calendar.DATE, LOG_DAYS * -1);
        Date expiredDate = calendar.getTime();
        //比较过期日期与日志文件创建日期，如果日志文件的创建日期在过期日期之前，则可以删除
        try {
            Date createDate = threadFormat.get().parse(createDateStr);
            canDel = createDate.before(expiredDate);
        } catch (Exception e) {
        }

        return canDel;
    }

    /**
     * One yyyy-MM-dd formatter per thread, used both to name files and to parse those names back
     * during cleanup.
     */
    private static ThreadLocal<DateFormat> threadFormat = new ThreadLocal<DateFormat>() {

        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

}
