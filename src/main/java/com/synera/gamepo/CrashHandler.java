/*
 * Installs itself as the process-wide uncaught-exception handler and turns each crash into a
 * plain-text report, sent as one form field named logContent. uncaughtException calls
 * handleException, which gathers device fields through collectDeviceInfo and a formatted trace
 * through getCrashInfo, then passes both to reportCrashToServer; that method builds the text and
 * queues the request on the OkHttp client without waiting for it. The context and client are set
 * only by init, so init must run before any report. Before init, the device lookup and the send
 * fail inside their own catch blocks and nothing goes out. reportException runs the same gathering
 * and sending path for exceptions the app caught itself, and leaves the process running.
 */
package com.synera.gamepo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import callbacks.ReportCallback;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 全局异常捕获处理器
 * 捕获应用程序运行时的未捕获异常，生成设备信息和错误日志并上报服务器，随后结束进程
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    
    private static final String TAG = "CrashHandler";
    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static CrashHandler instance;
    /**
     * Set from init to the application context and used for the package name and version lookups;
     * it is null until init runs.
     */
    private Context mContext;
    /**
     * The handler that was installed before init replaced it. uncaughtException forwards to it
     * only when handleException returns false.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Built in init with 30-second connect, write and read timeouts, and null before that.
     */
    private OkHttpClient httpClient;
    
    // Crash report endpoint
    private static final String CRASH_REPORT_URL = "https://game.example/log/apk/log/report";
    
    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private CrashHandler() {}
    
    /**
     * 获取CrashHandler单例实例
     * @return CrashHandler实例
     */
    public static CrashHandler getInstance() {
        // The null check is repeated inside the class lock, so two threads that both see null on
        // their first call still construct only one instance.
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }
    
    /**
     * 初始化崩溃处理器
     * 设置默认的异常处理器并初始化HTTP客户端
     * @param context Android应用程序上下文
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        // The previous handler must be saved before the next line replaces it, or the forward to
        // it in uncaughtException would have nothing to call.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        
        // Initialize OkHttp client
        httpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    }
    
    /**
     * 当检测到未捕获的异常时调用此方法
     * 尝试上报异常信息；未处理时交给系统默认处理器，否则等待后结束进程
     * @param thread 发生异常的线程
     * @param ex 发生的异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Handle the exception and report to server
        if (!handleException(ex) && mDefaultHandler != null) {
            // If exception not handled, let the default handler handle it
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // Give some time for the network request to complete
            try {
                // This branch runs whenever handleException returns true. It also runs when
                // handleException returns false (a null exception) but no earlier handler was
                // saved. The request was only queued on OkHttp's own threads, and this fixed
                // three-second sleep is the only wait before the process ends. Whether the
                // callback has finished is never checked.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // ignore
            }
            
            // Kill the process
            android.os.Process.killProcess(android.os.Process.myPid());
            // If killProcess has not already ended the process, exit stops the VM with status 1.
            System.exit(1);
        }
    }
    
    /**
     * 当程序捕获到异常的时候，由我们来处理
     * @param ex 异常对象
     * @return true: 已处理并上报  false: 异常为null，交给系统处理
     */
    private boolean handleException(Throwable ex) {
        // A null exception is the only case that returns false. Every other path returns true,
        // including failures in each step, so uncaughtException goes on to end the process.
        if (ex == null) {
            return false;
        }
        
        try {
            // 收集设备参数信息
            Map<String, String> deviceInfo;
            // Each gathering step has its own catch, so one failure still leaves the others' data.
            // For example, if init never ran, mContext is null, collectDeviceInfo throws, and the
            // report carries only the error and timestamp fields.
            try {
                deviceInfo = collectDeviceInfo();
            } catch (Exception e) {
                deviceInfo = new HashMap<>();
                deviceInfo.put("error", "设备信息收集失败: " + e.getMessage());
                deviceInfo.put("timestamp", String.valueOf(System.currentTimeMillis()));
            }
            
            // 获取异常信息
            String crashInfo;
            try {
                crashInfo = getCrashInfo(ex);
            } catch (Exception e) {
                crashInfo = "获取异常信息失败: " + e.getMessage() +
                           "\n原始异常: " + ex.getClass().getName() + " - " +
                           (ex.getMessage() != null ? ex.getMessage() : "无消息");
            }
            
            // 确保有有效的异常信息
            if (crashInfo == null || crashInfo.trim().isEmpty()) {
                // getCrashInfo already avoids returning blank text. This check also covers its
                // fallback text, so the report always names at least the exception class and
                // message.
                crashInfo = "异常信息为空，但捕获到异常类型: " + ex.getClass().getName() + 
                           "\n异常消息: " + (ex.getMessage() != null ? ex.getMessage() : "无消息") +
                           "\n时间: " + System.currentTimeMillis();
            }
            
            // 上报到服务器
            try {
                // reportCrashToServer catches its own exceptions, so this catch is only a second
                // guard and the method still returns true.
                reportCrashToServer(deviceInfo, crashInfo);
            } catch (Exception e) {
                // 上报失败时忽略
            }
            
            return true;
            
        } catch (Exception e) {
            // Reached only by errors outside the inner try blocks. It sends a minimal report with
            // the package name and a timestamp.
            try {
                // 即使在异常处理中出现错误，也要尝试上报基本信息
                String fallbackInfo = "异常处理失败\n" + 
                                    "原始异常: " + ex.getClass().getName() + 
                                    "\n异常消息: " + (ex.getMessage() != null ? ex.getMessage() : "无消息") +
                                    "\n处理错误: " + e.getMessage() +
                                    "\n时间: " + System.currentTimeMillis();
                
                // 尝试上报基本的 fallback 信息
                Map<String, String> fallbackDeviceInfo = new HashMap<>();
                // mContext is checked here because this path may run before init has set it.
                fallbackDeviceInfo.put("packageName", mContext != null ? mContext.getPackageName() : "unknown");
                fallbackDeviceInfo.put("timestamp", String.valueOf(System.currentTimeMillis()));
                
                reportCrashToServer(fallbackDeviceInfo, fallbackInfo);
                
            } catch (Exception finalException) {
                // 彻底的兜底处理 - 不抛出任何异常
            }
            
            return true;
        }
    }
    
    /**
     * 收集设备参数信息
     * 获取应用版本、系统版本、设备型号等信息，用于异常日志记录
     * @return 设备信息Map，包含各项系统指标
     */
    private Map<String, String> collectDeviceInfo() {
        // A HashMap, so the device lines in the report come out in hash order, not in the order
        // they are put.
        Map<String, String> deviceInfo = new HashMap<>();
        
        try {
            PackageManager packageManager = mContext.getPackageManager();
            // Only the version fields are read from the result. A NameNotFoundException leaves
            // versionName and versionCode out of the map.
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                String versionName = packageInfo.versionName;
                String versionCode = String.valueOf(packageInfo.versionCode);
                deviceInfo.put("versionName", versionName == null ? "null" : versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        
        // Device information
        deviceInfo.put("osVersion", Build.VERSION.RELEASE);
        // Stored as a string because the map holds only strings.
        deviceInfo.put("sdkVersion", String.valueOf(Build.VERSION.SDK_INT));
        deviceInfo.put("deviceModel", Build.MODEL);
        deviceInfo.put("deviceBrand", Build.BRAND);
        deviceInfo.put("deviceManufacturer", Build.MANUFACTURER);
        
        // Package name
        deviceInfo.put("packageName", mContext.getPackageName());
        
        // Timestamp
        deviceInfo.put("timestamp", String.valueOf(System.currentTimeMillis()));
        
        return deviceInfo;
    }
    
    /**
     * 获取异常信息
     * 将异常转换为字符串格式，包含异常类型、消息、线程和异常链等信息
     * @param ex 异常对象
     * @return 格式化的异常信息字符串，确保永远不为null或空字符串
     */
    private String getCrashInfo(Throwable ex) {
        // Any Exception thrown while building the text lands in the outer catch. That catch
        // returns the failure message plus the original class and message, so the result is never
        // null.
        try {
            if (ex == null) {
                return "异常对象为null";
            }
            
            StringWriter stringWriter = null;
            PrintWriter printWriter = null;
            
            // OutOfMemoryError is an Error, not an Exception, so it has its own catch. That catch
            // returns only the class name, since building longer text could run out of memory
            // again.
            try {
                stringWriter = new StringWriter(1024); // 预设缓冲区大小
                printWriter = new PrintWriter(stringWriter);
                
                // 写入基本异常信息
                printWriter.println("异常类型: " + ex.getClass().getName());
                printWriter.println("异常消息: " + (ex.getMessage() != null ? ex.getMessage() : "无异常消息"));
                // When called from uncaughtException this is the thread that threw, because the
                // handler runs on that thread. From reportException it is the caller's thread.
                printWriter.println("线程名称: " + Thread.currentThread().getName());
                printWriter.println("时间戳: " + System.currentTimeMillis());
                printWriter.println();
                
                // 写入异常堆栈
                try {
                    StackTraceElement[] stackTrace = ex.getStackTrace();
                    if (stackTrace != null && stackTrace.length > 0) {
                        printWriter.println("=== 异常堆栈 ===");
                        for (StackTraceElement element : stackTrace) {
                            printWriter.println("\tat " + element);
                        }
                    } else {
                        printWriter.println("=== 异常堆栈 ===");
                        printWriter.println("无堆栈信息可用");
                    }
                } catch (Exception e) {
                    printWriter.println("获取异常堆栈失败: " + e.getMessage());
                }
                
                // 写入异常链信息（Caused by）- 限制深度
                try {
                    // The chain is walked through getCause one level at a time. With twelve
                    // causes, levels 1 to 10 are printed and the loop stops with the eleventh
                    // still non-null, which triggers the truncation warning. With exactly ten
                    // causes, the chain ends in null and no warning is printed.
                    Throwable cause = ex.getCause();
                    int causeDepth = 0;
                    final int MAX_CAUSE_DEPTH = 10; // 异常链最大深度
                    
                    while (cause != null && causeDepth < MAX_CAUSE_DEPTH) {
                        causeDepth++;
                        printWriter.println();
                        printWriter.println("=== Caused by (Level " + causeDepth + ") ===");
                        printWriter.println("异常类型: " + cause.getClass().getName());
                        printWriter.println("异常消息: " + (cause.getMessage() != null ? cause.getMessage() : "无异常消息"));
                        
                        // 检查原因异常的堆栈
                        try {
                            StackTraceElement[] causeStackTrace = cause.getStackTrace();
                            if (causeStackTrace == null || causeStackTrace.length == 0) {
                                printWriter.println("无堆栈信息");
                            } else {
                                for (StackTraceElement element : causeStackTrace) {
                                    printWriter.println("\tat " + element);
                                }
                            }
                        } catch (Exception e) {
                            printWriter.println("获取原因异常堆栈失败: " + e.getMessage());
                        }
                        
                        // The depth cap also bounds the loop if a cause chain refers back to an
                        // earlier exception.
                        cause = cause.getCause();
                    }
                    
                    // A cause left over means the chain was cut at MAX_CAUSE_DEPTH.
                    if (cause != null) {
                        printWriter.println("\n警告: 异常链过深，已截断");
                    }
                } catch (Exception e) {
                    printWriter.println("\n处理异常链时发生错误: " + e.getMessage());
                }
                
                // 刷新并获取最终字符串
                printWriter.flush();
                String result = stringWriter.toString();
                
                // 最终验证：确保返回的字符串永远不为空
                if (result == null || result.trim().isEmpty()) {
                    // Reached only if the writer produced blank text. The class and message are
                    // still included so the report is never empty.
                    return "无法生成异常信息\n异常类型: " + ex.getClass().getName() + "\n异常消息: " + (ex.getMessage() != null ? ex.getMessage() : "无消息");
                }
                
                return result;
                
            } catch (OutOfMemoryError e) {
                // 内存不足时的处理
                return "内存不足，无法生成完整异常信息\n异常类型: " + ex.getClass().getName();
            } finally {
                // 确保资源被关闭
                if (printWriter != null) {
                    try {
                        printWriter.close();
                    } catch (Exception e) {
                        // 忽略关闭异常
                    }
                }
                if (stringWriter != null) {
                    try {
                        stringWriter.close();
                    } catch (Exception e) {
                        // 忽略关闭异常
                    }
                }
            }
            
        } catch (Exception e) {
            // 发生任何异常，返回基本信息
            return "生成异常信息失败: " + e.getMessage() + 
                   "\n原始异常: " + (ex != null ? ex.getClass().getName() + " - " + (ex.getMessage() != null ? ex.getMessage() : "无消息") : "null");
        }
    }
    
    /**
     * 将崩溃信息和设备信息上报到服务器
     * 上报过程中的异常不会向外抛出
     * @param deviceInfo 设备信息Map
     * @param crashInfo 异常信息
     */
    private void reportCrashToServer(Map<String, String> deviceInfo, String crashInfo) {
        try {
            // 预检查：确保输入参数有效
            if (deviceInfo == null) {
                // A null map is replaced so the loop below never dereferences null, and the report
                // records that device data was missing.
                deviceInfo = new HashMap<>();
                deviceInfo.put("error", "设备信息为null");
                deviceInfo.put("timestamp", String.valueOf(System.currentTimeMillis()));
            }
            
            if (crashInfo == null || crashInfo.trim().isEmpty()) {
                crashInfo = "崩溃信息为空，时间: " + System.currentTimeMillis();
            }
            
            // 构建日志消息内容
            StringBuilder logContentBuilder = new StringBuilder();
            // The report time uses the default locale and time zone, unlike the millisecond
            // timestamps stored in the maps.
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            
            logContentBuilder.append("=== 崩溃报告 ===\n");
            logContentBuilder.append("报告时间: ").append(timestamp).append("\n\n");
            
            // 设备信息部分
            logContentBuilder.append("=== 设备信息 ===\n");
            // collectDeviceInfo always fills the map, so this branch can be reached only by an
            // empty map passed from elsewhere.
            if (deviceInfo.isEmpty()) {
                logContentBuilder.append("设备信息为空\n");
            } else {
                for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
                    logContentBuilder.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
                }
            }
            logContentBuilder.append("\n");
            
            // 异常信息部分
            logContentBuilder.append("=== 崩溃异常信息 ===\n");
            logContentBuilder.append(crashInfo);
            
            // Built as header, device lines, a blank line, then the crash text. With non-null
            // inputs this is never blank, so the check below is a last guard.
            String logContent = logContentBuilder.toString();
            
            // 验证最终内容有效性
            if (logContent.trim().isEmpty()) {
                logContent = "完整崩溃报告生成失败，时间: " + timestamp;
            }
            
            // 构建请求体
            FormBody.Builder formBuilder = new FormBody.Builder();
            // The whole report travels as one form-encoded field. The request is then queued
            // asynchronously, so this method returns before any network work happens. A null
            // httpClient, meaning init has not run, ends in the catch block with nothing sent.
            formBuilder.add("logContent", logContent);
            
            // 构建请求
            Request request = new Request.Builder()
                    .url(CRASH_REPORT_URL)
                    .post(formBuilder.build())
                    .addHeader("User-Agent", "Android-CrashReport")
                    .build();
            
            // 异步发送请求
            httpClient.newCall(request).enqueue(new ReportCallback());
            
        } catch (Exception e) {
            // 上报失败时不再抛出异常，确保崩溃处理程序本身不会崩溃
        }
    }
    
    /**
     * 手动上报异常信息
     * 允许应用程序在捕获到异常时，手动调用此方法上报异常
     * @param ex 需要上报的异常对象
     */
    public void reportException(Throwable ex) {
        // A null exception is ignored. This method never ends the process, unlike
        // uncaughtException.
        if (ex == null) {
            return;
        }
        
        try {
            // 收集设备信息
            Map<String, String> deviceInfo;
            try {
                // Same gathering steps as handleException. Only the fallback texts differ,
                // starting with a manual-report prefix instead.
                deviceInfo = collectDeviceInfo();
            } catch (Exception e) {
                deviceInfo = new HashMap<>();
                deviceInfo.put("error", "设备信息收集失败: " + e.getMessage());
                deviceInfo.put("timestamp", String.valueOf(System.currentTimeMillis()));
            }
            
            // 获取异常信息
            String crashInfo;
            try {
                crashInfo = getCrashInfo(ex);
            } catch (Exception e) {
                crashInfo = "手动上报异常信息获取失败: " + e.getMessage() +
                           "\n原始异常: " + ex.getClass().getName() + " - " +
                           (ex.getMessage() != null ? ex.getMessage() : "无消息");
            }
            
            // 确保有有效的异常信息
            if (crashInfo == null || crashInfo.trim().isEmpty()) {
                crashInfo = "手动上报异常信息为空\n" +
                           "异常类型: " + ex.getClass().getName() + "\n" +
                           "异常消息: " + (ex.getMessage() != null ? ex.getMessage() : "无消息") + "\n" +
                           "时间: " + System.currentTimeMillis();
            }
            
            // 上报到服务器
            reportCrashToServer(deviceInfo, crashInfo);
            
        } catch (Exception e) {
            // 上报失败时不抛出任何异常，让程序能够继续正常运行
        }
    }
}
