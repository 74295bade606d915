/*
 * A Runnable that, when run, calls loadUrl with the stored URL on the view held by the given
 * JSInterface bridge.
 */
package com.cyrevan.view.assist;

final class UrlLoadTask implements Runnable {
    private final String url;
    private JSInterface bridge;
    UrlLoadTask(final JSInterface bridge, final String url) {
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public final void run() {
        bridge.view.loadUrl(url);

    }
}
