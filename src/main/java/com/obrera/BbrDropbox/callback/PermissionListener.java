package com.obrera.BbrDropbox.callback;

import java.util.List;

/**
 * Permission result callback; onGranted() has no list, and the overloads carry granted or denied
 * names.
 */
public interface PermissionListener {
    void onGranted();

    /**
     * 部分授权
     *
     * @param granted 允许的权限
     */
    void onGranted(List<String> granted);

    /**
     * 权限拒绝(拒绝的权限)
     *
     * @param denied 拒绝的权限
     */
    void onDenied(List<String> denied);
}
