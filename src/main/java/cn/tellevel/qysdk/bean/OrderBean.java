/*
 * Holds one purchase order as a serializable bean, with plain getters and setters for each field.
 * Only the goods name and description setters pass their input through
 * LwCommonUtils.removeHtmlTags before storing it. String fields start as empty strings and the
 * count starts at 1. The amount has no default, so setAmount must run before getAmount.
 */
package cn.tellevel.qysdk.bean;

import cn.tellevel.qysdk.utils.LwCommonUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderBean implements Serializable {
    private String gameOrderId = "";
    //商品名称
    private String goodsName = "";
    //商品数量
    private int goodsCount = 1;
    //金额
    private BigDecimal amount;
    //商品id
    private String goodsID = "";
    //附加信息
    private String extrasParams = "";
    //商品描述
    private String goodsDesc = "";
    //是否微游戏
    private int isWeiGame = 0;

    public int getIsWeiGame() {
        return isWeiGame;
    }

    public void setIsWeiGame(int isWeiGame) {
        this.isWeiGame = isWeiGame;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        // Tags are stripped only on this path; the empty-string default is stored as is.
        this.goodsName = LwCommonUtils.removeHtmlTags(goodsName);
    }

    /**
     * Returns plain decimal text without an exponent, so a value of 1E+2 comes back as "100";
     * throws NullPointerException while amount is still null.
     */
    public String getAmount() {
        return amount.toPlainString();
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = LwCommonUtils.removeHtmlTags(goodsDesc);
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public OrderBean() {
    }

    @Override
    public String toString() {
        // Prints amount with BigDecimal.toString, which may use exponent notation unlike
        // getAmount, and prints "null" when it is unset.
        return "OrderBean{" +
                "gameOrderId='" + gameOrderId + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsCount=" + goodsCount +
                ", amount=" + amount +
                ", goodsID='" + goodsID + '\'' +
                ", extrasParams='" + extrasParams + '\'' +
                ", goodsDesc='" + goodsDesc + '\'' +
                ", isWeiGame='" + isWeiGame + '\'' +
                '}';
    }
}
