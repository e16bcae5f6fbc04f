package app.calc.radix;

import java.util.HashMap;

final class KeyLinker {

    /** Puts a new spec under key and returns next, the key of the following link. */
    static Integer link(int feature, int longFeature, HashMap map, Integer key, int next) {
        map.put(key, new ButtonSpec(feature, longFeature));
        // Returning next lets each call give the key of the following one.
        return next;
    }
}
