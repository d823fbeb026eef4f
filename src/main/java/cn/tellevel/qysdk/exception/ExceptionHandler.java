/*
 * Central error funnel for the SDK, kept as a lazily created singleton. Callers either pass a
 * caught exception to handleException with one of the error codes, or wrap their work in
 * safeExecute, which handles any thrown Exception and returns null in its place. Handling always
 * logs first. The logging step also builds a text report and passes it to CrashLogger, and only
 * after that does the branch for the code run; each of those branches just logs one more line.
 * Reporting needs a Context, which comes from setApplicationContext or else from a reflective
 * lookup that is cached once it succeeds.
 */
package cn.tellevel.qysdk.exception;

import android.content.Context;

import cn.tellevel.qysdk.utils.CrashLogger;
import cn.tellevel.qysdk.utils.FLogUtils;

import java.util.Date;

/**
 * SDK全局异常处理器
 * 提供统一的异常处理机制，包括异常捕获、错误上报等
 */
public final class ExceptionHandler {
    
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ExceptionHandler instance;
    /**
     * Shared by all callers. It stays null until setApplicationContext or a successful reflective
     * lookup fills it, and no report is made while it is null.
     */
    private static Context applicationContext;
    
    /**
     * 错误码常量
     */
    public static final int ERROR_NETWORK = 1000;
    public static final int ERROR_IO = 1001;
    public static final int ERROR_JSON = 1002;
    public static final int ERROR_PERMISSION = 1003;
    public static final int ERROR_SDK = 1004;
    public static final int ERROR_SYSTEM = 1005;
    public static final int ERROR_BUSINESS = 1006;
    /**
     * 9999 has its own name in getErrorTypeName, but handleException has no case for it, so it
     * shares the default branch with every unlisted code.
     */
    public static final int ERROR_UNKNOWN = 9999;
    
    private ExceptionHandler() {
        // 私有构造函数，防止外部实例化
    }
    
