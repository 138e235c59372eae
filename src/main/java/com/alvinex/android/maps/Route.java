package com.alvinex.android.maps;

/** A route, as a Parser yields it. */
public class Route {
}
