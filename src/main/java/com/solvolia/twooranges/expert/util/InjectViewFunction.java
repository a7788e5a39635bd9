package com.solvolia.twooranges.expert.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity's view field to be filled with findViewById(idValue) by
 * MethodUtil.autoInjectAllField, right after setContentView.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectViewFunction {
	/**
	 * Layout id passed to findViewById. RUNTIME retention is what lets autoInjectAllField see the
	 * annotation through reflection.
	 */
	int idValue();
}
