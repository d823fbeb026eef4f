package cn.tellevel.qysdk.http;

/**
 * 网络请求回调，HttpUtils在主线程调用
 */
public interface HttpRespListener {
    /**
     * 请求成功
     * @param body 服务端返回的内容
     * @return not read by HttpUtils
     */
    boolean onSuccess(String body);

    /**
     * 请求失败(网络错误或非2xx状态码)
     * @param error 错误信息
     */
    void onFail(String error);
}
