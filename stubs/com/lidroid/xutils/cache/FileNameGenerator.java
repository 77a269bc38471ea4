// Replacement for xUtils 2's FileNameGenerator: names the disk-cache file of a loaded URI.
package com.lidroid.xutils.cache;

public interface FileNameGenerator {
    String generate(String key);
}
