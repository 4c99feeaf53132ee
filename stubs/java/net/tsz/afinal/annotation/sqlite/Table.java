// Stand-in for the afinal library's net.tsz.afinal.annotation.sqlite.Table (not served by any registry).
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Table name of an entity; without it FinalDb uses the class name with '.' turned into '_'. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name() default "";
}
