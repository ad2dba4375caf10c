package com.syrivia.printer.model;

import java.net.URI;

/** A printer as the app knows it: entered by hand, or found on the network. */
public final class Printer {
  public final String name;
  public final String host;
  public final int port;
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

  /** How the repository keeps it: the name, then the printer URI. */
  @Override
  public String toString() {
    return name + "\n" + uri();
  }

  static Printer parse(String saved) {
    String[] lines = saved.split("\n");
    URI uri = URI.create(lines[1]);
    return new Printer(lines[0], uri.getHost(), uri.getPort(), uri.getPath(), uri.getScheme().equals("ipps"), false);
  }
}
