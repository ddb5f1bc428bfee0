package com.gallatix.balancing.client;

import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Nefer balancing service URL of the balancing client, which cannot be had: it
 * parses {@code nefer://<host>:<port>/<group>}, the address of the balancer and the balanced group.
 */
public final class NeferURL {
    private static final Pattern URL_PATTERN = Pattern.compile("nefer://([^:/\\s\\[\\]]+):(\\d{1,5})/([^/\\s]+)");

    private final String host;
    private final int port;
    private final String group;

    /**
     * Parses a Nefer URL.
     *
     * @param url the URL, {@code nefer://<host>:<port>/<group>}
     * @throws MalformedURLException if the URL is null or does not have that form, or the port is not
     *             between 1 and 65535
     */
    public NeferURL(String url) throws MalformedURLException {
        Matcher matcher = url == null ? null : URL_PATTERN.matcher(url.trim());
        if (matcher == null || !matcher.matches()) {
            throw new MalformedURLException("Malformed Nefer URL '" + url + "', expected nefer://<host>:<port>/<group>");
        }
        host = matcher.group(1);
        port = Integer.parseInt(matcher.group(2));
        group = matcher.group(3);
        if (port < 1 || port > 65535) {
            throw new MalformedURLException("Malformed Nefer URL '" + url + "', port " + port + " is out of range");
        }
    }

    /**
     * @return the host of the balancer
     */
    public String getHost() {
        return host;
    }

    /**
     * @return the port of the balancer
     */
    public int getPort() {
        return port;
    }

    /**
     * @return the balanced group
     */
    public String getGroup() {
        return group;
    }

    /**
     * @return the URL, {@code nefer://<host>:<port>/<group>}
     */
    @Override
    public String toString() {
        return "nefer://" + host + ":" + port + "/" + group;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NeferURL && toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
