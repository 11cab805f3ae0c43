/*
 * Stand-in for the Naver map SDK (served by no registry): the tile set a TilesetSource draws from.
 */
package com.naver.maps.map.style.sources;

public class Tileset {
}
