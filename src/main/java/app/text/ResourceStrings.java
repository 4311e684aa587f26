/*
 * Looks up strings by integer id in a packaged resource, caching found values so each one is read
 * from the stream only once.
 */
package app.text;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import unnamed.BundleManager;

public final class ResourceStrings {
    private String resourcePath;
    private Hashtable cache = null;
    private MIDlet midlet;
    public ResourceStrings(MIDlet host, String path) {
        resourcePath = path;
        midlet = host;
        cache = new Hashtable();
    }
    public final String get(int i) {
        String key = String.valueOf(i);
        if (cache.containsKey(key))
            return (String) cache.get(key);
        String v = loadString(key);
        // Missing ids are not cached, so asking for one again rescans the resource.
        if (v != null)
            cache.put(key, v);
        return v;
    }
    /**
     * Each call reopens the resource, whose path goes through BundleManager.rewriteResource. It
     * reads a count followed by that many UTF key and value pairs until the key matches, and
     * returns the value trimmed. Any failure or an unmatched key yields null.
     */
    private String loadString(String key) {
        InputStream in = null;
        try {
            in = midlet.getClass().getResourceAsStream(BundleManager.rewriteResource(resourcePath));
            DataInputStream dis = new DataInputStream(in);

            int n = dis.readInt();
            while (n > 0) {
                String k = dis.readUTF();
                String v = dis.readUTF();
                if (!k.equals(key)) {
                    n--;
                    continue;
                }
                return v.trim();
            }
            return null;
        } catch (Throwable ignored) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }
}
