package cn.tellevel.qysdk.listener;

/**
 * 支付回调
 */
public interface PayListener {
    /**
     * 支付成功
     * @param ordername 订单号
     * @param goods 商品描述
     * @param payoid 支付平台订单号
     */
    public void onSuccess(String ordername,String goods,String payoid);

    /**
     * 支付失败
     * @param orderid
     * @param info 失败原因
     */
    public void onFailed(String orderid,String info);

    /**
     * 支付取消
     * @param ordername
     */
    public void onCancel(String ordername);

}
