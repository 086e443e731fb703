package com.lorbeza.nativeengine;

import com.lorbeza.framework.china.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: BaseChinaWrapper's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.china.BaseChinaWrapper.class)
public class ShadowBaseChinaWrapper {
    @Implementation
    protected String getValueFromNetworkConfig(String a_key) {
        Engine.record("BaseChinaWrapper", "getValueFromNetworkConfig", new Object[] { a_key });
        return Engine.networkConfig.get(a_key);
    }

    @Implementation
    protected void onChangeAccountComplete() {
        Engine.record("BaseChinaWrapper", "onChangeAccountComplete", new Object[] {});
    }

    @Implementation
    protected void onBuyProduct(String a_productId, int a_returnValue, String[] a_message) {
        Engine.record("BaseChinaWrapper", "onBuyProduct", new Object[] { a_productId, a_returnValue, a_message });
    }

    @Implementation
    protected String getProductTitle() {
        Engine.record("BaseChinaWrapper", "getProductTitle", new Object[] {});
        return Engine.productTitle;
    }
}
