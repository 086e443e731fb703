/*
 * Stands in for a platform wrapper: login, logout and buyProduct only write a trace message,
 * getName returns a fixed text, and isImplemented reports the flag fixed at construction.
 */
package com.lorbeza.framework.china;

import com.lorbeza.engine.application.Application;

public class BaseChinaWrapper {
    private boolean m_implemented;

    public BaseChinaWrapper(boolean a_impl) {
        this.m_implemented = a_impl;
    }

    /**
     * These four methods are declared native, so the library that provides them must be loaded
     * before any of them is called.
     */
    public native String getValueFromNetworkConfig(String a_key);

    public native void onChangeAccountComplete();

    public native void onBuyProduct(String a_productId, int a_returnValue, String[] a_message);

    public native String getProductTitle();

    public void login(){
        Application.trace("Not implemented");
    }

    public void logout(){
        Application.trace("Not implemented");
    }

    public void buyProduct(String a_product_id, String a_name,long a_amount, long a_price){
        Application.trace("Not implemented");
    }

    public String getName() {
        return "ChinaWrapper not implemented";
    }

    public boolean isImplemented() {
        Application.trace("China implemented: %b", m_implemented);
        return m_implemented;
    }
}
