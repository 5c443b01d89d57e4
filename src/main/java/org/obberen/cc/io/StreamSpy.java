/*
 * Declares no methods itself; its nested Do class gives one-direction spies two helpers that
 * refuse the unwatched direction with UnsupportedOperationException.
 */
package org.obberen.cc.io;

public interface StreamSpy {
    /*
     * refusals of spies that watch one direction only
     */
    class Do {
        public static void cannotInput() {
            throw new UnsupportedOperationException(
                    "This spy watches only output");
        }
        
        public static void cannotOutput() {
            throw new UnsupportedOperationException(
                    "This spy watches only input");
        }
    }
}
