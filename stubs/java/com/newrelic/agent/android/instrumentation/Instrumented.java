/* Stand-in for the New Relic Android agent (not served by any registry): a marker annotation with no effect. */
package com.newrelic.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Instrumented {
}
