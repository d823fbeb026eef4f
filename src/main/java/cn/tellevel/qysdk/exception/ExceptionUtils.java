package cn.tellevel.qysdk.exception;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * SDK异常处理工具类
 * 提供便捷的异常处理方法，简化外部调用
 */
public final class ExceptionUtils {
    
    private ExceptionUtils() {
        // 私有构造函数，防止外部实例化
    }
    
    /**
     * 快速处理网络异常
     * @param exception 异常对象
     * @param context 上下文信息
     */
    public static void handleNetworkException(Exception exception, String context) {
        // Every helper below adds a fixed prefix to the context and sets the error code.
        ExceptionHandler.getInstance().handleException(exception, 
                ExceptionHandler.ERROR_NETWORK, "网络操作失败: " + context);
    }
    
    /**
     * 快速处理IO异常
     * @param exception 异常对象
     * @param context 上下文信息
     */
    public static void handleIOException(Exception exception, String context) {
        ExceptionHandler.getInstance().handleException(exception, 
                ExceptionHandler.ERROR_IO, "IO操作失败: " + context);
    }
    
    /**
     * 快速处理JSON异常
     * @param exception 异常对象
     * @param jsonData JSON数据
     */
    public static void handleJsonException(Exception exception, String jsonData) {
        // A null jsonData is logged as "null". Otherwise at most 100 characters are kept, so large
        // payloads do not fill the log.
        ExceptionHandler.getInstance().handleException(exception, 
                ExceptionHandler.ERROR_JSON, "JSON解析失败，数据: " + 
                        (jsonData != null ? jsonData.substring(0, Math.min(100, jsonData.length())) : "null"));
    }
    
    /**
     * 快速处理权限异常
     * @param exception 异常对象
     * @param permission 权限名称
     */
    public static void handlePermissionException(Exception exception, String permission) {
        ExceptionHandler.getInstance().handleException(exception, 
                ExceptionHandler.ERROR_PERMISSION, "权限操作失败: " + permission);
    }
    
    /**
     * 快速处理SDK异常
     * @param exception 异常对象
     * @param sdkMethod SDK方法名
     */
    public static void handleSdkException(Exception exception, String sdkMethod) {
        ExceptionHandler.getInstance().handleException(exception, 
                ExceptionHandler.ERROR_SDK, "SDK调用失败: " + sdkMethod);
    }
    
    /**
     * 快速处理系统异常
     * @param exception 异常对象
     * @param operation 操作名称
     */
    public static void handleSystemException(Exception exception, String operation) {
        ExceptionHandler.getInstance().handleException(exception, 
                ExceptionHandler.ERROR_SYSTEM, "系统操作失败: " + operation);
    }
    
    /**
     * 快速处理业务异常
     * @param exception 异常对象
     * @param businessName 业务名称
     */
    public static void handleBusinessException(Exception exception, String businessName) {
        ExceptionHandler.getInstance().handleException(exception, 
                ExceptionHandler.ERROR_BUSINESS, "业务逻辑失败: " + businessName);
    }
    
    /**
     * 安全执行网络请求
     * @param task 网络请求任务
     * @param context 上下文信息
     * @param <T> 返回类型
     * @return 执行结果
     */
    public static <T> T safeNetworkCall(SafeNetworkTask<T> task, String context) {
        // This can return null either on failure or because the task itself returned null.
        return ExceptionHandler.getInstance().safeExecute(task, 
                ExceptionHandler.ERROR_NETWORK, "网络请求: " + context);
    }
    
    /**
     * 安全执行IO操作
     * @param task IO操作任务
     * @param context 上下文信息
     * @param <T> 返回类型
     * @return 执行结果
     */
    public static <T> T safeIoOperation(SafeIoTask<T> task, String context) {
        return ExceptionHandler.getInstance().safeExecute(task, 
                ExceptionHandler.ERROR_IO, "IO操作: " + context);
    }
    
    /**
     * 安全执行JSON解析
     * @param task JSON解析任务
     * @param dataPreview 数据预览
     * @param <T> 返回类型
     * @return 解析结果
     */
    public static <T> T safeJsonParse(SafeJsonTask<T> task, String dataPreview) {
        // The preview is cut to 50 characters, half the length used in handleJsonException.
        return ExceptionHandler.getInstance().safeExecute(task, 
                ExceptionHandler.ERROR_JSON, "JSON解析: " + 
                        (dataPreview != null ? dataPreview.substring(0, Math.min(50, dataPreview.length())) : "null"));
    }
    
    /**
     * 判断是否为网络相关异常
     * @param exception 异常对象
     * @return 是否为网络异常
     */
    public static boolean isNetworkException(Exception exception) {
        // These three are subclasses of IOException, so getUserFriendlyMessage must test this
        // before the IOException branch.
        return exception instanceof UnknownHostException ||
               exception instanceof SocketTimeoutException ||
               exception instanceof ConnectException;
    }
    
    /**
     * 获取异常的用户友好消息
     * @param exception 异常对象
     * @return 用户友好的错误消息
     */
    public static String getUserFriendlyMessage(Exception exception) {
        if (exception == null) {
            return "未知错误";
        }
        
        // The order of checks matters. Moving the IOException check first would hide the network
        // message.
        if (isNetworkException(exception)) {
            return "网络连接失败，请检查网络设置";
        } else if (exception instanceof IOException) {
            return "文件操作失败，请检查存储空间";
        } else if (exception instanceof JSONException) {
            return "数据解析失败，请重试";
        } else if (exception instanceof SecurityException) {
            return "权限不足，请检查应用权限设置";
        } else {
            return "操作失败，请重试";
        }
    }
    
    // 任务接口定义
    
    /**
     * 安全网络请求任务接口
     */
    public interface SafeNetworkTask<T> extends ExceptionHandler.SafeTask<T> {
    }
    
    /**
     * 安全IO操作任务接口
     */
    public interface SafeIoTask<T> extends ExceptionHandler.SafeTask<T> {
    }
    
    /**
     * 安全JSON解析任务接口
     */
    public interface SafeJsonTask<T> extends ExceptionHandler.SafeTask<T> {
    }
}
