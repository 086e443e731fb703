package com.lorbeza.nativeengine;

import com.lorbeza.framework.store.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: StoreBase's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.store.StoreBase.class)
public class ShadowStoreBase {
    @Implementation
    protected void onAddProductData(ProductInfos[] productInfos) {
        Engine.record("StoreBase", "onAddProductData", new Object[] { productInfos });
    }

    @Implementation
    protected void onRefreshProduct() {
        Engine.record("StoreBase", "onRefreshProduct", new Object[] {});
    }

    @Implementation
    protected void onBuyProduct(String sku, int outcome, String[] data) {
        Engine.record("StoreBase", "onBuyProduct", new Object[] { sku, outcome, data });
    }

    @Implementation
    protected void onGetOwnedProducts(String[] skuList) {
        Engine.record("StoreBase", "onGetOwnedProducts", new Object[] { skuList });
    }

    @Implementation
    protected void onRestoreTransactions(int outcome) {
        Engine.record("StoreBase", "onRestoreTransactions", new Object[] { outcome });
    }
}
