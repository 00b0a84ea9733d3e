/*
 * Splits a websocket URL into scheme, host, port, path and query by plain string search, without
 * validation. Any parse failure is printed and leaves the fields reached so far, with port at -1
 * when absent.
 */
package org.egret.runtime.component.websocket;

public class WebSocketUrl {
    private String url = "";
    private String scheme = "";
    private String host = "";
    private String path = "";
    private String query = "";
    private int port = -1;

    public WebSocketUrl(String url) {

        try {
            this.url = url;
            int i = url.indexOf(':');
            scheme = url.substring(0, i);
            host = url.substring(i + 1);

            if (host.startsWith("//"))
                host = host.substring(2);

            // The query is cut off first, so a slash inside the query stays in the query.
            int n = host.indexOf('?');
            if (n != -1) {
                query = host.substring(n + 1);//?以后
                host = host.substring(0, n);//?以前
            }

            //path
            n = host.indexOf('/');
            if (n != -1) {
                path = host.substring(n);///以后
                host = host.substring(0, n);///以前
            }

            //port
            n = host.indexOf(':');
            if (n != -1) {
                String portText = host.substring(n + 1);
                host = host.substring(0, n);
                port = Integer.parseInt(portText);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }

    public int getPort() {
        return port;
    }

}
