// Stand-in for Treasure's @Clear (com.baoyz.treasure.Clear): marks the method that clears every key.
package com.baoyz.treasure;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface Clear {
}