    /**
     * 获取单例实例
     */
    public static ExceptionHandler getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, made under the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ExceptionHandler.class) {
                if (instance == null) {
                    instance = new ExceptionHandler();
                }
            }
        }
        return instance;
    }
    
    /**
     * 安全地执行可能抛出异常的操作
     * @param task 要执行的任务
     * @param errorCode 错误码
     * @param context 上下文信息
     * @return 执行结果，如果出现异常则返回null
     */
    public <T> T safeExecute(SafeTask<T> task, int errorCode, String context) {
        try {
            return task.execute();
        } catch (Exception e) {
            // Only Exception is caught, so an Error thrown by the task still propagates. Because
            // null is returned after handling, a caller cannot tell a failure from a task that
            // itself returned null.
            handleException(e, errorCode, context);
            return null;
        }
    }
    
    /**
     * 安全地执行可能抛出异常的操作（无返回值）
     * @param task 要执行的任务
     * @param errorCode 错误码
     * @param context 上下文信息
     */
    public void safeExecute(Runnable task, int errorCode, String context) {
        // Works like the generic form, but Runnable cannot throw checked exceptions, so only
        // unchecked ones reach this catch.
        try {
            task.run();
        } catch (Exception e) {
            handleException(e, errorCode, context);
        }
    }
    
    /**
     * 处理异常的核心方法
     * @param exception 异常对象
     * @param errorCode 错误码
     * @param context 上下文信息
     */
    public void handleException(Exception exception, int errorCode, String context) {
        // 记录异常日志
        logException(exception, errorCode, context);
        
        // 根据异常类型进行不同处理
        switch (errorCode) {
            // By the time a branch runs, the exception has already been logged and a report
            // attempted.
            case ERROR_NETWORK:
                handleNetworkException(exception, context);
                break;
            case ERROR_IO:
                handleIOException(exception, context);
                break;
            case ERROR_JSON:
                handleJsonException(exception, context);
                break;
            case ERROR_PERMISSION:
                handlePermissionException(exception, context);
                break;
            case ERROR_SDK:
                handleSdkException(exception, context);
                break;
            case ERROR_SYSTEM:
                handleSystemException(exception, context);
                break;
            case ERROR_BUSINESS:
                handleBusinessException(exception, context);
                break;
            default:
                handleUnknownException(exception, context);
                break;
        }
    }
    
    /**
     * 记录异常日志
     */
    private void logException(Exception exception, int errorCode, String context) {
        // exception must be non-null, since getMessage is read here before any guard. A null
        // message is formatted as the text null.
        String errorMessage = String.format("错误码[%d] - 上下文[%s] - 异常信息: %s", 
                errorCode, context, exception.getMessage());
        FLogUtils.getInstance().e(errorMessage);
        
        // The frame-by-frame stack goes to the log only when FLogUtils reports debug mode; the
        // server report includes it every time.
        if (FLogUtils.getInstance().isDebug()) {
            // Debug模式下打印详细堆栈信息
            FLogUtils.getInstance().e("详细堆栈信息:");
            for (StackTraceElement element : exception.getStackTrace()) {
                FLogUtils.getInstance().e(element.toString());
            }
        }
        
        // 上报异常日志到服务端
        reportExceptionToServer(exception, errorCode, context);
    }
    
    /**
     * 上报异常日志到服务端
     * 通过CrashLogger发送异常信息
     */
    private void reportExceptionToServer(Exception exception, int errorCode, String context) {
        // The whole report sits inside one try, so a failing report is only logged and never
        // replaces the exception being handled.
        try {
            // 获取应用上下文
            Context appContext = getApplicationContext();
            // Without a Context the report is skipped, but handleException still goes on to its
            // branch.
            if (appContext == null) {
                FLogUtils.getInstance().e("无法获取应用上下文，跳过异常上报");
                return;
            }
            
            // 构造异常信息
            StringBuilder exceptionInfo = new StringBuilder();
            exceptionInfo.append("=== SDK异常报告 ===\n");
            exceptionInfo.append("错误码: ").append(errorCode).append("\n");
            exceptionInfo.append("错误类型: ").append(getErrorTypeName(errorCode)).append("\n");
            exceptionInfo.append("上下文: ").append(context).append("\n");
            exceptionInfo.append("异常类: ").append(exception.getClass().getName()).append("\n");
            exceptionInfo.append("异常信息: ").append(exception.getMessage()).append("\n");
            exceptionInfo.append("\n堆栈跟踪:\n");
            
            // 添加堆栈信息
            StackTraceElement[] stackTrace = exception.getStackTrace();
            for (StackTraceElement element : stackTrace) {
                exceptionInfo.append("    at ").append(element.toString()).append("\n");
            }
            
            // 如果有cause，也添加进去
            Throwable cause = exception.getCause();
            // Only the direct cause is added, with its own frames; deeper causes in the chain are
            // left out.
            if (cause != null) {
                exceptionInfo.append("\nCaused by: ").append(cause.getClass().getName()).append(": ").append(cause.getMessage()).append("\n");
                StackTraceElement[] causeStackTrace = cause.getStackTrace();
                for (StackTraceElement element : causeStackTrace) {
                    exceptionInfo.append("    at ").append(element.toString()).append("\n");
                }
            }
            
            // 添加设备信息
            exceptionInfo.append("\n=== 设备信息 ===\n");
            exceptionInfo.append("时间: ").append(new Date()).append("\n");
            
            // 通过CrashLogger发送异常信息到服务端
            CrashLogger crashLogger = CrashLogger.getInstance(appContext);
            // The report goes to saveCustomExceptionLog together with the name from
            // getErrorTypeName, so code 1001, for example, is filed under the IO error name.
            if (crashLogger != null) {
                // 使用CrashLogger发送自定义异常
                String errorTypeName = getErrorTypeName(errorCode);
                crashLogger.saveCustomExceptionLog(exceptionInfo.toString(), errorTypeName);
                FLogUtils.getInstance().d("异常已上报到服务端");
            } else {
                FLogUtils.getInstance().e("获取CrashLogger实例失败，跳过异常上报");
            }
            
        } catch (Exception e) {
            FLogUtils.getInstance().e("异常上报失败: " + e.getMessage());
        }
    }
    
    /**
     * 获取应用上下文
     */
    private static Context getApplicationContext() {
        // The lookup calls the static QuYouSdk.getInstance and then getContext on the result. Any
        // failure, including a missing class or method, is caught and logged. Since the field then
        // stays null, the lookup is tried again on the next report.
        if (applicationContext == null) {
            // 尝试通过反射获取应用上下文
            try {
                Class<?> quYouSdkClass = Class.forName("cn.tellevel.qysdk.QuYouSdk");
                Object quYouSdkInstance = quYouSdkClass.getMethod("getInstance").invoke(null);
                if (quYouSdkInstance != null) {
                    // Unlike setApplicationContext, this value is stored as returned, without
                    // calling getApplicationContext on it.
                    applicationContext = (Context) quYouSdkClass.getMethod("getContext").invoke(quYouSdkInstance);
                    if (applicationContext != null) {
                        FLogUtils.getInstance().d("成功从QuYouSdk获取应用上下文");
                    }
                }
            } catch (Exception e) {
                FLogUtils.getInstance().e("获取应用上下文失败: " + e.getMessage());
            }
        }
        return applicationContext;
    }
    
    /**
     * 设置应用上下文
     */
    public static void setApplicationContext(Context context) {
        if (context != null) {
            // The application Context is kept rather than the one passed in, so an Activity passed
            // here is not held by the static field. A null argument leaves any earlier value in
            // place.
            applicationContext = context.getApplicationContext();
        }
    }
    
    /**
     * 网络异常处理
     */
    private void handleNetworkException(Exception exception, String context) {
        // This handler and the ones below only log one line naming the category and context; none
        // of them rethrows or retries.
        FLogUtils.getInstance().e("网络异常处理: " + context);
        // 可以在这里添加网络重试逻辑、降级策略等
    }
    
    /**
     * IO异常处理
     */
    private void handleIOException(Exception exception, String context) {
        FLogUtils.getInstance().e("IO异常处理: " + context);
        // 可以在这里添加文件操作重试、备用路径等
    }
    
    /**
     * JSON异常处理
     */
    private void handleJsonException(Exception exception, String context) {
        FLogUtils.getInstance().e("JSON解析异常处理: " + context);
        // 可以在这里添加默认值处理、数据校验等
    }
    
    /**
     * 权限异常处理
     */
    private void handlePermissionException(Exception exception, String context) {
        FLogUtils.getInstance().e("权限异常处理: " + context);
        // 可以在这里添加权限申请、功能降级等
    }
    
    /**
     * SDK异常处理
     */
    private void handleSdkException(Exception exception, String context) {
        FLogUtils.getInstance().e("SDK调用异常处理: " + context);
        // 可以在这里添加SDK状态重置、错误回调等
    }
    
    /**
     * 系统异常处理
     */
    private void handleSystemException(Exception exception, String context) {
        FLogUtils.getInstance().e("系统级异常处理: " + context);
        // 可以在这里添加系统兼容性处理等
    }
    
    /**
     * 业务异常处理
     */
    private void handleBusinessException(Exception exception, String context) {
        FLogUtils.getInstance().e("业务逻辑异常处理: " + context);
        // 可以在这里添加业务回滚、数据恢复等
    }
    
    /**
     * 未知异常处理
     */
    private void handleUnknownException(Exception exception, String context) {
        FLogUtils.getInstance().e("未知异常处理: " + context);
        // 可以在这里添加通用错误处理、上报等
    }
    
    /**
     * 获取错误类型名称
     */
    private String getErrorTypeName(int errorCode) {
        // Covers the same codes as handleException plus 9999. For example, 1005 maps to the system
        // error name, and 42 maps to the unclassified name.
        switch (errorCode) {
            case ERROR_NETWORK:
                return "网络错误";
            case ERROR_IO:
                return "IO错误";
            case ERROR_JSON:
                return "JSON解析错误";
            case ERROR_PERMISSION:
                return "权限错误";
            case ERROR_SDK:
                return "SDK调用错误";
            case ERROR_SYSTEM:
                return "系统错误";
            case ERROR_BUSINESS:
                return "业务逻辑错误";
            case ERROR_UNKNOWN:
                return "未知错误";
            default:
                return "未分类错误";
        }
    }
    
    /**
     * 安全执行任务接口
     */
    public interface SafeTask<T> {
        /**
         * Declared to throw Exception so that checked exceptions from the task reach the catch in
         * safeExecute.
         */
        T execute() throws Exception;
    }
}
