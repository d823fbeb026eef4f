/*
 * Shows how business code calls ExceptionHandler and ExceptionUtils. The cases are: catching an
 * exception and handing it over directly, the one-line ExceptionUtils helpers, safe-call wrappers
 * that return null on failure, wrapping in SdkException, a retry loop with a growing delay, a
 * chained pipeline that stops at the first failed stage, and setting the reporting context. The
 * private methods at the end simulate the work, some failing at random and some always throwing.
 */
package cn.tellevel.qysdk.exception;

import android.content.Context;

import cn.tellevel.qysdk.utils.FLogUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

/**
 * 异常处理用法示例类
 * 演示如何在业务代码中使用ExceptionHandler
 */
public class ExceptionHandlingExample {
    
    /**
     * 示例1: 基础异常处理
     */
    public void basicExceptionHandling() {
        // Every failure here is filed as ERROR_NETWORK, whatever the real exception type is.
        try {
            // 可能抛出异常的代码
            performRiskyOperation();
        } catch (Exception e) {
            // 使用统一异常处理器
            ExceptionHandler.getInstance().handleException(e, 
                    ExceptionHandler.ERROR_NETWORK, "基础异常处理示例");
        }
    }
    
    /**
     * 示例2: 快速异常处理
     */
    public void quickExceptionHandling() {
        try {
            // 网络请求
            makeNetworkRequest();
        } catch (Exception e) {
            // 快速处理网络异常
            ExceptionUtils.handleNetworkException(e, "用户登录请求");
        }
        
        // A separate try, so the JSON step still runs after the network step, which always throws,
        // has failed.
        try {
            // JSON解析
            parseJsonData();
        } catch (Exception e) {
            // 快速处理JSON异常
            ExceptionUtils.handleJsonException(e, "{\"key\":\"value\"}");
        }
    }
    
    /**
     * 示例3: 安全执行模式
     */
    public void safeExecutionPattern() {
        // 安全执行网络请求
        String result = ExceptionUtils.safeNetworkCall(new ExceptionUtils.SafeNetworkTask<String>() {
            @Override
            public String execute() throws Exception {
                return performNetworkCall();
            }
        }, "获取用户信息");
        
        // A null result means the wrapped call failed and was already handled; a task that
        // returned null would also land here.
        if (result != null) {
            // 处理成功结果
            processResult(result);
        } else {
            // 处理失败情况，但程序继续执行
            FLogUtils.getInstance().d("网络请求失败，但程序继续执行");
        }
    }
    
    /**
     * 示例4: 自定义异常处理
     */
    public void customExceptionUsage() {
        // The code passed to the handler is read from the SdkException itself rather than given as
        // a constant.
        try {
            // 业务逻辑
            executeBusinessLogic();
        } catch (Exception e) {
            // 创建自定义异常
            SdkException sdkException = SdkException.businessException("业务逻辑执行失败", e);
            
            // 使用统一处理器处理
            ExceptionHandler.getInstance().handleException(sdkException, 
                    sdkException.getErrorCode(), "自定义异常处理示例");
        }
    }
    
