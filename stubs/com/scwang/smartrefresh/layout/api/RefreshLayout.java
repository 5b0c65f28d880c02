// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), which is not served: the
// layout handed to the refresh / load-more listeners.
package com.scwang.smartrefresh.layout.api;

/**
 * Empty in this stub, so the layout handed to listeners offers no methods, while the library's
 * RefreshLayout declares the layout's calls, such as finishRefresh.
 */
public interface RefreshLayout {
}
