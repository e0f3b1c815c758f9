/*
 * Holds a product's name, price and original price as strings with getters only, so prices need
 * parsing before any arithmetic.
 */
package com.sp.tp.ys.loginAndVip.model;

public class VipGoodsModel {
    private String productName;
    private String productPrice;
    private String productOriginalPrice;

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }
}
