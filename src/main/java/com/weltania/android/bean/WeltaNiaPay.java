/*
 * Holds one payment order as plain strings, each null until set; nothing is parsed or checked
 * here. GameActivity fills the order number, product id, name, price and count, and the role id,
 * and leaves the rest null. dispatchPayment reads the order number back to print it.
 */
package com.weltania.android.bean;

/**
 * The payment the game asks for with onPayment. The price is in fen (648 is 6.48 yuan).
 */
public class WeltaNiaPay {

    /**
     * GameActivity builds it from the current time, so each payment carries a different number.
     */
    private String orderNum;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Held as text; setting it does no conversion or range check.
     */
    private String productPrice;
    /**
     * A count as text, such as "1"; it is not multiplied into the price here.
     */
    private String productCount;
    /**
     * Stored as given; no conversion uses it in this class.
     */
    private String exchangeRate;
    /**
     * GameActivity sets the same id as the role it uploaded before paying.
     */
    private String roleId;
    private String roleName;
    /**
     * Like the other fields, it stays null unless the caller sets it, as GameActivity does not.
     */
    private String serverId;
    private String serverName;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductCount() {
        return productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
