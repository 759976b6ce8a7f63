/*
 * Creates one custom network proxy per class name and caches it in a process-wide instance, so all
 * ad sources naming the same proxy class share one object, and forwards privacy changes to every
 * proxy created so far.
 */
package com.renberix.sdk.bidding;

import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;
import com.renberix.sdk.strategy.AdStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义渠道代理：按广告源配置中的代理类创建，每个类一个实例（由第一个适配器初始化一次）
 */
public class CustomAdapterProxyManager {
    private static final CustomAdapterProxyManager instance = new CustomAdapterProxyManager();

    private final Map<String, TBVivaCustomAdapterProxy> proxies = new HashMap<>();

    public static CustomAdapterProxyManager getInstance() {
        return instance;
    }

    /**
     * @return the proxy named in the source's config, null when it cannot be created
     */
    public synchronized TBVivaCustomAdapterProxy getProxy(AdStrategy strategy) {
        String className = strategy.getProxyClassName();
        TBVivaCustomAdapterProxy proxy = proxies.get(className);
        if (proxy == null) {
            try {
                // newInstance needs a public no-argument constructor; on failure the error is
                // logged, nothing is cached and null is returned, so the next call tries again.
                proxy = (TBVivaCustomAdapterProxy) Class.forName(className).newInstance();
                proxies.put(className, proxy);
            } catch (ReflectiveOperationException | ClassCastException e) {
                TBVivaLogUtil.e("cannot create adapter proxy " + className + ": " + e);
            }
        }
        return proxy;
    }

    /**
     * Tells every network the privacy settings changed.
     */
    public void notifyPrivacyStatusChange() {
        List<TBVivaCustomAdapterProxy> current;
        synchronized (this) {
            // The snapshot lets the proxies be called without holding the lock; proxies created
            // after it miss this notice.
            current = new ArrayList<>(proxies.values());
        }
        for (TBVivaCustomAdapterProxy proxy : current) {
            proxy.notifyPrivacyStatusChange();
        }
    }
}
