// Stand-in for the OAID library's result callback: receives the device's OAID or the reason it
// could not be read.
package cn.tellevel.oaid.oaid;

/**
 * OAID 获取结果回调
 */
public interface IGetter {
    /**
     * 获取到 OAID
     * @param result OAID
     */
    void onOAIDGetComplete(String result);

    /**
     * 获取 OAID 失败
     * @param error 失败原因
     */
    void onOAIDGetError(Exception error);
}
