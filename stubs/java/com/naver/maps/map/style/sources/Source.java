/*
 * Stand-in for the Naver map SDK (served by no registry): a map style source, known by the handle
 * of its native peer.
 */
package com.naver.maps.map.style.sources;

public abstract class Source {
    private final long handle;

    protected Source(long handle) {
        this.handle = handle;
    }
}
