/*
 * Runtime-retained, class-level container annotation. It groups several EntityHint name/value
 * entries so that more than one can sit on one type.
 */
package com.vmware.vdb.compiler.jpa;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * Usage:
 *
 * @EntityHints( {
 *   @EntityHint(name="some.name", value="some.value"),
 *   ...
 * }
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EntityHints {
  EntityHint[] value();
}
