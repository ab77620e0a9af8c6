/*
 * A single-method callback that receives the position of the photo to open.
 */
package com.mivorio.dev680484.app751904;

public interface PhotoClickListener {

    /**
     * Opens the photo at the given position.
     */
    void openPhoto(int position);
}
