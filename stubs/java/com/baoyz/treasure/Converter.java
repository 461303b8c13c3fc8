// Stand-in for Treasure's value converter type (com.baoyz.treasure.Converter); the app only names
// Converter.Factory as a constructor parameter of its generated preferences class.
package com.baoyz.treasure;

public interface Converter {
    interface Factory {
    }
}
