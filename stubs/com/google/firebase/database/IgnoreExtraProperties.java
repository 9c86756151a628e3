// Stand-in for firebase-database (com.google.firebase.database.IgnoreExtraProperties), which Maven
// Central does not serve: marks a class whose unknown properties are skipped when read back.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
