package com.syrivia.printer.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A printer as the app knows it: entered by hand, or found on the network. */
public final class Printer {
    public final String name;
    public final String host;
    public final int port;
    /** The resource path without its leading slash, such as ipp/print. */
    public final String path;
    public final boolean secure;
    public final boolean discovered;

    public Printer(String name, String host, int port, String path, boolean secure,
            boolean discovered) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.path = path.replaceFirst("^/", "");
        this.secure = secure;
        this.discovered = discovered;
    }

    public String uri() {
        return (secure ? "ipps://" : "ipp://") + host + ":" + port + "/" + path;
    }

    /** Where IPP requests go: IPP is HTTP underneath, IPPS is HTTPS. */
    public String httpUrl() {
        return uri().replaceFirst("^ipp", "http");
    }

    JSONObject toJson() {
        try {
            return new JSONObject().put("name", name).put("host", host).put("port", port)
                    .put("path", path).put("secure", secure).put("discovered", discovered);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Printer fromJson(JSONObject o) throws JSONException {
        return new Printer(o.getString("name"), o.getString("host"), o.getInt("port"),
                o.getString("path"), o.getBoolean("secure"), o.optBoolean("discovered"));
    }
}
