// Stand-in for Treasure's @Preferences (com.baoyz.treasure.Preferences): marks an interface whose
// generated implementation is <Name>__Treasure.
package com.baoyz.treasure;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Preferences {
}
