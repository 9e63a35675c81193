/*
 * Stand-in for the colour-changed listener of QuadFlask's colorpicker (com.flask.colorpicker),
 * under the name the app calls it.
 */
package com.flask.colorpicker;

public interface d {

    void a(int colour);
}
