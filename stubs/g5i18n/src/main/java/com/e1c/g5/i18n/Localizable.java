// Stand-in for the g5 i18n annotation that marks an interface of messages.
package com.e1c.g5.i18n;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Localizable
{
}
