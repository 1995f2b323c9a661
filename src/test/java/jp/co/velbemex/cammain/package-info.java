/** Real pixels: the app's effects, frames and JPEGs are checked by what they draw. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package jp.co.velbemex.cammain;

import org.robolectric.annotation.GraphicsMode;
