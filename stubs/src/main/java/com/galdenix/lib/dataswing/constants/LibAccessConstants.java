// Stand-in for the maker's access constants interface (com.galdenix.lib.dataswing.constants.LibAccessConstants).
package com.galdenix.lib.dataswing.constants;

/** Implemented by the callers; they read none of its constants. */
public interface LibAccessConstants {
}