    /**
     * 示例5: 重试机制
     */
    public String requestWithRetry(final String url, int maxRetries) {
        // If maxRetries is zero or less, the loop never runs and null is returned after the
        // failure log.
        int attempt = 0;
        while (attempt < maxRetries) {
            attempt++;
            // attempt changes on each pass, so the anonymous task captures this final copy
            // instead.
            final int currentAttempt = attempt;
            
            // 使用安全执行模式
            String result = ExceptionUtils.safeNetworkCall(new ExceptionUtils.SafeNetworkTask<String>() {
                @Override
                public String execute() throws Exception {
                    FLogUtils.getInstance().d("第" + currentAttempt + "次尝试请求: " + url);
                    return performHttpRequest(url);
                }
            }, "带重试的网络请求");
            
            // A non-null result ends the loop at once; each failed attempt has already been logged
            // and reported by the handler.
            if (result != null) {
                // 请求成功
                return result;
            }
            
            // 等待后重试
            if (attempt < maxRetries) {
                // The delay grows by one second per attempt and is skipped after the last one.
                // With maxRetries 3, the waits are 1 s and 2 s, 3 s in total.
                try {
                    Thread.sleep(1000L * attempt); // 等待时间随尝试次数线性增加
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and retrying stops, falling through to the
                    // failure log and null.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        
        FLogUtils.getInstance().e("所有重试尝试均失败");
        return null;
    }
    
    /**
     * 示例6: 复杂业务逻辑的异常处理
     */
    public void complexBusinessLogic(String configPath, String apiUrl) {
        // 读取配置文件
        final String config = ExceptionUtils.safeIoOperation(new ExceptionUtils.SafeIoTask<String>() {
            @Override
            public String execute() throws Exception {
                return readConfigFile(configPath);
            }
        }, "读取配置文件");
        
        // Each stage feeds the next, so a null stops the whole chain; the handler has already
        // logged the cause.
        if (config == null) {
            FLogUtils.getInstance().e("配置文件读取失败，终止业务逻辑");
            return;
        }
        
        // 解析配置
        final Object parsedConfig = ExceptionUtils.safeJsonParse(new ExceptionUtils.SafeJsonTask<Object>() {
            // The config text doubles as the preview, and safeJsonParse cuts it to its first 50
            // characters in the handler context.
            @Override
            public Object execute() throws Exception {
                return parseConfigJson(config);
            }
        }, config);
        
        if (parsedConfig == null) {
            FLogUtils.getInstance().e("配置解析失败，终止业务逻辑");
            return;
        }
        
        // 调用API
        final String apiResponse = ExceptionUtils.safeNetworkCall(new ExceptionUtils.SafeNetworkTask<String>() {
            @Override
            public String execute() throws Exception {
                return callApiWithConfig(apiUrl, parsedConfig);
            }
        }, "调用API接口");
        
        if (apiResponse != null) {
            // 处理响应
            processApiResponse(apiResponse);
        }
    }
    
    /**
     * 示例7: 异常处理器配置
     */
    public void initializeExceptionHandler(Context context) {
        // 设置应用上下文，用于异常上报
        ExceptionHandler.setApplicationContext(context);
        
        // After setApplicationContext above, reports no longer depend on the reflective lookup in
        // ExceptionHandler.
        FLogUtils.getInstance().d("异常处理机制已初始化");
    }
    
    // 模拟方法，实际使用时替换为真实实现
    
    private void performRiskyOperation() throws Exception {
        // 模拟可能失败的操作
        if (Math.random() > 0.5) {
            // Throws on about half of the calls, since Math.random() is above 0.5 about half the
            // time.
            throw new Exception("模拟操作失败");
        }
    }
    
    /**
     * Always throws SocketTimeoutException, which ExceptionUtils.isNetworkException counts as a
     * network error.
     */
    private void makeNetworkRequest() throws Exception {
        // 模拟网络请求
        throw new SocketTimeoutException("连接超时");
    }
    
    private void parseJsonData() throws Exception {
        // 模拟JSON解析
        throw new JSONException("JSON格式错误");
    }
    
    private void processResult(String result) {
        FLogUtils.getInstance().d("处理结果: " + result);
    }
    
    private void executeBusinessLogic() throws Exception {
        // 模拟业务逻辑
        throw new Exception("业务逻辑执行异常");
    }
    
    /**
     * Fails on about 30 percent of the calls, enough to exercise the retries in requestWithRetry.
     */
    private String performHttpRequest(String url) throws Exception {
        // 模拟HTTP请求
        if (Math.random() > 0.7) {
            throw new ConnectException("连接被拒绝");
        }
        return "响应数据";
    }
    
    /**
     * This method and the two after it return fixed values, so complexBusinessLogic always reaches
     * processApiResponse.
     */
    private String readConfigFile(String path) throws Exception {
        // 模拟读取配置文件
        return "{\"config\":\"value\"}";
    }
    
    private Object parseConfigJson(String config) throws Exception {
        // 模拟解析配置JSON
        return new Object();
    }
    
    private String callApiWithConfig(String url, Object config) throws Exception {
        // 模拟API调用
        return "API响应";
    }
    
    private void processApiResponse(String response) {
        FLogUtils.getInstance().d("处理API响应: " + response);
    }
    
    /**
     * Returns a fixed non-null string, so safeExecutionPattern always takes its success branch.
     */
    private String performNetworkCall() throws Exception {
        // 模拟网络调用
        return "{\"status\":\"success\"}";
    }
}
