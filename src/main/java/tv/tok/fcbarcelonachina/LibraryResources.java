package tv.tok.fcbarcelonachina;

import cat.fcbarcelona.FCBChina.R;

/**
 * Resources that the app's views read by index.
 */
public class LibraryResources {

    public static class Styleable {

        /**
         * Index 0 is the active colour, index 1 the inactive one.
         */
        public static final int[] MultiMatchBar = R.styleable.MultiMatchBar;

    }

}
