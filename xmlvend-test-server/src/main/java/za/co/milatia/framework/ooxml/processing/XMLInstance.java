package za.co.milatia.framework.ooxml.processing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a processor method as the handler of the named global element
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XMLInstance
{
	/**
	 * RUNTIME retention lets the engine find this by reflection. The pair must name a global
	 * element with a type attribute in a loaded schema, or registration fails.
	 */
	String name();
	String nameSpace();
}
