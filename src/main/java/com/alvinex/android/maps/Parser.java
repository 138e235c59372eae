package com.alvinex.android.maps;

/**
 * Interface for classes that parse data into {@link Route} objects.
 * 
 */
public interface Parser {

	Route parse();

}
